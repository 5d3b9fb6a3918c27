package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.AdviceAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TAdvice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 【建言】
 *
 */
@SuppressLint("ValidFragment")
public class AdviceActivity extends BaseActivity implements LayoutRefreshView.RefreshListener {
	
	// 下拉试图
	private LayoutRefreshView pullView;
	// 列表
	private ListView listView;
	private AdviceAdapter adapter;
	// 数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	private Activity activity;
	private Context context;
	/**
	 * Set to false while a request is running and back to true once its result is handled. This
	 * keeps loads from overlapping.
	 */
	private boolean isLoad = true;
	private boolean hasMore = true;
	/**
	 * When true, the next successful result replaces the list. When false, the result is appended
	 * as the next page.
	 */
	private boolean isRefresh = false;
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		this.activity = this;
		this.context = this;
		initViews();
		bindEvents();
        // onResume also calls loadData on first show. That second call finds isLoad false and
        // skips the request, leaving the first one to finish the refresh.
        pullView.startRefresh();
		loadData();
	}

	protected void initViews() {
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_advice);
		listView = (ListView) findViewById(R.id.advice_list_view);
		adapter = new AdviceAdapter(context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	@Override
	public void onRefresh(LayoutRefreshView view) {
		loadData();
	}

	@Override
    public void onScrollBottom(LayoutRefreshView pullView, TextView tipsTextview) {
		// Paging: keeps currentPage and appends to the list.
		isRefresh = false;
		new LoadDataTask().execute();
    }
	
	@Override
	public void onClickMessage(LayoutRefreshView refreshView, TextView tipsTextview) {
		pullView.startRefresh();
		loadData();
	}
	
	/**
	 * Starts again from page 1 and re-enables paging.
	 */
	private void loadData() {
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TAdvice> {
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;

		@Override
		protected TAdvice doInBackground(Void... params) {
			TAdvice currentData = null;
			// When there are no more pages, or a request is already running, this returns null
			// without a request, and the list and the running request's state are left unchanged.
			if (hasMore && isLoad) {
				isLoad = false;
				AppContext appContext = AppContext.getInstance();
				page = refresh ? 1 : currentPage;
				currentData = appContext.queryAdviceList(activity, page);
			}
			return currentData;
		}

		@Override
		protected void onPostExecute(TAdvice currentData) {
			if (currentData == null) {
				return;
			}
			Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
			if(code.equals(200)) {
                if (refresh) {
                	dataList.clear();
                }
				dataList.addAll(currentData.getData());
				// The page number advances only when the server reports more data, so scrolling
				// past the end asks for nothing.
				hasMore = currentData.isHasMore();
				if (hasMore) {
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
			} 
			adapter.notifyDataSetChanged();
			if (dataList.size() == 0) {
				pullView.finishRefresh("暂无数据");
			} else {
				pullView.finishRefresh();
			}
			// Reset even after a failed request, so the next load can run.
			isLoad = true;
		}
	}

	// 返回
	public void goBackMethod(View v) {
		finish();
	}
	
	// 意见反馈
	public void goAddMethod(View v) {
		ActivityTool.indent(activity, AddAdviceActivity.class);
	}

}

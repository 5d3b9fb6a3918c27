package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.frame.view.SliderView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.MyCertificateAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MyCertificateActivity extends BaseActivity implements LayoutRefreshView.RefreshListener {

	private Activity activity;
	private Context context;
	private LayoutRefreshView pullView;
	private SliderView listView;
	private MyCertificateAdapter adapter;
	
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private boolean isLoad = true;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_certificate);
		activity = this;
		context = this;
		initViews();
		bindEvents();
		pullView.startRefresh();
		loadData();
	}
	@Override
	protected void initViews() {
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_my_certificate);
		listView = (SliderView) findViewById(R.id.my_certificate_list_view);
		listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());
		adapter = new MyCertificateAdapter(context, dataList, listView);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	@Override
	protected void bindEvents() {
		
	}
	
	@Override
	public void onRefresh(LayoutRefreshView refreshableView) {
		loadData();
	}
	
	@Override
	public void onScrollBottom(LayoutRefreshView refreshableView, TextView msgView) {
		// Scrolling to the bottom appends the page in currentPage instead of replacing the list.
		isRefresh = false;
		new LoadDataTask().execute();
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView refreshableView, TextView msgView) {
		pullView.startRefresh();
		loadData();
	}
	
	/**
	 * A refresh restarts at page 1 and resets hasMore so the first page is always requested.
	 * isRefresh makes the result replace the list.
	 */
	private void loadData() {
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}
	
	// 返回按钮事件
	public void goBackMethod(View view) {
		finish();
	}

	// 添加按钮事件
	public void goAddMethod(View view) {
		ActivityTool.indent(activity, AddMyCertificateActivity.class);
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;

		@Override
		protected TCertificate doInBackground(Void... params) {
			TCertificate certificate = null;
			// isLoad lets only one query start at a time. A task started while another is pending,
			// or after the last page, returns null without querying.
			if (hasMore && isLoad) {
				isLoad = false;
				page = refresh ? 1 : currentPage;
				certificate = AppContext.getInstance().queryMyCertificateList(activity, page);
			}
			return certificate;
		}

		@Override
		protected void onPostExecute(TCertificate certificate) {
			if (certificate == null) {
				return;
			}
			Integer code = ParamUtil.parseInteger("" + certificate.getCode(), 0);
			if (code.equals(200)) {
				if (refresh) {
					dataList.clear();
				}
				dataList.addAll(certificate.getData());
				hasMore = certificate.isHasMore();
				// currentPage advances only while the server reports more pages. The next scroll
				// then asks for the following page.
				if (hasMore) {
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
			}
			adapter.notifyDataSetChanged();
			// An empty list after any load shows the "暂无数据" (no data) message.
			if (dataList.size() == 0) {
				pullView.finishRefresh("暂无数据");
			} else {
				pullView.finishRefresh();
			}
			// Reset on the UI thread after every query, including failed ones, so a later scroll or
			// refresh can query again.
			isLoad = true;
		}
	}

}

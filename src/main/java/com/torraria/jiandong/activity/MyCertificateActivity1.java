/*
 * Shows the user's certificates as a list inside a pull-to-refresh layout, fetched page by page
 * from the server through AppContext. A pull, a tap on the layout's message, onCreate and every
 * onResume all go through loadData, which starts over from page 1; reaching the bottom asks for
 * the next page instead. Each load runs in a LoadDataTask. The fields isLoad, hasMore, isRefresh
 * and currentPage are shared between the activity and its tasks and decide whether a query runs
 * and which page it asks for.
 */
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
import android.widget.ListView;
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
public class MyCertificateActivity1 extends BaseActivity implements LayoutRefreshView.RefreshListener {

	private Activity activity;
	private Context context;
	private LayoutRefreshView pullView;
	private ListView listView;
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
		listView = (ListView) findViewById(R.id.my_certificate_list_view);
		adapter = new MyCertificateAdapter(context, dataList, (SliderView) listView);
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
		// Scroll loads append: with isRefresh false, the new task asks for currentPage and keeps
		// the rows already shown.
		isRefresh = false;
		new LoadDataTask().execute();
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView refreshableView, TextView msgView) {
		pullView.startRefresh();
		loadData();
	}
	
	/**
	 * Resets to page 1 and sets hasMore back to true, so a refresh runs even after the last page
	 * was reached.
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
			// Only one query runs at a time. Otherwise null is returned without contacting the
			// server.
			if (hasMore && isLoad) {
				isLoad = false;
				page = refresh ? 1 : currentPage;
				certificate = AppContext.getInstance().queryMyCertificateList(activity, page);
			}
			return certificate;
		}

		@Override
		protected void onPostExecute(TCertificate certificate) {
			// A task that skipped its query returns null and changes nothing, not even isLoad.
			if (certificate == null) {
				return;
			}
			Integer code = ParamUtil.parseInteger("" + certificate.getCode(), 0);
			// Only code 200 changes the list. For example, page 1 arrives with hasMore true, so
			// currentPage becomes 2 and the next scroll asks for page 2. If that reply has hasMore
			// false, later scroll tasks return null before querying.
			if (code.equals(200)) {
				if (refresh) {
					dataList.clear();
				}
				List<Map<String, Object>> map = certificate.getData();
				dataList.addAll(map);
				hasMore = certificate.isHasMore();
				if (hasMore) {
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
			}
			adapter.notifyDataSetChanged();
			// An empty list after the reply shows "暂无数据" in the refresh view.
			if (dataList.size() == 0) {
				pullView.finishRefresh("暂无数据");
			} else {
				pullView.finishRefresh();
			}
			// Set back after every query so the next one can start.
			isLoad = true;
		}
	}

}

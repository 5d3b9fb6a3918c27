/*
 * Lists the news entries of category "4" in a paged pull-to-refresh list. loadData resets paging
 * and asks for page 1, which replaces dataList; reaching the bottom asks for currentPage and
 * appends that page. hasMore, currentPage and isLoad are shared by every LoadDataTask. isLoad
 * keeps one request running at a time, and hasMore stops requests after the last page.
 */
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
import com.torraria.jiandong.adapter.NewsAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class HelpActivity extends BaseActivity implements LayoutRefreshView.RefreshListener {
	
	private Activity activity;
	private Context context;
	
	private LayoutRefreshView pullView;
	
	private ListView listView;
	private NewsAdapter adapter;
	
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * False while a request is running. It is cleared in doInBackground and set back only in
	 * onPostExecute of a task that made a request.
	 */
	private boolean isLoad = true;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private int currentPage = 1;
	private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_help);
    	activity = this;
    	context = this;
    	
    	// Category id sent with every page request.
    	categoryId = "4";
    	
    	initViews();
    	bindEvents();
    	pullView.startRefresh();
    	loadData();
    }

    @Override
    protected void initViews() {
    	pullView = (LayoutRefreshView) findViewById(R.id.pull_view_help);
		
		listView = (ListView)findViewById(R.id.help_list_view);
		
		adapter = new NewsAdapter(context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
    }
    
    @Override
    protected void bindEvents() {
    	
    }

	/**
	 * Starts over at page 1 and allows loading again after the last page. isLoad is not reset, so
	 * this load is dropped while another one runs.
	 */
	private void loadData(){
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}

	@Override
	public void onRefresh(LayoutRefreshView arg0) {
		loadData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView arg0, TextView arg1) {
		// Asks for currentPage and appends it. With no more pages, or with a load already running,
		// the task sends nothing.
		isRefresh = false;
		new LoadDataTask().execute();
	}

	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		pullView.startRefresh();
		loadData();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TNews>{
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;

		@Override
		protected TNews doInBackground(Void... arg0) {

			TNews bean = null;
			// When no more pages are left, or a request is already running, null is returned
			// instead of querying, and the list is left as it is.
			if(hasMore && isLoad){
				isLoad = false;
				AppContext appContext = AppContext.getInstance();
				page = refresh ? 1 : currentPage;
				bean = appContext.queryNewsList(activity, categoryId, page);
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(TNews currentBean) {
			if(currentBean == null){
				return;
			}
			Integer code = ParamUtil.parseInteger(currentBean.getCode() + "", 0);
			// On 200, a refresh replaces the list and a scroll appends to it. While more pages
			// remain, currentPage moves to the page after the one just loaded, for example 3 after
			// page 2. Other codes keep the list and paging as they were.
			if(code.equals(200)){
				if(refresh){
					dataList.clear();
				}
				dataList.addAll(currentBean.getData());
				hasMore = currentBean.isHasMore();
				if(hasMore){
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
			}
			adapter.notifyDataSetChanged();
			// A list that is still empty after the reply shows the no-data message instead of
			// finishing normally.
			if(dataList.size() == 0){
				pullView.finishRefresh("暂无数据");		
			}else{
				pullView.finishRefresh();
			}
			isLoad = true;
		}
		
	}
	
	public void goBackMethod(View view){
		finish();
	}
}

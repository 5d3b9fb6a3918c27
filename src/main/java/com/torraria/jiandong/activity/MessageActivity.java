/*
 * Shows the notice list in a pull-to-refresh view. LoadDataTask queries notices since
 * FIRST_INSTALL_TIME and keeps those that AppContext counts as all-messages and not removed. Each
 * kept notice gets a read status, and the unread ids are saved. A message broadcast then lets
 * MainActivity refresh its unread icon.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.broadcast.BroadcastManager;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.MessageAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MessageActivity extends BaseActivity implements LayoutRefreshView.RefreshListener {
	private Activity activity;
	private Context context;
	private LayoutRefreshView pullView;
	private MessageAdapter adapter;
	private ListView listView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * isLoad blocks a second query while one is running, and isRefresh decides whether results
	 * replace the list or are appended.
	 */
	private boolean isLoad = true, hasMore = true, isRefresh = false;
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		activity = this;
		context = this;
		
		initViews();
		bindEvents();
		
		// The refresh animation starts before the first load so it can be ended in onPostExecute.
		pullView.startRefresh();
		loadData();
	}
	
	@Override
	protected void initViews() {
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_message);
		listView = (ListView) findViewById(R.id.message_list_view);
		
		adapter = new MessageAdapter(context, dataList);
		
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void bindEvents() {
		
	}

	public void onRefresh(LayoutRefreshView view) {
		loadData();
	}
	
	/**
	 * Leaves the page counters unchanged and clears isRefresh so new results are appended.
	 */
	public void onScrollBottom(LayoutRefreshView view, TextView loadText) {
		isRefresh = false;
		new LoadDataTask().execute();
	}
	
	public void onClickMessage(LayoutRefreshView view, TextView messageView) {
		pullView.startRefresh();
		loadData();
	}
	
	/**
	 * Full reload: isRefresh makes onPostExecute clear the list first.
	 */
	private void loadData(){
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TNews> {

		@Override
		protected TNews doInBackground(Void... params) {
			TNews result = null;
			// When loading is blocked, an empty TNews is returned without a query, and
			// onPostExecute still ends the refresh.
			if(hasMore && isLoad) {
				isLoad = false;
				String installTime = SharePreferenceUtil.getInstance().getValue(activity, "FIRST_INSTALL_TIME");
				result = AppContext.getInstance().queryNotice(activity, installTime);
			} else {
				result = new TNews();
			}
			return result;
		}

		@Override
		protected void onPostExecute(TNews result) {
			Integer code = ParamUtil.parseInteger(""+result.getCode(), 0);
			if(code.equals(200)) {
				// Cleared here, after a successful response, so a failed reload keeps the old
				// items.
				if(isRefresh){
					dataList.clear();
				}
				List<Map<String, Object>> unReadList = result.getData();
				String idList = "";
				for (Map<String, Object> messageMap : unReadList) {
					String id = ParamUtil.parseString((String)messageMap.get("id"));
					// Only notices that are in AppContext's full set and not removed are shown.
					boolean isAll = AppContext.getInstance().isAllMessage(id);
					if(isAll) {
						boolean isRemove = AppContext.getInstance().isRemoveMessage(id);
						if(!isRemove) {
							boolean isFlag = AppContext.getInstance().isReadMessage(id);
							if(isFlag) {
								messageMap.put("status", "true");
							} else {
								// Ids not flagged by isReadMessage are joined with a leading
								// comma, e.g. 5 and 9 give ",5,9", and stored under
								// CURRENT_MESSAGE_NOTICE_UNREAD_LIST.
								idList += ","+id;
								messageMap.put("status", "false");
							}
							dataList.add(messageMap);
						}
					}
				}
				// Stored even when empty, which replaces the previous unread list.
				SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_MESSAGE_NOTICE_UNREAD_LIST", idList);
				Intent intent = new Intent("com.torraria.jiandong.broadcast.message");
				BroadcastManager.getInstance().sendBroadcast(getApplicationContext(), intent);
				// After a successful load, no more data is offered at the bottom.
				pullView.setMoreData(false);
			}
			
			adapter.notifyDataSetChanged();
			
			// An empty list ends the refresh with the "暂无数据" message.
			if(dataList.size() == 0) {
				pullView.finishRefresh("暂无数据");
			}else {
				pullView.finishRefresh();
			}
			// Reset in every case so the next load can run.
			isLoad = true;
		}	
	}
	
	public void goBackMethod(View v) {
		finish();
	}

}

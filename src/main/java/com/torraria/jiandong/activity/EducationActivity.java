/*
 * Shows the user's education entries in a pull-to-refresh list and opens AddEducationActivity to
 * add one. Every load fetches the whole list through LoadDataTask and replaces dataList when the
 * reply has code 200. The list has no further pages, so a successful load always sets
 * setMoreData(false). A load runs in onCreate and again in every onResume, so the list is fetched
 * anew on return from the add screen.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.EducationAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TEducation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EducationActivity extends BaseActivity implements LayoutRefreshView.RefreshListener{
	
	private Activity activity;
	private Context context;
	
	private LayoutRefreshView pullView;
	
	private ListView listView;
	private EducationAdapter adapter;
	
	private ImageView addView;
	
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();

	private String actionActivity;
	/**
	 * Gate read by LoadDataTask. loadData sets it true before each task so that task queries, and
	 * onPostExecute sets it true again.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education);
		
		activity = this;
		context = this;
		
		actionActivity = ParamUtil.parseString(getIntent().getStringExtra("actionActivity"));
		
		initViews();
		bindEvents();
		pullView.startRefresh();
		new LoadDataTask().execute();
	}

	@Override
	protected void initViews() {
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_education);
		
		listView = (ListView)findViewById(R.id.education_list_view);
		addView = (ImageView)findViewById(R.id.education_add_education_btn);
		
		adapter = new EducationAdapter(context, dataList);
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
	public void onRefresh(LayoutRefreshView arg0) {
		loadData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView arg0, TextView arg1) {
		// Reaching the bottom reloads the whole list, because there is no next page to fetch.
		loadData();
		
	}

	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		pullView.startRefresh();
		loadData();
	}

	private void loadData(){
		isLoad = true;
		new LoadDataTask().execute();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TEducation>{

		@Override
		protected TEducation doInBackground(Void... arg0) {

			TEducation bean = null;
			// With isLoad false no request is made and an empty TEducation is returned. Its code
			// then goes through the same check in onPostExecute.
			if(isLoad){
				isLoad = false;
				AppContext appContext = AppContext.getInstance();
				bean = appContext.queryEducationList(activity);
			}else{
				bean = new TEducation();
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(TEducation currentBean) {
			Integer code = ParamUtil.parseInteger(currentBean.getCode() + "", 0);
			// Only a 200 reply replaces the list; on any other code the entries already shown
			// stay. An empty list then shows the no-data message.
			if(code.equals(200)){
				dataList.clear();
				dataList.addAll(currentBean.getData());
				pullView.setMoreData(false);
			}
			adapter.notifyDataSetChanged();
			if(dataList.size() == 0){
				pullView.finishRefresh("暂无数据");		
			}else{
				pullView.finishRefresh();
			}
			isLoad = true;
		}
	}
	
	/**
	 * The View argument is not used.
	 */
	public void goBackMethod(View view){
		finish();
	}
	
	public void goAddMethod(View view){
		ActivityTool.indent(activity, AddEducationActivity.class);
	}
}

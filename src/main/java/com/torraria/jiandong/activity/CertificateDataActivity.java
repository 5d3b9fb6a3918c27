/*
 * Shows a paged certificate list for the id, type id and name passed in. The province id is read
 * from shared preferences. The first page arrives in the intent as certificateData and is applied
 * during initViews, before any request is made. Refreshes and later pages come from LoadDataTask.
 * setData is the one place a reply is merged: it appends rows, updates hasMore and currentPage,
 * and finishes the refresh view. When exactly one row results, it opens that row in a web view and
 * closes this screen. isLoad and hasMore decide whether a task sends a request.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.CertificateDataAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 【证书列表】
 *
 */
@SuppressLint("ValidFragment")
public class CertificateDataActivity extends BaseActivity implements LayoutRefreshView.RefreshListener {
	
	// 下拉试图
	private LayoutRefreshView pullView;
	// 列表
	private ListView listView;
	private CertificateDataAdapter adapter;
	// 数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private TextView titleView;
	
	private Context context;
	private String currentId;
	private String currentTypeId;
	private String currentName;
	private Activity activity;
	private boolean isLoad = true;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private int currentPage = 1;
	private String provinceId = "0";
	private TCertificate certificateData = new TCertificate();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_data);
		this.activity = this;
		this.context = this;
		// 读取ID
		provinceId = SharePreferenceUtil.getInstance().getValue(context, "CURRENT_PROVINCE_ID");
		Intent intent = getIntent();
		currentId = ParamUtil.parseString(intent.getStringExtra("id"));
		currentTypeId = ParamUtil.parseString(intent.getStringExtra("typeId"));
		currentName = ParamUtil.parseString(intent.getStringExtra("name"));
		// 传过来的数据
		certificateData = (TCertificate) intent.getSerializableExtra("certificateData");
		// 初始化控件
		initViews();
		// 给控件绑定事件
		bindEvents();
        // Set after initViews, because titleView is found there.
        titleView.setText(currentName + "");
	}

	/**
	 * setData runs last here, because it uses pullView and the adapter made above. On this first
	 * call isRefresh is false and hasMore is true, so the rows are added to the empty list and, if
	 * the reply says there is more, currentPage goes from 1 to 2.
	 */
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.system_text_title);
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_certificate_data);
		listView = (ListView) findViewById(R.id.certificate_data_list_view);
		adapter = new CertificateDataAdapter(context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
		// 设置传过来的数据
		setData(certificateData);
	}

	protected void bindEvents() {
	
	}
	
	@Override
	public void onRefresh(LayoutRefreshView view) {
		loadData();
	}

	@Override
    public void onScrollBottom(LayoutRefreshView pullView, TextView tipsTextview) {
		isRefresh = false;
		new LoadDataTask().execute();
    }

	@Override
	public void onClickMessage(LayoutRefreshView refreshView, TextView tipsTextview) {
		pullView.startRefresh();
		loadData();
	}
	
	// 设置数据
	private void setData(TCertificate currentData) {
		// null comes either from an intent without certificateData or from a task that sent no
		// request. Both leave the list and isLoad as they are.
		if(currentData == null) {
			return;
		}
		Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
		if(code.equals(200)) {
            if (isRefresh) {
            	dataList.clear();
            }
			dataList.addAll(currentData.getData());
			hasMore = currentData.isHasMore();
			if (hasMore) {
				// currentPage already equals the page just loaded, so it now points at the next
				// one. For example, a refresh loads page 1 and leaves currentPage at 2 when
				// hasMore is true.
				currentPage++;
			}
			pullView.setMoreData(hasMore);
		} 
		adapter.notifyDataSetChanged();
		if (dataList.size() == 0) {
			pullView.finishRefresh("暂无数据");
		} else if(dataList.size() == 1) {
			// 只有1条数据时自动跳转
			pullView.finishRefresh("正在跳转");
			// The row's id, infoType, summary, title and defaultPic are read. A non-empty picture
			// path gets a fixed host prefix. infoType "2" uses summary as the page address instead
			// of the default info page, and the id is passed as "id=<id>". Any exception skips the
			// jump and leaves this screen open.
			try {
				Map<String, Object> mapItem = dataList.get(0);
				String id = ParamUtil.parseString((String) mapItem.get("id"));
				// id infoType summary title
				String infoType = ParamUtil.parseString((String) mapItem.get("infoType"));
				String summary = ParamUtil.parseString((String) mapItem.get("summary"));
				String name = ParamUtil.parseString((String) mapItem.get("title"));
				String imageUrl = ParamUtil.parseString((String) mapItem.get("defaultPic"));
				if(!imageUrl.equals("")) {
					imageUrl = "http://app.example/" + imageUrl;
				}
				String url = "http://app.example/mobile/Certificate/info";
				if(infoType.equals("2")) {
					url = summary;
				}
				ActivityTool.webViewIndent((Activity) context, name, url, "id=" + id, imageUrl);
				// Runs after the web view starts, so going back from it does not return to this
				// one-row list.
				finish();
			} catch (Exception e) {
			}
		} else {
			pullView.finishRefresh();
		}
		// Reopens loading after every reply that reached setData, including failed codes and the
		// one-row jump.
		isLoad = true;
	}
	
	// 重新加载
	private void loadData() {
		// A refresh starts again from page 1 and assumes more pages exist until the reply says
		// otherwise.
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}
	
	// 异步加载数据
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;

		@Override
		protected TCertificate doInBackground(Void... params) {
			TCertificate currentData = null;
			// null comes back without a request when paging is done or a load is running. setData
			// then leaves the list and the running load's state as they are.
			if (hasMore && isLoad) {
				isLoad = false;
				AppContext appContext = AppContext.getInstance();
				page = refresh ? 1 : currentPage;
				currentData = appContext.queryCertificateDataList(activity, currentId, currentTypeId, provinceId, "", page);
			}
			return currentData;
		}

		@Override
		protected void onPostExecute(TCertificate currentData) {
			if (currentData != null) {
				// Copies this load's mode and page into the fields, so that setData's clear and
				// page step use them. A skipped load returns null and leaves a running load's
				// values in place.
				isRefresh = refresh;
				currentPage = page;
			}
			setData(currentData);
		}
	}

	// 返回
	public void goBackMethod(View v) {
		finish();
	}

}

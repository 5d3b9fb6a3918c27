/*
 * Shows one level of a certificate category tree, identified by currentId and filtered by an
 * optional keyword. LoadDataTask fetches the whole level on a background thread, replaces dataList
 * on code 200 and turns paging off after every reply. queryData starts a load only while isLoad is
 * true, and each reply reopens it. goMap maps an id to the id to step back to. It is seeded with
 * "0" → "0" and is public. goPreMethod closes the screen when the lookup returns the current id
 * and otherwise reloads that parent level. An attention broadcast updates the matching row in
 * place.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.broadcast.BroadcastCallBack;
import android.frame.broadcast.BroadcastManager;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.CertificateAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 【证书】
 *
 */
public class CertificateActivity extends BaseActivity implements LayoutRefreshView.RefreshListener, View.OnClickListener {
	
	// 下拉试图
	private LayoutRefreshView pullView;
	// 列表
	private ListView listView;
	private CertificateAdapter adapter;
	private Activity activity;
	private Context context;
	private String currentName;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private boolean isLoad = true;
	private String keyword;
	// 关键字
	private EditText keywordView;
	private TextView keywordBtn;
	// goMap存取ID
	public Map<String, String> goMap = new HashMap<String, String>();
	public String currentId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate);
		this.activity = this;
		this.context = this;
		initViews();
		bindEvents();
		goMap.put("0", "0");
		Intent intent = getIntent();
		currentId = ParamUtil.parseString(intent.getStringExtra("id"));
		currentName = ParamUtil.parseString(intent.getStringExtra("name"));
        pullView.startRefresh();
		new LoadDataTask().execute();
		// 关注状态变化时更新列表
		BroadcastManager.getInstance().registerReceiver(activity, "com.torraria.jiandong.broadcast.attention", new BroadcastCallBack() {
			@Override
			public void method(Context context, Intent intent) {
				try {
					// This currentId comes from the broadcast and shadows the field of the same
					// name.
					String currentId = ParamUtil.parseString(intent.getStringExtra("currentId"));
					String currentAttention = ParamUtil.parseString(intent.getStringExtra("currentAttention"));
					int index = 0;
					// The loop stops at the first row whose id matches, writes the new "attention"
					// value into that row's map and puts the map back at the same index. Any
					// exception is caught and ignored, leaving the list as it was.
					for (Map<String, Object> mapItem : dataList) {
						String id = ParamUtil.parseString((String) mapItem.get("id"));
						if(id.equals(currentId)) {
							mapItem.put("attention", currentAttention);
							dataList.set(index, mapItem);
							break;
						}
						index++;
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {}
			}
		});
	}

	protected void initViews() {
		keywordView = (EditText) findViewById(R.id.certificate_keyword);
		keywordBtn = (TextView) findViewById(R.id.certificate_keyword_btn);
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_certificate);
		listView = (ListView) findViewById(R.id.certificate_list_view);
		adapter = new CertificateAdapter(this, context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		keywordBtn.setOnClickListener(this);
	}

	@Override
	public void onRefresh(LayoutRefreshView view) {
		// A pull-down refresh drops the keyword from both the field and the input, so it reloads
		// the unfiltered level.
		keyword = "";
		keywordView.setText("");
		queryData();
	}

	@Override
    public void onScrollBottom(LayoutRefreshView pullView, TextView tipsTextview) {
		queryData();
    }
	
	public void goPreMethod() {
		keyword = "";
		keywordView.setText("");
		// Example: if goMap holds "12" → "0" and currentId is "12", currentId becomes "0" and that
		// level is reloaded. At "0" the lookup returns "0" itself, so the screen closes.
		String tmpId = ParamUtil.parseString(goMap.get(currentId + ""));
		if(currentId.equals(tmpId)) {
			finish();
		} else {
			currentId = tmpId;
			dataList.clear();
			adapter.notifyDataSetChanged();
			loadNextData();
		}
	}
	
	public void loadNextData() {
		keyword = "";
		keywordView.setText("");
		// Starts the task directly instead of through queryData, and sets isLoad to true rather
		// than false.
		isLoad = true;
        pullView.startRefresh();
		new LoadDataTask().execute();
	}
	
	private void queryData() {
		if (isLoad) {
			isLoad = false;
			new LoadDataTask().execute();
		}
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView refreshView, TextView tipsTextview) {
		pullView.startRefresh();
		queryData();
	}
	
	// 异步加载列表
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected TCertificate doInBackground(Void... params) {
			AppContext appContext = AppContext.getInstance();
			return appContext.queryCertificateClassList(activity, currentId, keyword);
		}

		@Override
		protected void onPostExecute(TCertificate currentData) {
			// On code 200 the reply replaces the whole list. Any other code keeps the old rows,
			// but the refresh view is still finished.
			Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
			if(code.equals(200)) {
                dataList.clear();
				dataList.addAll(currentData.getData());
			} 
			adapter.notifyDataSetChanged();
			if (dataList.size() > 0) {
				pullView.finishRefresh();
			} else {
				pullView.finishRefresh("暂无数据");
			}
			// Each level comes back in one request, so scrolling to the bottom never asks for more
			// rows.
			pullView.setMoreData(false);
			isLoad = true;
		}
	}

	public void goBackMethod(View v) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.certificate_keyword_btn:
			// The keyword is read from the input only here. queryData then sends it along with
			// currentId.
			keyword = ParamUtil.parseString(keywordView.getText().toString());
			pullView.startRefresh();
			queryData();
			break;
		}
		
	}
	
}

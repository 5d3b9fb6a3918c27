/*
 * Lists provinces to pick from in a pull-to-refresh list. LoadDataTask fetches the area list
 * through AppContext and replaces the contents of dataList. The adapter, which shares that list,
 * is then told to redraw. The actionActivity extra from the launching intent is handed to the
 * adapter. Pull-to-refresh, reaching the bottom and tapping the status message all call loadData,
 * and isLoad decides whether a task really queries or returns an empty TCertificate.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.ProvinceAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName ProvinceActivity
 * @Description 省份选择
 */
public class ProvinceActivity extends BaseActivity implements
		LayoutRefreshView.RefreshListener {
	// 控件
	private Activity activity;
	private Context context;
	private LayoutRefreshView pullView;
	private ListView listView;
	// 适配器
	private ProvinceAdapter adapter;
	// 数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	// 参数
	private String actionActivity;
	/**
	 * Cleared by the task that performs the query and set again in onPostExecute; loadData also
	 * sets it true before each new task.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		// 初始化变量
		activity = this;
		context = this;
		// 获取传递过来的参数
		Intent intent = getIntent();
		actionActivity = ParamUtil
				.parseString(intent.getStringExtra("actionActivity"));
		// 加载控件
		initViews();
		// 绑定事件
		bindEvents();

		// 加载数据
		pullView.startRefresh();
		new LoadDataTask().execute();
	}

	@Override
	protected void initViews() {
		pullView = (LayoutRefreshView) findViewById(R.id.pull_view_province);
		listView = (ListView) findViewById(R.id.province_list_view);
		// The adapter holds this same dataList instance, so clear and addAll followed by
		// notifyDataSetChanged update the list without a new adapter.
		adapter = new ProvinceAdapter(context, dataList, actionActivity);
		pullView.setRefreshListener(this,
				Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
	}

	@Override
	public void onRefresh(LayoutRefreshView view) {
		loadData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView view, TextView tv) {
		loadData();
	}

	@Override
	public void onClickMessage(LayoutRefreshView view, TextView tv) {
		pullView.startRefresh();
		loadData();
	}

	private void loadData() {
		isLoad = true;
		new LoadDataTask().execute();
	}

	/**
	 * @goBackMethod TODO(返回)
	 * @param view
	 */
	public void goBackMethod(View view) {
		finish();
	}

	/**
	 * @ClassName LoadDataTask
	 * @Description 异步加载数据
	 */
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		protected TCertificate doInBackground(Void... arg0) {
			if(isLoad){
				isLoad = false;
				return AppContext.getInstance().queryCertificateAreaList(activity);
			}else{
				// The empty placeholder also reaches onPostExecute; unless its code parses to 200,
				// the list stays as it was and only the refresh indicator is closed.
				return new TCertificate();
			}
		}

		protected void onPostExecute(TCertificate bean) {
			Integer code = ParamUtil.parseInteger(bean.getCode() + "", 0);// 执行code
			if (code.equals(200)) {
				// The list is replaced rather than appended, so scroll-to-bottom reloads the same
				// full list instead of adding a page.
				dataList.clear();
				// 更新本地数据源
				dataList.addAll(bean.getData());
				// 设置是否分页数据
				pullView.setMoreData(false);
			}
			adapter.notifyDataSetChanged();
			// When no rows are present, whether from an empty reply or a failed first load, the
			// refresh ends with the text 暂无数据.
			if(dataList.size()==0){
				pullView.finishRefresh("暂无数据");
			}else{
				pullView.finishRefresh();
			}
			isLoad = true;
		}
	}
}

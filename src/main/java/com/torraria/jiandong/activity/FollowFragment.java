/*
 * Shows a paged list fetched with queryAttentionList in a pull-to-refresh view. initFragment only
 * keeps the view, context and activity; the list views are looked up and the first page loaded in
 * lazyLoad, so they are null before it runs. A refresh starts again at page 1 and replaces
 * dataList, while reaching the bottom appends the next page. hasMore, currentPage and isLoad are
 * shared by every LoadDataTask and decide whether a task queries and which page comes next.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.FollowAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FollowFragment extends BaseFragment implements LayoutRefreshView.RefreshListener{

	private Activity activity;
	private Context context;
	private View currentView;
	
	private LayoutRefreshView pullView;
	
	private ListView listView;
	private FollowAdapter adapter;
	
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * False while a request is running. Only the task that cleared it sets it back, in
	 * onPostExecute, and a task that finds it false sends no request.
	 */
	private boolean isLoad = true;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private int currentPage = 1;
    public FollowFragment() {
        super(R.layout.fragment_follow);
    }

    /**
     * 初始化控件
     * @param view 当前View
     */
    @Override
    protected void initFragment(View view) {
    	currentView = view;
    	context = currentView.getContext();
    	activity = getActivity();
    }

    /**
     * 懒加载 实现网络请求等耗时操作
     */
    @Override
    protected void lazyLoad() {
    	initView();
    	bindEvent();
    	pullView.startRefresh();
    	loadData();
    }
    
    private void initView(){
    	pullView = (LayoutRefreshView) currentView.findViewById(R.id.pull_view_follow);
		
		listView = (ListView)currentView.findViewById(R.id.follow_list_view);
		
		adapter = new FollowAdapter(context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
    }
    
    private void bindEvent(){
    	
    }

	@Override
	public void onRefresh(LayoutRefreshView arg0) {
		loadData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView arg0, TextView arg1) {
		// Appends the next page. Once hasMore is false, or while a request is running, the task
		// returns null, sends no request and leaves the list as it is.
		isRefresh = false;
		new LoadDataTask().execute();
	}

	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		pullView.startRefresh();
		loadData();
	}

	/**
	 * Resets paging so a refresh works even after the last page was reached. isLoad is not reset,
	 * so a refresh started while a load runs returns null and is dropped.
	 */
	private void loadData(){
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate>{
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;
		@Override
		protected TCertificate doInBackground(Void... arg0) {
			TCertificate bean = null;
			if(hasMore && isLoad){
				isLoad = false;
				AppContext appContext = AppContext.getInstance();
				page = refresh ? 1 : currentPage;
				bean = appContext.queryAttentionList(activity, page);
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(TCertificate currentBean) {
			if(currentBean == null){
				return;
			}
			Integer code = ParamUtil.parseInteger(currentBean.getCode() + "", 0);
			// On a non-200 reply, dataList, hasMore and currentPage stay as they were, so the next
			// scroll asks for the same page again.
			if(code.equals(200)){
				if(refresh){
					dataList.clear();
				}
				dataList.addAll(currentBean.getData());
				// Worked case: a refresh loads page 1 and the reply says more pages exist, so
				// currentPage becomes 2 and the next scroll asks for page 2. Once a reply says
				// there are no more, currentPage stays and later scrolls send nothing.
				hasMore = currentBean.isHasMore();
				if(hasMore){
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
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
}

/*
 * Shows a paged news list for one category, with pull-to-refresh and load-more handled by a
 * LayoutRefreshView. lazyLoad builds the views and requests the first page. loadData restarts from
 * page 1, and onScrollBottom asks for currentPage. Each LoadDataTask records whether it is a
 * refresh, fetches on a background thread, and in onPostExecute replaces or extends dataList,
 * advances currentPage and updates the pull view. isLoad and hasMore decide whether a request is
 * made at all.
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
import com.torraria.jiandong.adapter.NewsAdapter;
import com.torraria.jiandong.config.Config;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ItemNewsFragment extends BaseFragment implements LayoutRefreshView.RefreshListener {
	private Activity activity;
	private Context context;
	private View currentView;
	private ListView listView;
	private NewsAdapter adapter;
	// 下拉刷新
	private LayoutRefreshView pullView;
	// 数据集合
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * isLoad means no request is running, hasMore means the last reply reported further pages, and
	 * isRefresh means the next task replaces the list instead of appending to it.
	 */
	private boolean isLoad = true, hasMore = true, isRefresh = false;
	/**
	 * Page asked for by the next scroll load. Set to one past the last page received while more
	 * remain.
	 */
	private int currentPage = 1;
	private String categoryId= "";

	/**
	 * The category comes through the constructor, which is why lint's ValidFragment check is
	 * suppressed on this class.
	 */
	public ItemNewsFragment(String categoryId) {
		super(R.layout.fragment_news_item);
		this.categoryId = categoryId;
	}
	
	@Override
	protected void initFragment(View view) {
		this.currentView = view;
		context = currentView.getContext();
		activity = getActivity();
	}

	/**
	 * Views are set up here rather than in initFragment, so pullView and listView exist only after
	 * the first lazyLoad.
	 */
	@Override
	protected void lazyLoad() {
		initView();
		bindEvent();
		// 开始刷新
		pullView.startRefresh();
		loadData();
	}

	private void initView() {
		pullView = (LayoutRefreshView) currentView.findViewById(R.id.pull_view_news);
		listView = (ListView) currentView.findViewById(R.id.news_list_view);
		adapter=new NewsAdapter(context, dataList);
		pullView.setRefreshListener(this,Config.animationDrawableArray(context));
		listView.setAdapter(adapter);
	}

	private void bindEvent() {
	}

	@Override
	public void onRefresh(LayoutRefreshView arg0) {
		loadData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView arg0, TextView arg1) {
		// Scroll loads append to the list. isRefresh is cleared before the task is built, because
		// the task copies the flag when it is created.
		isRefresh = false;
		new LoadDataTask().execute();
	}

	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		pullView.startRefresh();
		loadData();
	}
	
	/**
	 * Resets paging so the task asks for page 1 and clears the list on success. hasMore is set
	 * true so the check in doInBackground lets the query through.
	 */
	private void loadData(){
		currentPage = 1;
		isRefresh = true;
		hasMore = true;
		new LoadDataTask().execute();
	}

	class LoadDataTask extends AsyncTask<Void, Void, TNews> {
		// The mode this load was started with, and the page it asks for: a refresh asks for page 1
		// even when a later scroll or an earlier reply has changed the fields.
		private boolean refresh = isRefresh;
		private int page;

		@Override
		protected TNews doInBackground(Void... arg0) {
			TNews news = null;
			// With no more pages, or a request still running, no query is made and null is
			// returned. The flags are read on the background thread.
			if (hasMore && isLoad) {
				isLoad = false;
				page = refresh ? 1 : currentPage;
				news = AppContext.getInstance().queryNewsList(activity, categoryId,page);
			}
			return news;
		}

		@Override
		protected void onPostExecute(TNews news) {
			// A skipped request leaves the list, paging and indicator as they are.
			if (news == null) {
				return;
			}
			int code = ParamUtil.parseInteger(news.getCode() + "", 0);
			if (code == 200) {
				if (refresh) {
					dataList.clear();
				}
				dataList.addAll(news.getData());
				// Example: a page 1 reply with hasMore true sets currentPage to 2, so the next
				// scroll asks for page 2. With hasMore false currentPage stays put and later
				// scroll loads make no query.
				hasMore = news.isHasMore();
				if(hasMore){
					currentPage = page + 1;
				}
				pullView.setMoreData(hasMore);
				setOnceLoadComplete() ;
			}
			adapter.notifyDataSetChanged();
			// An empty list after the reply closes the indicator with a no-data message instead.
			if(dataList.size() == 0){
				pullView.finishRefresh("暂无数据");
			}else{
				pullView.finishRefresh();
			}
			
			isLoad = true;
		}
	}
}

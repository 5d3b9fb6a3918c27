/*
 * Shows a strip of news titles that flip one after another inside this layout, and opens a web
 * view for whichever title is tapped. init inflates a layout holding a ViewFlipper, starts it
 * flipping and launches LoadDataTask to fetch the list in the background. On a 200 response the
 * task refills dataList and the flipper with one TextView per item. Each view gets a
 * NoticeTitleOnClickListener holding that item's position, so the flipper's children and dataList
 * must stay in the same order. The context is cast to Activity both for the request and for
 * opening the page.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滚动公告控件
 */
public class AutoNoticeView extends  LinearLayout {

	private static final String TAG = "LILITH";
	private Context mContext;
	private Intent intent = null;

	/**
	 * 自动更新内容是标题内容
	 */
	private ViewFlipper viewFlipper;
	/**
	 * One map per news item, from the response; the keys "title", "id" and "defaultPic" are read.
	 * Position k here matches the k-th child added to the flipper.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	private View scrollTitleView;

	public AutoNoticeView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public AutoNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	/**
	 * Runs from both constructors. Titles from the server only appear after LoadDataTask
	 * completes.
	 */
	public void init() {
		scrollTitleView = LayoutInflater.from(mContext).inflate(
				R.layout.auto_notice_list, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(scrollTitleView, layoutParams);
		viewFlipper = (ViewFlipper) scrollTitleView
				.findViewById(R.id.flipper_scrollTitle);
		// 设置滚动效果
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.slide_in_left));// 左入
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.slide_out_right));// 右出
		viewFlipper.startFlipping();
		View viewCurrent = viewFlipper.getCurrentView();

		// AsyncTask runs doInBackground off the UI thread and onPostExecute back on it, so the
		// flipper is only touched on the UI thread.
		new LoadDataTask().execute();
	}

	/**
	 * 滚动标题点击事件
	 */
	class NoticeTitleOnClickListener implements View.OnClickListener {
		/**
		 * Position into dataList, fixed when the title view is built.
		 */
		private int index = 0;

		public NoticeTitleOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> mapItem = dataList.get(index);
			String id = ParamUtil.parseString((String)mapItem.get("id"));
			String name = ParamUtil.parseString((String)mapItem.get("title"));
			String imageUrl = ParamUtil.parseString((String)mapItem.get("defaultPic"));
			// Only a non-empty picture path gets the site prefix; an empty one is passed on as
			// empty.
			if(!imageUrl.equals("")) imageUrl = "http://news.example/" + imageUrl;
			// The item id is sent as the query string "id=" plus the id, and the title becomes the
			// page name.
			ActivityTool.webViewIndent((Activity)mContext, name, "http://news.example/mobile/Newsi/info", "id=" + id, imageUrl);
		}

	}

	class LoadDataTask extends AsyncTask<Void, Void, TNews> {
		
		@Override
		protected TNews doInBackground(Void... params) {
			return AppContext.getInstance().queryNewsList((Activity)mContext, "7", 1);
		}

		@Override
		protected void onPostExecute(TNews news) {
			// The code is turned into text and parsed with fallback 0. Any code other than 200,
			// including one that cannot be parsed, leaves the titles already shown in place.
			Integer code = ParamUtil.parseInteger(news.getCode()+"", 0);
			if (code.equals(200)) {
				// Both lists are cleared together, so positions restart at 0 and listener indexes
				// keep matching dataList.
				dataList.clear();
				viewFlipper.removeAllViews();
				dataList.addAll(news.getData());
				// j rises in step with the loop, so the third title gets index 2 and opens
				// dataList.get(2).
				int j=0;
				for (Map<String, Object> mapItem : dataList) {
					String text = ParamUtil.parseString((String) mapItem.get("title"));
	
					TextView scrolledTitle = new TextView(mContext);
					scrolledTitle.setText(text);
					scrolledTitle.setSingleLine(true);// 设置单行显示
					scrolledTitle
							.setOnClickListener(new NoticeTitleOnClickListener(j++));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					viewFlipper.addView(scrolledTitle, lp);// 将添加的数据加入到滚动条里
				}
	
			}
		}
	}

}

/*
 * Runs the first-launch guide: three pre-inflated pages in a ViewPager with one indicator dot per
 * page, the selected dot highlighted as pages change. initViews() must run before bindEvents(),
 * which needs the pager and the page list. The close button on the last page records that the
 * guide was seen and hands over to the login screen.
 */
package com.torraria.jiandong.activity;

import android.frame.base.BaseActivity;
import android.frame.util.DisplayUtil;
import android.frame.util.SharePreferenceUtil;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torraria.jiandong.R;
import com.torraria.jiandong.tool.ActivityTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName GuideActivity
 * @Description 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private ViewGroup viewGroup;
	/**
	 * Pages are inflated once and reused; the adapter only attaches and detaches them.
	 */
	private List<View> pageList = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		for (int layout : new int[] { R.layout.activity_guide_one, R.layout.activity_guide_two, R.layout.activity_guide_end })
			pageList.add(View.inflate(this, layout, null));
		// 页面指示点
		dots = new ImageView[pageList.size()];
		// Dots are 10dp squares with 5dp on each side, so neighbouring dots sit 10dp apart.
		int size = DisplayUtil.dip2px(this, 10);
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			dots[i].setLayoutParams(params);
			viewGroup.addView(dots[i]);
		}
		// Highlights the first dot before any page change has been reported.
		setDot(0);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is the key object, which isViewFromObject compares by
				// identity.
				container.addView(pageList.get(position));
				return pageList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void bindEvents() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
		// The close button is looked up only in the last page, so the guide can be left only from
		// there.
		pageList.get(pageList.size() - 1).findViewById(R.id.btn_close_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 引导页只显示一次，之后进入登录页
				SharePreferenceUtil.getInstance().saveValue(GuideActivity.this, "guide_activity", "false");
				// The extra activity=load reaches LoginActivity as a String extra; finishing here
				// keeps back from returning to the guide.
				Map<String, String> map = new HashMap<String, String>();
				map.put("activity", "load");
				ActivityTool.indent(GuideActivity.this, LoginActivity.class, map);
				finish();
			}
		});
	}

	private void setDot(int position) {
		for (int i = 0; i < dots.length; i++)
			dots[i].setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
	}
}

/*
 * A ViewPager that asks its parent to stop intercepting on every touch event, so an enclosing
 * scroll view does not take over horizontal swipes. Both constructors cast the context to Activity
 * to read the screen width.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.content.Context;
import android.frame.util.DisplayUtil;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决ViewPager跟ScrollView滑动冲突
 */
public class MyViewPage extends ViewPager {

	private float mLastMotionX;
	
	/**
	 * Replaced in both constructors by the screen width in pixels.
	 */
	public int width = 320;

	public MyViewPage(Context context) {
		super(context);
		width = DisplayUtil.displayMetrics((Activity)context).widthPixels;
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		width = DisplayUtil.displayMetrics((Activity)context).widthPixels;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Requested for each event, because a ViewGroup resets this flag when a new gesture
		// starts.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	
}

/*
 * Loads the four pull-to-refresh animation frames, loading_01 to loading_04, in order as new
 * Drawables on each call.
 */
package com.torraria.jiandong.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torraria.jiandong.R;

public class Config {

	/**
	 * 下拉刷新动画帧
	 */
	public static Drawable[] animationDrawableArray(Context context) {
		int[] ids = { R.drawable.loading_01, R.drawable.loading_02, R.drawable.loading_03, R.drawable.loading_04 };
		Drawable[] array = new Drawable[ids.length];
		for (int i = 0; i < ids.length; i++) {
			array[i] = context.getResources().getDrawable(ids[i]);
		}
		return array;
	}
}

/*
 * Static helpers that start activities from a caller, pass String extras, open WebViewActivity
 * with title, URL, POST data and share image, and hide the soft keyboard.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torraria.jiandong.activity.WebViewActivity;

import java.util.Map;

/**
 * 页面跳转工具
 */
public class ActivityTool {

	public static void indent(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 每个参数作为String extra传递
	 */
	public static void indent(Activity activity, Class<?> cls, Map<String, String> params) {
		Intent intent = new Intent(activity, cls);
		// Each entry becomes one String extra; an empty map starts the activity with no extras.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		activity.startActivity(intent);
	}

	public static void webViewIndent(Activity activity, String title, String url, String params) {
		// Without a share image the extra is the empty string.
		webViewIndent(activity, title, url, params, "");
	}

	/**
	 * 打开网页详情，params为POST数据，imageUrl为分享图片
	 */
	public static void webViewIndent(Activity activity, String title, String url, String params, String imageUrl) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("params", params);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputControlView(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed for the window that view belongs to; flag 0 sets no extra hide
		// conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

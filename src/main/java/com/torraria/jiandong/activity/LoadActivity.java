/*
 * Splash screen that resets the client flag, records the first install time once, then opens
 * either the guide screen at once or the login screen after five seconds. The choice comes from a
 * stored guide flag read by isFirstEnter. The switch is queued as a delayed message to mHandler,
 * which starts the next screen and finishes this one.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torraria.jiandong.R;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadActivity extends BaseActivity{

	private Activity activity;

	/**
	 * guideActivity
	 */
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	/**
	 * 切换到登录页
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	/**
	 * 切换到引导页
	 */
	private static final int SWITCH_GUIDACTIVITY = 1001;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load布局文件
		setContentView(R.layout.activity_load);
		activity = this;
		
		// Runs on every launch, so CURRENT_CLIENT_ID is reset to "false" each time the splash
		// opens.
		SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_CLIENT_ID", "false");
        // The install time is written only while the stored value is empty, so later launches keep
        // the first one.
        if(SharePreferenceUtil.getInstance().getValue(activity, "FIRST_INSTALL_TIME").equals("")){
        	String firstTime = DatePickerDialogUtil.getCurrentTime()+"";
        	SharePreferenceUtil.getInstance().saveValue(activity, "FIRST_INSTALL_TIME", firstTime);
        }
        boolean mFirst = isFirstEnter(activity, activity.getClass().getName());// 判断是否为首次登陆程序

		if (mFirst) {
			mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 0); // 转到引导页
		} else {
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 5 * 1000); // 5秒后转到登录页面
			
		}
		
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void bindEvents() {
		
	}
	
	

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 切换到登录页
			case SWITCH_MAINACTIVITY:
				Map<String, String> map = new HashMap<String, String>();
				map.put("activity", "load");
				// The "activity" extra with value "load" is what LoginActivity reads to hide its
				// back button and to load the province map after login.
				ActivityTool.indent(LoadActivity.this,LoginActivity.class,map);
				finish();
				break;

			// 切换到引导页
			case SWITCH_GUIDACTIVITY:
				ActivityTool.indent(LoadActivity.this,GuideActivity.class);
				finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// A splash left with back opens nothing later.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 判断是否是第一次登陆
	 */
	private boolean isFirstEnter(Context context, String className) {
		// Without a context or class name it counts as not first entry. Otherwise the guide flag
		// is compared ignoring case, so "false" or "FALSE" skip the guide and any other stored
		// value sends the user there.
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		String mResultStr = ParamUtil.parseString(SharePreferenceUtil.getInstance().getValue(context, KEY_GUIDE_ACTIVITY));

		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}
	
}

/*
 * Alternate splash screen that records the first install time once, then fetches the province area
 * map in the background before moving on. On a 200 reply the map is stored in the shared
 * AppContext and the login screen opens with the "load" marker. On any other reply the fetch is
 * repeated every five seconds until it succeeds or the screen is finishing.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;
import com.torraria.jiandong.vo.TCertificate;

import java.util.HashMap;
import java.util.Map;

public class LoadActivity1 extends BaseActivity{

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// load布局文件
		setContentView(R.layout.activity_load);
		activity = this;
        if(SharePreferenceUtil.getInstance().getValue(activity, "FIRST_INSTALL_TIME").equals("")){
        	String firstTime = DatePickerDialogUtil.getCurrentTime()+"";
        	SharePreferenceUtil.getInstance().saveValue(activity, "FIRST_INSTALL_TIME", firstTime);
        }
        
        // The screen stays open until this task succeeds, since only its success branch moves the
        // user on.
        new ProvinceTask().execute();//初始化省市缓存MAP
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void bindEvents() {
		
	}
	
	

	
	/**
	 * 初始化省市缓存MAP
	 *
	 */
	class ProvinceTask extends AsyncTask<Void, Void, TCertificate> {

		@Override
		protected TCertificate doInBackground(Void... params) {
			// Runs off the main thread; the result is handled in onPostExecute on the main thread.
			TCertificate certificate = AppContext.getInstance().queryCertificateAreaMap(activity);
			return certificate;
		}

		@Override
		protected void onPostExecute(TCertificate certificate) {
			Integer code = ParamUtil.parseInteger(certificate.getCode()+"", 0);
			// Only code 200 counts as success; any other code goes to the delayed retry.
			if(code.equals(200)){
			    AppContext appContext = AppContext.getInstance();
			    appContext.setProvinceMap(certificate.getMap());
			    
			    Map<String, String> map = new HashMap<String, String>();
				map.put("activity", "load");
				ActivityTool.indent(LoadActivity1.this,LoginActivity.class,map);
				finish();
			}else{
				// Asked again after five seconds, not at once, and only while this screen is open.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()){
							new ProvinceTask().execute();
						}
					}
				}, 5 * 1000);
			}
		}
	
}
	
	
}

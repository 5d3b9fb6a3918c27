/*
 * Asks the server for the current version in the background. On code 200 it passes the version
 * code, download path and version name to VersionUtil.checkVersion.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.frame.util.ParamUtil;
import android.frame.util.VersionUtil;
import android.os.AsyncTask;

import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TVersion;

import java.util.Map;

/**
 * 检查新版本
 */
public class VersionTool extends AsyncTask<Void, Void, TVersion>{

	private Activity mActivity = null;
	
	public VersionTool(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	protected TVersion doInBackground(Void... params) {
		return AppContext.getInstance().queryVersion(mActivity);
	}

	@Override
	protected void onPostExecute(TVersion result) {
		Integer code=ParamUtil.parseInteger(result.getCode()+"", 0);
		if(code.equals(200)){
			Map<String, Object> map = result.getData();
			// A missing or unparsable versionCode becomes -1, which is still passed on to
			// checkVersion.
			int newVersionCode = ParamUtil.parseInteger((String) map.get("versionCode"), -1);
			String apkPath= ParamUtil.parseString((String) map.get("downLoadPath"));// 下载Path
			// The versionName value is what checkVersion receives as the file name.
			String apkFileName= ParamUtil.parseString((String) map.get("versionName"));  
			VersionUtil.getInstance().checkVersion(mActivity, newVersionCode, apkPath, apkFileName);
		}
		super.onPostExecute(result);
	}

}

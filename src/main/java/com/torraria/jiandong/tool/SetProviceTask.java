/*
 * Sends the chosen province id to the server in the background. On code 200 it stores the id and
 * name in AppContext's user map and in shared preferences. The caller passes the id and name as
 * the two execute arguments.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.os.AsyncTask;

import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.Map;

/**
 * 设置用户所在省份
 */
public class SetProviceTask extends AsyncTask<String, Void, TCertificate> {
	
	private Activity activity = null;
	private String proviceId, proviceName;

	public SetProviceTask(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected TCertificate doInBackground(String... params) {
		// Needs at least two arguments, id then name. They are kept in fields because
		// onPostExecute gets only the response.
		this.proviceId = params[0];
		this.proviceName = params[1];
		return AppContext.getInstance().setProvice(activity, params[0]);
	}

    @Override
    protected void onPostExecute(TCertificate certificate) {
		Integer code = ParamUtil.parseInteger(certificate.getCode()+"", 0);
		if (code.equals(200)) {
			AppContext appContext = AppContext.getInstance();
			Map<String, Object> map = appContext.getUserMap();
			// Updates the user map held by AppContext in place, under the keys "provice" and
			// "proviceName".
			map.put("provice", proviceId);
			map.put("proviceName", proviceName);
			SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_ID", proviceId);
			SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_NAME", proviceName);
		}
	}

}

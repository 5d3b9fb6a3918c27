/*
 * Fetches the certificate area map in the background and, on code 200, stores it in AppContext
 * through setProvinceMap. Other codes leave the stored map as it was.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.frame.util.ParamUtil;
import android.os.AsyncTask;

import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

/**
 * 查询证书省份任务线程
 */
public class QueryProvinceTask extends AsyncTask<Void, Void, TCertificate> {
	
	private Activity activity = null;

	public QueryProvinceTask(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected TCertificate doInBackground(Void... params) {
		return AppContext.getInstance().queryCertificateAreaMap(activity);
	}

    @Override
    protected void onPostExecute(TCertificate certificate) {
		// The code is parsed with fallback 0, so a code that cannot be parsed counts as failure.
		Integer code = ParamUtil.parseInteger(certificate.getCode()+"", 0);
		if (code.equals(200)) {
			AppContext.getInstance().setProvinceMap(certificate.getMap());
		}
	}

}

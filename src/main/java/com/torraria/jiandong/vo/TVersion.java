/*
 * Checks for an app update with a parameterless GET and returns a TVersion whose code and msg are
 * always read, and whose data map holds the version fields on a 200 reply. Failures are caught and
 * printed, leaving the fields null.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TVersion {
	private Integer code;
	private String msg;
	private Map<String, Object> data;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public static TVersion queryVersion() {
		TVersion version = new TVersion();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Unlike the other queries, this one uses doGet with an empty parameter map.
			String currentData = HttpClientHelper.doGet("http://api.example/mobile/Update",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			Map<String, Object> tmpData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject item = object.getJSONObject("datas");
					// Fields are renamed: version becomes versionCode, filename becomes
					// versionName and url becomes downLoadPath, all stored as strings.
					tmpData.put("versionCode", item.getString("version"));
					tmpData.put("versionName", item.getString("filename"));
					tmpData.put("downLoadPath", item.getString("url"));
			}
			version.setMsg(msg);
			version.setCode(tmpCode);
			version.setData(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}

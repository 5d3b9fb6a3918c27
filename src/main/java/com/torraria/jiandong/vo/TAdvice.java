/*
 * Wraps the server's feedback endpoints, which list, add and delete feedback entries. Each static
 * method posts form fields over HTTP, parses the JSON reply with fastjson and returns a new
 * TAdvice holding the status code, the message and any converted rows. queryAdviceList pages
 * through existing feedback, addAdvice submits a title and content, and removeAdvice deletes one
 * entry by id. All three catch every exception, print it and still return an object, so callers
 * must check getCode rather than expect a throw. A code of 200 is what the list call treats as
 * success.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TAdvice {
	/**
	 * Status from the reply's code field. Only 200 unlocks row parsing in queryAdviceList, and it
	 * stays null when the request or parsing throws before the setters run.
	 */
	private Integer code;
	/**
	 * pageTotal and hasMore are filled only by queryAdviceList within this class; a non-200 reply
	 * sets them to 0 and false.
	 */
	private Integer pageTotal;
	private boolean hasMore;
	private String msg;
	/**
	 * login and map are set by addAdvice and removeAdvice, where map is always a fresh empty
	 * HashMap.
	 */
	private String login;
	/**
	 * One map per feedback row, keyed id, title, content, addTime, updateTime and memberId. It is
	 * an empty list rather than null when a reply parses but has a non-200 code or no rows.
	 */
	private List<Map<String, Object>> data;
	private Map<String, Object> map;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public Integer getCode() {
		return code;
	}

	public Integer getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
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

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	/**
	 * 查询项目反馈
	 * 
	 * @param token
	 * @param page
	 * @return
	 */
	public static TAdvice queryAdviceList(String token, Integer page) {
		// Setters are called only after all parsing finishes, so an exception anywhere leaves
		// every field at its default, with code, msg and data null.
		TAdvice advice = new TAdvice();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The page number goes out as text under key p; a null page becomes the string "null".
			params.add(new BasicNameValuePair("p", page + ""));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Member/getAdviceList",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			// The code is turned into text and parsed again through ParamUtil, with -1 passed as
			// the fallback value.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();

			if (tmpCode.equals(200)) {
				isMore = object.getBoolean("hasmore");
				count = ParamUtil.parseInteger(object.getString("page_total"),
						0);
				// The datas array may be absent; the null check then leaves tmpData empty rather
				// than failing.
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("advice_id"));
						itemData.put("title", item.getString("advice_title"));
						itemData
								.put("content", item.getString("advice_content"));
						// timestamps arrive in seconds; append "000" to get milliseconds
						itemData
								.put("addTime", ParamUtil
										.parseDateTime(ParamUtil
												.parseString(item
														.getString("advice_add_time")
														+ "000")));
						// Uses the same conversion as addTime, so for example "1400000000" becomes
						// "1400000000000" before it reaches ParamUtil.parseDateTime.
						itemData
								.put("updateTime", ParamUtil
										.parseDateTime(ParamUtil
												.parseString(item
														.getString("advice_update_time")
														+ "000")));
						itemData.put("memberId", item.getString("member_id"));
						tmpData.add(itemData);
					}
				}
			}
			advice.setMsg(msg);
			advice.setCode(tmpCode);
			advice.setData(tmpData);
			advice.setHasMore(isMore);
			advice.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advice;
	}

	/**
	 * 添加项目反馈
	 * 
	 * @return
	 */
	public static TAdvice addAdvice(String token, String title, String content) {
		// Sends token, title and content. The reply is reduced to code, msg and login, while data
		// and map are always empty containers.
		TAdvice advice = new TAdvice();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("content", content));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Member/addAdvice", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			advice.setMsg(msg);
			advice.setCode(tmpCode);
			advice.setData(tmpData);
			advice.setLogin(login);
			advice.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advice;
	}

	/**
	 * 删除项目反馈
	 * 
	 * @param token
	 */
	public static TAdvice removeAdvice(String token, String id) {
		// Follows the same flow as addAdvice, posting the token and the feedback id to the delete
		// endpoint.
		TAdvice advice = new TAdvice();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			// Echoes the id to standard output before the request is sent.
			System.out.println("id: "+id);
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/member/delAdvice", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			advice.setMsg(msg);
			advice.setCode(tmpCode);
			advice.setData(tmpData);
			advice.setLogin(login);
			advice.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advice;
	}
}

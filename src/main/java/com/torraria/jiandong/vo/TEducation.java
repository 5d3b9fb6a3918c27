/*
 * Talks to the server's Grade endpoints, which manage a member's education records: listing them,
 * adding, editing, deleting, and marking one as the default. Each static method builds form
 * fields, posts them with HttpClientHelper.doPost, reads code and msg from the fastjson reply and
 * returns a fresh TEducation. Only queryEducationList fills data, turning each record into a map;
 * the four write calls fill code, msg and login only. Exceptions are caught and printed inside
 * every method, so a failure shows up as a returned object whose fields were never set, not as a
 * throw.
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

public class TEducation {
	/**
	 * Status from the reply's code field. 200 is the only value for which queryEducationList reads
	 * records.
	 */
	private Integer code;
	private Integer pageTotal;
	private boolean hasMore;
	private String msg;
	/**
	 * The four write calls set this from the reply's login field; queryEducationList leaves it
	 * null.
	 */
	private String login;
	/**
	 * Rows from queryEducationList, keyed id, memberId, grade, profession, school, addTime and
	 * isDefault, all kept as strings.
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
	 * 查询学历列表数据
	 * 
	 * @param token
	 * @return
	 */
	public static TEducation queryEducationList(String token) {
		// Only the token is sent, and no page number or more-flag is read, so the whole list
		// arrives in one reply.
		TEducation education = new TEducation();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Grade/getList", params);
			JSONObject object = JSONObject.parseObject(currentData);
			// The code is turned into text and passed through ParamUtil with -1 as the fallback
			// value. Any result other than 200 leaves data as an empty list.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();

			if (tmpCode.equals(200)) {
				JSONArray dataArray = object.getJSONArray("datas");
				// A reply without datas still yields an empty, non-null list.
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("id"));
						itemData.put("memberId", item.getString("member_id"));
						itemData.put("grade", item.getString("grade"));
						itemData.put("profession", item.getString("profession"));
						itemData.put("school", item.getString("school"));
						// Unlike the timestamps in TAdvice, add_time and is_default are stored
						// exactly as received, with no date or number conversion.
						itemData.put("addTime", item.getString("add_time"));
						itemData
								.put("isDefault", item.getString("is_default"));
						tmpData.add(itemData);
					}
				}
			}
			education.setMsg(msg);
			education.setCode(tmpCode);
			education.setData(tmpData);
		} catch (Exception e) {
			// A failed request or an unreadable reply lands here. Because the setters run last,
			// the returned object then has null code, msg and data.
			e.printStackTrace();
		}
		return education;
	}

	/**
	 * 添加学历
	 * 
	 * @param token
	 * @param grade
	 * @param profession
	 * @param school
	 * @param time
	 * @return
	 */
	public static TEducation addEducation(String token, String grade,
			String profession, String school, String time) {
		// Posts the new record's grade, profession, school and time. On return only msg, code and
		// login are set, so getData and getMap give null unless a caller has set them.
		TEducation education = new TEducation();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("grade", grade));
			params.add(new BasicNameValuePair("profession", profession));
			params.add(new BasicNameValuePair("school", school));
			params.add(new BasicNameValuePair("time", time));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Grade/addInfo", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			education.setMsg(msg);
			education.setCode(tmpCode);
			education.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return education;
	}

	/**
	 * 编辑学历
	 * 
	 * @param token
	 * @param id
	 * @param grade
	 * @param profession
	 * @param school
	 * @param time
	 * @return
	 */
	public static TEducation editEducation(String token, String id,
			String grade, String profession, String school, String time) {
		// Sends the same fields as addEducation plus the record id, posted to the updateInfo
		// endpoint. Reply handling matches addEducation.
		TEducation education = new TEducation();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("grade", grade));
			params.add(new BasicNameValuePair("profession", profession));
			params.add(new BasicNameValuePair("school", school));
			params.add(new BasicNameValuePair("time", time));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Grade/updateInfo", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			education.setMsg(msg);
			education.setCode(tmpCode);
			education.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return education;
	}

	/**
	 * 删除学历
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static TEducation removeEducation(String token, String id) {
		// Deletes the record with the given id; reply handling matches addEducation.
		TEducation education = new TEducation();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Grade/del", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			education.setMsg(msg);
			education.setCode(tmpCode);
			education.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return education;
	}

	/**
	 * 设置默认的学历信息
	 * 
	 * @param token
	 * @param id
	 * @return
	 */
	public static TEducation setDefaultEducation(String token, String id) {
		// Asks the server to mark the given record as the default. No local state changes here, so
		// the new default only shows up through each row's isDefault after queryEducationList runs
		// again.
		TEducation education = new TEducation();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/Grade/setDefaultGrade", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			education.setMsg(msg);
			education.setCode(tmpCode);
			education.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return education;
	}
}

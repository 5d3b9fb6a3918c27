/*
 * Wraps the account calls (login, registration, password change, push client id, profile update,
 * SMS code send and check, and new password) as static factories. Each one POSTs short form keys
 * through HttpClientHelper, parses the JSON reply with fastjson and returns a new TUser. Every
 * call stores code (parsed with -1 as fallback) and msg. Only checkLogin reads a datas payload,
 * flattening the member profile into map. The profile update, code send, code check and
 * new-password calls also store the reply's login string. Exceptions are caught and printed, and
 * the returned object keeps whatever fields were set before the failure, which is none, because
 * the setters run last.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Result holder for one account call. Which fields get filled depends on the factory that built
 * it.
 */
public class TUser {
	private Integer code;
	private String msg;
	private List<Map<String, Object>> data;
	/**
	 * Filled only by checkLogin: the token plus the member profile under camel-case keys.
	 */
	private Map<String, Object> map;
	/**
	 * Reply's login text. It is set by modifyInfo, sendCode, checkCode and getNewPass, and stays
	 * null after the other calls.
	 */
	private String login;
	private Integer pageTotal;
	private boolean hasMore;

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

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}

	/**
	 * Sends userName as t, password as p and client as android. On a 200 reply, map holds the
	 * token and profile; otherwise map is empty and only code and msg are meaningful.
	 */
	public static TUser checkLogin(String userName,String password) {
		TUser login = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("t", userName));
			params.add(new BasicNameValuePair("p", password));
			params.add(new BasicNameValuePair("client", "android"));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Login",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			// A missing code becomes the text "null", which is handed to parseInteger with -1 as
			// the fallback.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			System.out.println("msg"+" : "+msg);
			
			Map<String, Object> tmpData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				// If datas is absent on a 200 reply, map stays empty rather than null.
				JSONObject item = object.getJSONObject("datas");
				if (item != null) {
					tmpData.put("token", item.getString("token"));
					// memberInfo is dereferenced without a check. If it is missing, the next line
					// throws, and the catch returns a TUser with code, msg and map all null.
					JSONObject info = item.getJSONObject("memberInfo");
					tmpData.put("id", info.getString("id"));
					// Server field names are renamed here (username to userName, realname to
					// realName, reg_time to regTime). Readers of the map must use the names on the
					// left.
					tmpData.put("userName", info.getString("username"));
					tmpData.put("pwd", info.getString("pwd"));
					tmpData.put("tel", info.getString("tel"));
					tmpData.put("realName", info.getString("realname"));
					tmpData.put("sex", info.getString("sex"));
					tmpData.put("age", info.getString("age"));
					tmpData.put("card", info.getString("card"));
					tmpData.put("photo", info.getString("photo"));
					tmpData.put("address", info.getString("address"));
					tmpData.put("email", info.getString("email"));
					tmpData.put("mobile", info.getString("mobile"));
					// server times are in seconds; appending "000" gives milliseconds
					tmpData.put("regTime", ParamUtil.parseDateTime(ParamUtil.parseString(info.getString("reg_time")+"000")));
					tmpData.put("status", info.getString("status"));
					// birthday goes through parseTime while regTime uses parseDateTime, so the two
					// values can differ in type or format; both get the same
					// seconds-to-milliseconds suffix.
					tmpData.put("birthday", ParamUtil.parseTime(ParamUtil.parseString(info.getString("birthday")+"000")));
					tmpData.put("grade", info.getString("grade"));
					tmpData.put("provice", info.getString("provice"));
					tmpData.put("proviceName", info.getString("proviceName"));
				}
			}
			// The map is stored even when empty, so on a normal reply getMap() is non-null and
			// only a thrown exception leaves it null.
			login.setMsg(msg);
			login.setCode(tmpCode);
			login.setMap(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return login;
	}
	
	/**
	 * Registers with single-letter keys: n name, p password, t phone, r real name, s sex, e email,
	 * b birthday, ps province. The result carries only code and msg.
	 */
	public static TUser register(String userName,String password,String telphone,String realName,String sex,
			String email,String birthday,String provinceId) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("n", userName));
			params.add(new BasicNameValuePair("p", password));
			params.add(new BasicNameValuePair("t", telphone));
			params.add(new BasicNameValuePair("r", realName));
			params.add(new BasicNameValuePair("s", sex));
			params.add(new BasicNameValuePair("e", email));
			params.add(new BasicNameValuePair("b", birthday));
			params.add(new BasicNameValuePair("ps", provinceId));
			System.out.println("n" + ": " + userName);
			System.out.println("t" + ": " + telphone);
			System.out.println("r" + ": " + realName);
			System.out.println("s" + ": " + sex);
			System.out.println("e" + ": " + email);
			System.out.println("b" + ": " + birthday);
			System.out.println("ps" + ": " + provinceId);
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Reg",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			// Nothing beyond code and msg is taken from the reply, so getMap, getData and getLogin
			// return null for this call.
			user.setMsg(msg);
			user.setCode(tmpCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Sends the token with the old, new and repeated passwords as op, np and rp. The result
	 * carries only code and msg, so getLogin() stays null here.
	 */
	public static TUser passwordUser(String token,String oldPassword,String newPassword,String confirmPassword) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("op", oldPassword));
			params.add(new BasicNameValuePair("np", newPassword));
			params.add(new BasicNameValuePair("rp", confirmPassword));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Member/updatePass",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Registers a push client id for the token, with ctype fixed to android. Only code and msg are
	 * returned.
	 */
	public static TUser setClientId(String token,String clientId) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("cid", clientId));
			params.add(new BasicNameValuePair("ctype", "android"));
			System.out.println("clientId" + "==========" + ": " + clientId);
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Member/setClientId",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Profile update using the same t, r, s, e, b and ps keys as register, plus token and minus
	 * name and password. It also stores login.
	 */
	public static TUser modifyInfo(String token,String telphone,String realName,String sex,
			String email,String birthday,String provinceId) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("t", telphone));
			params.add(new BasicNameValuePair("r", realName));
			params.add(new BasicNameValuePair("s", sex));
			params.add(new BasicNameValuePair("e", email));
			params.add(new BasicNameValuePair("b", birthday));
			params.add(new BasicNameValuePair("ps", provinceId));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Member/updateMemberInfo",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
			// Unlike passwordUser and setClientId, this call passes the reply's login value on to
			// the caller.
			user.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Asks the server to send a code to the phone given as t. It returns code, msg and login.
	 */
	public static TUser sendCode(String telphone) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("t", telphone));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Reg/sendCode",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
			user.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Verifies the code c for phone t. Success is read from the returned code, and login is copied
	 * along.
	 */
	public static TUser checkCode(String telphone,String code) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("t", telphone));
			params.add(new BasicNameValuePair("c", code));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Reg/checkCode",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
			user.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Requests a new password for phone t and name n. It returns code, msg and login, and no
	 * password value is read from the reply.
	 */
	public static TUser getNewPass(String telphone,String name) {
		TUser user = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("t", telphone));
			params.add(new BasicNameValuePair("n", name));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Reg/getNewPass",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
			user.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}

/*
 * Wraps four server queries as static factories: news categories, a paged news list, notices since
 * a given time, and paged notices. Each factory POSTs form parameters through HttpClientHelper,
 * parses the JSON reply with fastjson and returns a new TNews. Every reply is read the same way:
 * code and msg are always read, and item fields are read only when code equals 200, each item
 * copied into a string-keyed map inside the data list. The paged queries also fill hasMore and
 * pageTotal. Exceptions are caught and printed, so a failed call still returns an object, only
 * with fields left unset.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Result holder for one news or notice query. It is filled by the static queries below, never
 * shared between calls.
 */
public class TNews {
	private Integer code;
	private String msg;
	/**
	 * One map per item. Values are strings, except addTime, which holds whatever
	 * ParamUtil.parseDateTime returns; the keys depend on which query filled the list.
	 */
	private List<Map<String, Object>> data;
	private Map<String, Object> map;
	private String login;
	/**
	 * Set to 0 by the three list queries unless a 200 reply supplies page_total; queryNewsClass
	 * never sets it, so it stays null there.
	 */
	private Integer pageTotal;
	private boolean hasMore;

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
	 * Fetches all categories with no request parameters and returns them as maps with id, name,
	 * content, pid and level, all copied as strings.
	 */
	public static TNews queryNewsClass() {
		TNews news = new TNews();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Newsi/getAllClass",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			// getInteger yields null for a missing code, and null + "" is the text "null"; -1 is
			// the fallback handed to parseInteger for that case.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			// Only a 200 reply has its datas read; any other code returns an empty list together
			// with the server's msg.
			if (tmpCode.equals(200)) {
				JSONObject dataObjects = object.getJSONObject("datas");
				// Here datas is an object keyed per category, not an array. Re-reading its text
				// into a LinkedHashMap keeps the entries in the order they appear in that text,
				// and the list below follows that order.
				LinkedHashMap<String, Object> dataObject = JSON.parseObject(dataObjects.toString(),new TypeReference<LinkedHashMap<String, Object>>() {});
				if (dataObject !=  null) {
					for ( Map.Entry<String, Object> setItem : dataObject.entrySet() )
					{
						    // Every value must itself be a JSON object. A string or number value
						    // makes this cast throw, and the catch then returns a TNews with no
						    // fields set.
						    JSONObject item = (JSONObject) setItem.getValue();
						    Map<String, Object> mapItem = new HashMap<String, Object>();
						    // The entry key only appears in the printout; the stored map
						    // identifies the category by the id field inside the value.
						    String key = ParamUtil.parseString(setItem.getKey());
						    System.out.println(key+" "+"name: "+item.getString("name"));
							mapItem.put("id", item.getString("id"));
							mapItem.put("name", item.getString("name"));
							mapItem.put("content", item.getString("content"));
							mapItem.put("pid", item.getString("pid"));
							mapItem.put("level", item.getString("level"));
							tmpData.add(mapItem);
					}
				}
			}
			// The setters run last, so an exception anywhere above leaves msg, code and data null
			// on the returned object.
			news.setMsg(msg);
			news.setCode(tmpCode);
			news.setData(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
	/**
	 * Sends page as p and classId as cid. page is turned into text by concatenation, so a null
	 * page is sent as "null".
	 */
	public static TNews queryNewsList(String classId,Integer page) {
		TNews news = new TNews();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p", page+""));
			params.add(new BasicNameValuePair("cid", classId));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/Newsi/getList",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			if (tmpCode.equals(200)) {
				// hasmore and page_total are read only on a 200 reply; for other codes hasMore
				// stays false and pageTotal stays 0.
				isMore = object.getBoolean("hasmore");
				// page_total is read as text and parsed with 0 as the fallback; for example "5"
				// gives 5.
				count = ParamUtil.parseInteger(object.getString("page_total"), 0);
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray !=  null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("id"));
						itemData.put("title", item.getString("title"));
						itemData.put("content", item.getString("content"));
						itemData.put("defaultPic", item.getString("defaultPic"));
						tmpData.add(itemData);
					}
				}
			}
			news.setMsg(msg);
			news.setCode(tmpCode);
			news.setData(tmpData);
			news.setHasMore(isMore);
			news.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
	/**
	 * Requests notices using the at parameter. This reply is not checked for paging data, so
	 * hasMore and pageTotal are always stored as false and 0.
	 */
	public static TNews queryNoticeList(String time) {
		TNews news = new TNews();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("at", time));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/index/getNotice",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			if (tmpCode.equals(200)) {
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray !=  null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("id"));
						itemData.put("title", item.getString("title"));
						itemData.put("content", item.getString("content"));
						// server time is in seconds; appending "000" gives milliseconds
						itemData.put("addTime", ParamUtil.parseDateTime(ParamUtil.parseString(item.getString("addtime")+"000")));
						tmpData.add(itemData);
					}
				}
			}
			news.setMsg(msg);
			news.setCode(tmpCode);
			news.setData(tmpData);
			news.setHasMore(isMore);
			news.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
	
	/**
	 * Paged notice list: sends page as p and, on a 200 reply, fills hasMore and pageTotal the same
	 * way queryNewsList does.
	 */
	public static TNews queryNoticeList(Integer page) {
		TNews news = new TNews();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p", page + ""));
			String currentData = HttpClientHelper.doPost("http://api.example/mobile/index/getNoticeList",  params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String,Object>>();
			if (tmpCode.equals(200)) {
				isMore = object.getBoolean("hasmore");
				count = ParamUtil.parseInteger(object.getString("page_total"), 0);
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray !=  null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("id"));
						itemData.put("title", item.getString("title"));
						itemData.put("content", item.getString("content"));
						// Same suffix as the other overload: an addtime of 1500000000 becomes
						// "1500000000000" before parsing. A missing addtime becomes the text
						// "null000".
						itemData.put("addTime", ParamUtil.parseDateTime(ParamUtil.parseString(item.getString("addtime")+"000")));
						tmpData.add(itemData);
					}
				}
			}
			news.setMsg(msg);
			news.setCode(tmpCode);
			news.setData(tmpData);
			news.setHasMore(isMore);
			news.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
}

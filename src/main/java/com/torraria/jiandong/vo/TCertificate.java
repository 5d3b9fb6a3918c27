/*
 * Wraps a set of certificate-related HTTP POST endpoints and turns their JSON replies into
 * instances of this class. Every static method follows the same path: it builds form parameters
 * that always include the token, posts them with HttpClientHelper, parses the reply with fastjson,
 * reads "code" and "msg", and on code 200 copies the "datas" payload into plain maps keyed by
 * camelCase names. The returned object is always a fresh instance, but which of its fields get
 * filled depends on the method. Any exception anywhere in the try block is printed and swallowed,
 * so callers receive an object whose unset fields are still null.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Result holder shared by every endpoint call; list endpoints fill data, single-record and lookup
 * endpoints fill map, and paged endpoints also fill hasMore and pageTotal. It carries no behaviour
 * beyond these fields, and each query builds a new instance, so nothing is shared between calls.
 */
public class TCertificate implements Serializable{
	/**
	 * Reply code parsed from the "code" field, with -1 passed as the fallback. The payload-reading
	 * methods treat 200 as success. It stays null when an exception occurs before setCode runs.
	 */
	private Integer code;
	private String msg;
	/**
	 * Rows as string-keyed maps; each method decides its own key set, and nested image lists are
	 * stored as List values.
	 */
	private List<Map<String,Object>> data;
	/**
	 * Page count from "page_total", set only by the paged list queries; other methods leave it
	 * null.
	 */
	private Integer pageTotal;
	/**
	 * Copied from "hasmore" by the paged list queries only; defaults to false everywhere else.
	 */
	private boolean hasMore;
	/**
	 * The reply's "login" value, stored only by the attention, add, edit, remove-image and
	 * remove-certificate calls.
	 */
	private String login;
	/**
	 * Single-record or lookup result, used by queryMyCertificate, isAttention and
	 * queryCertificateAreaMap; some methods set it to an empty map.
	 */
	private Map<String,Object> map;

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

	public List<Map<String,Object>> getData() {
		return data;
	}

	public void setData(List<Map<String,Object>> data) {
		this.data = data;
	}


	/**
	 * 证书分类（一级）获取
	 */
	public static TCertificate queryCertificateClassListVone(String token,String id,String keyword){
		// Posts token, pid and k to the getClass endpoint, which replies with "datas" as a JSON
		// object whose values are category objects. It then sorts the rows itself, because the
		// object's own entry order is not used.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			// Concatenating with an empty string turns a null id into the text "null" instead of
			// leaving the value null.
			params.add(new BasicNameValuePair("pid",id+""));
			params.add(new BasicNameValuePair("k",keyword));
			String url = "http://certificates.example/mobile/MyCertificate/getClass";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			// getInteger returns null when "code" is missing, and null + "" is the text "null",
			// which is then handed to parseInteger with -1 as the fallback. Example: {"code":200}
			// gives "200" and then 200.
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			// Created before the success check, so a non-200 reply still returns an empty list
			// rather than null.
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			// equals is needed because tmpCode is an Integer object; comparing with == would test
			// references.
			if(tmpCode.equals(200)){

				JSONObject tmpJsonObject = jsonObject.getJSONObject("datas");
				if(tmpJsonObject!=null){

					for(Map.Entry <String,Object> setItem: tmpJsonObject.entrySet()){
						// Each value under "datas" must itself be a JSON object; any other value
						// makes the cast throw, which abandons the whole call through the outer
						// catch.
						JSONObject tmpJsonItem = (JSONObject)setItem.getValue();
						Map<String,Object> tmpMap = new HashMap<String, Object>();
						// The server's "csort" value is kept as the string "key" so that the
						// comparator below can order rows by it.
						tmpMap.put("key", tmpJsonItem.getString("csort"));
						tmpMap.put("id", tmpJsonItem.getString("id"));
						tmpMap.put("name", tmpJsonItem.getString("name"));
						tmpMap.put("content", tmpJsonItem.getString("content"));
						tmpMap.put("pid", tmpJsonItem.getString("pid"));
						tmpMap.put("banner", tmpJsonItem.getString("banner"));
						tmpMap.put("attention", tmpJsonItem.getString("attention"));
						// The snake_case child_quantity is exposed to callers as childQuantity.
						tmpMap.put("childQuantity", tmpJsonItem.getString("child_quantity"));
						tmpData.add(tmpMap);
					}
					// sort by "key" (csort), then by id
					Collections.sort(tmpData, new Comparator<Map<String, Object>>(){
						@Override
						public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
							try{
								Integer s1 = ParamUtil.parseInteger((String) lhs.get("key"), 0);
								Integer s2 = ParamUtil.parseInteger((String) rhs.get("key"), 0);
								// intValue is compared for equality because the values are Integer
								// objects. Example: keys "3" and "3" give 0 and fall through to
								// the id comparison, while "5" versus "3" gives 1.
								int i=s1>s2?1:(s1.intValue()==s2.intValue()?0:-1);
								if (i!=0){
									return i;
								}
								// Tie-break on id when keys are equal. Example: two rows with key
								// 1 and ids "7" and "4" put id 4 first.
								s1 = ParamUtil.parseInteger((String) lhs.get("id"), 0);
								s2 = ParamUtil.parseInteger((String) rhs.get("id"), 0);
								return s1>s2?1:(s1.intValue()==s2.intValue()?0:-1);
							}catch (Exception e){
								// A value that is not a String makes the cast throw a
								// ClassCastException; the pair is then treated as equal instead of
								// aborting the sort.
								return 0;
							}
						}
					});
					// Prints each sorted row's key and name to standard output.
					for (Map<String,Object> map : tmpData){
						System.out.println(map.get("key")+" "+map.get("name"));
					}
				}
			}
			// Reached only when parsing succeeded, so msg, code and data are either all set or all
			// null.
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
		}catch (Exception e){
			// After the trace is printed, the method still returns the partially filled instance
			// instead of rethrowing.
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 证书分类获取
	 */
	public static TCertificate queryCertificateClassList(String token,String id,String keyword){
		// Sends the same three parameters to the getClassNk endpoint, which replies with "datas"
		// as an array. Rows keep the server's order, and no "key" entry is produced.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("pid",id+""));
			params.add(new BasicNameValuePair("k",keyword));
			String url = "http://certificates.example/mobile/MyCertificate/getClassNk";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			if(tmpCode.equals(200)){

				// getJSONArray returns null when "datas" is absent, and the guard below then
				// leaves data as an empty list.
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						Map<String,Object> tmpMap = new HashMap<String, Object>();
						tmpMap.put("id", tmpJsonItem.getString("id"));
						tmpMap.put("name", tmpJsonItem.getString("name"));
						tmpMap.put("content", tmpJsonItem.getString("content"));
						tmpMap.put("pid", tmpJsonItem.getString("pid"));
						tmpMap.put("banner", tmpJsonItem.getString("banner"));
						tmpMap.put("attention", tmpJsonItem.getString("attention"));
						tmpMap.put("childQuantity", tmpJsonItem.getString("child_quantity"));
						tmpData.add(tmpMap);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}



	/**
	 * 我的证书列表获取
	 */
	public static TCertificate queryMyCertificateList(String token,Integer p){
		// Fetches page p of the user's own certificates and fills data together with hasMore and
		// pageTotal.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			// A null p becomes the text "null" through string concatenation.
			params.add(new BasicNameValuePair("p",p+""));
			String url = "http://certificates.example/mobile/MyCertificate/lists";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			if(tmpCode.equals(200)){
				// The value is unboxed into a primitive, so a 200 reply must contain "hasmore"; a
				// missing value throws, and the catch then returns with every field unset.
				hasMore = jsonObject.getBoolean("hasmore");
				// page_total is read as a string and parsed with 0 as the fallback.
				pageTotal = ParamUtil.parseInteger(jsonObject.getString("page_total"),0);
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						Map<String,Object> tmpMap = new HashMap<String, Object>();
						tmpMap.put("id", tmpJsonItem.getString("id"));
						tmpMap.put("title", tmpJsonItem.getString("title"));
						tmpMap.put("content", tmpJsonItem.getString("content"));
						// Appending "000" multiplies the numeric text by 1000 before parsing.
						// Example: "1500000000" becomes "1500000000000". A missing add_time yields
						// "null000".
						tmpMap.put("addTime",ParamUtil.parseDateTime(tmpJsonItem.getString("add_time") + "000"));
						List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
						JSONArray jsonArray = tmpJsonItem.getJSONArray("images");
						if (jsonArray!=null){
							for (int j=0;j<jsonArray.size();j++){
								JSONObject object = jsonArray.getJSONObject(j);
								Map<String,Object> map = new HashMap<String, Object>();
								map.put("imageId",object.getString("image_id"));
								map.put("title",object.getString("title"));
								// Joins directory and file name with a slash. Example: file_path
								// "up/a" and file_name "x.jpg" give "up/a/x.jpg"; a missing part
								// shows up as "null".
								map.put("filePath",object.getString("file_path")+"/"+object.getString("file_name"));
								imageList.add(map);
							}
						}
						// Always stored, so rows without images carry an empty list rather than no
						// entry.
						tmpMap.put("imageList",imageList);
						tmpData.add(tmpMap);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setHasMore(hasMore);
			tCertificate.setPageTotal(pageTotal);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 获取我的证书信息
	 */
	public static TCertificate queryMyCertificate(String token,String id){
		// Loads one of the user's certificates by id into map. Data is set to an empty list and
		// never filled.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("id",id));
			String url = "http://certificates.example/mobile/MyCertificate/info";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			// Created outside the success check, so a non-200 reply or a missing "datas" still
			// yields an empty, non-null map.
			Map<String,Object> map = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				JSONObject tmpJsonItem = jsonObject.getJSONObject("datas");
				if(tmpJsonItem!=null){
						map.put("id", tmpJsonItem.getString("id"));
						map.put("title", tmpJsonItem.getString("title"));
						map.put("content", tmpJsonItem.getString("content"));
						// Uses the same "000" scaling as the list query, so the addTime values
						// from both methods match for the same record.
						map.put("addTime",ParamUtil.parseDateTime(tmpJsonItem.getString("add_time") + "000"));
						List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
						JSONArray jsonArray = tmpJsonItem.getJSONArray("images");
						if (jsonArray!=null){
							for (int j=0;j<jsonArray.size();j++){
								JSONObject object = jsonArray.getJSONObject(j);
								Map<String,Object> map1 = new HashMap<String, Object>();
								map1.put("imageId",object.getString("image_id"));
								map1.put("title",object.getString("title"));
								map1.put("filePath",object.getString("file_path")+"/"+object.getString("file_name"));
								imageList.add(map1);
							}
						}
						map.put("imageList",imageList);
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}


	/**
	 * 用户关注证书列表
	 */
	public static TCertificate queryAttentionList(String token,Integer p){
		// Fetches page p of the certificates the user follows, with paging fields handled as in
		// queryMyCertificateList.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("p",p+""));
			// Prints the requested page number to standard output.
			System.out.println("p: "+p);
			String url = "http://certificates.example/mobile/Member/attentionList";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			if(tmpCode.equals(200)){
				hasMore = jsonObject.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jsonObject.getString("page_total"),0);
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						Map<String,Object> tmpMap = new HashMap<String, Object>();
						tmpMap.put("id", tmpJsonItem.getString("id"));
						tmpMap.put("memberId", tmpJsonItem.getString("member_id"));
						tmpMap.put("certificateId", tmpJsonItem.getString("certificate_id"));
						tmpMap.put("state", tmpJsonItem.getString("state"));
						// The concatenation never yields null, so parseString receives "null000"
						// at worst when add_time is missing.
						tmpMap.put("addTime",ParamUtil.parseDateTime(ParamUtil.parseString(tmpJsonItem.getString("add_time") + "000")));
						// Defaults to an empty string, so rows without a nested "certificate"
						// object still carry a name entry.
						String name = "";
						JSONObject jsonObject1 = tmpJsonItem.getJSONObject("certificate");
						if (jsonObject1!=null){
							// If "certificate" exists but has no name, getString returns null and
							// that null is stored.
							name = jsonObject1.getString("name");
						}
						tmpMap.put("name",name);
						tmpData.add(tmpMap);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setHasMore(hasMore);
			tCertificate.setPageTotal(pageTotal);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 关注证书
	 */
	public static TCertificate attentionCertificate(String token,String cId){
		// Follows certificate cId. The code is not checked here, so callers must inspect code and
		// msg; login, an empty data list and an empty map are stored whatever the reply was.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("c_id",cId));
			String url = "http://certificates.example/mobile/Member/attention";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			// The login value from the reply is stored as-is, so callers can inspect it alongside
			// code.
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			// Fresh empty collections give callers non-null data and map whenever the call did not
			// throw.
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 取消关注证书
	 */
	public static TCertificate unAttentionCertificate(String token,String cId){
		// Mirror of attentionCertificate against the unAttention endpoint, with the same c_id
		// parameter and the same unchecked reply handling.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("c_id",cId));
			String url = "http://certificates.example/mobile/Member/unAttention";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 添加个人证书
	 */
	public static TCertificate addMyCertificate(String token,String title,String content,String imageIds){
		// Creates a personal certificate from title, content and imageIds, which is sent as a
		// single "images" string. Only code, msg and login carry information back.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("title",title));
			params.add(new BasicNameValuePair("content",content));
			params.add(new BasicNameValuePair("images",imageIds));
			String url = "http://certificates.example/mobile/MyCertificate/addInfo";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 更改个人证书
	 */
	public static TCertificate editMyCertificate(String token,String id,String title,String content,String imageIds){
		// Same as addMyCertificate, plus the id of the record to change.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("id",id));
			params.add(new BasicNameValuePair("title",title));
			params.add(new BasicNameValuePair("content",content));
			params.add(new BasicNameValuePair("images",imageIds));
			String url = "http://certificates.example/mobile/MyCertificate/editInfo";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 删除图片
	 */
	public static TCertificate removeImage(String token,String imageId,String certificateId){
		// Deletes one image: the image id goes in "id" and its certificate in "c_id", so the two
		// arguments must not be swapped.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("id",imageId));
			params.add(new BasicNameValuePair("c_id",certificateId));
			String url = "http://certificates.example/mobile/MyCertificate/imageDel";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 获取证书种类
	 */
	public static TCertificate queryCertificateType(String token){
		// Lists certificate types as rows with id, title and path, in the server's order.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			String url = "http://certificates.example/mobile/Certificate/getTypes";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			if(tmpCode.equals(200)){
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){

					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("id",tmpJsonItem.getString("id"));
						map.put("title",tmpJsonItem.getString("title"));
						map.put("path",tmpJsonItem.getString("path"));
						tmpData.add(map);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 获取证书资讯
	 */
	public static TCertificate queryCertificateDataList(String token,String cId,String tId,String pId,String keyword,Integer p){
		// Paged list filtered by cid, tid, pid and keyword k; null filter values are passed
		// straight into the parameter pairs.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("p",p+""));
			params.add(new BasicNameValuePair("cid",cId));
			params.add(new BasicNameValuePair("tid",tId));
			params.add(new BasicNameValuePair("pid",pId));
			params.add(new BasicNameValuePair("k",keyword));
			// Prints the three filter ids to standard output before the request.
			System.out.println("cid:"+cId+" tid："+tId+" pid:"+pId);
			String url = "http://certificates.example/mobile/MyCertificate/getList";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			if(tmpCode.equals(200)){
				hasMore = jsonObject.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jsonObject.getString("page_total"),0);
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						Map<String,Object> tmpMap = new HashMap<String, Object>();
						tmpMap.put("id", tmpJsonItem.getString("id"));
						tmpMap.put("title", tmpJsonItem.getString("title"));
						tmpMap.put("infoType", tmpJsonItem.getString("infoType"));
						tmpMap.put("content", tmpJsonItem.getString("content"));
						tmpMap.put("summary", tmpJsonItem.getString("summary"));
						// Same "000" scaling of add_time as the other list queries.
						tmpMap.put("addTime",ParamUtil.parseDateTime(tmpJsonItem.getString("add_time") + "000"));
						tmpMap.put("defaultPic", tmpJsonItem.getString("defaultPic"));
						List<Map<String,Object>> imageList = new ArrayList<Map<String,Object>>();
						JSONArray jsonArray = tmpJsonItem.getJSONArray("images");
						if (jsonArray!=null){
							for (int j=0;j<jsonArray.size();j++){
								JSONObject object = jsonArray.getJSONObject(j);
								Map<String,Object> map = new HashMap<String, Object>();
								map.put("imageId",object.getString("image_id"));
								map.put("title",object.getString("title"));
								// Unlike the other image lists, filePath here is file_path alone,
								// with no file name appended.
								map.put("filePath",object.getString("file_path"));
								imageList.add(map);
							}
						}
						tmpMap.put("imageList",imageList);
						tmpData.add(tmpMap);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setHasMore(hasMore);
			tCertificate.setPageTotal(pageTotal);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 地区（map）
	 */
	public static TCertificate queryCertificateAreaMap(String token){
		// Builds a lookup from area name to area id in map, while data stays an empty list.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			String url = "http://certificates.example/mobile/Certificate/getArea";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						// Keys are names, so two areas with the same name keep only the id seen
						// last in the array.
						map.put(tmpJsonItem.getString("name"),tmpJsonItem.getString("id"));
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}
	/**
	 * 地区（list）
	 */
	public static TCertificate queryCertificateAreaList(String token){
		// Same getArea request as queryCertificateAreaMap, but it returns ordered id/name rows in
		// data and leaves map empty.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			String url = "http://certificates.example/mobile/Certificate/getArea";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				JSONArray tmpJsonArray = jsonObject.getJSONArray("datas");
				if(tmpJsonArray!=null){
					for(int i=0;i<tmpJsonArray.size();i++){
						Map<String,Object> map1 = new HashMap<String, Object>();
						JSONObject tmpJsonItem = tmpJsonArray.getJSONObject(i);
						map1.put("id",tmpJsonItem.getString("id"));
						map1.put("name",tmpJsonItem.getString("name"));
						tmpData.add(map1);
					}
				}
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 设置模块省份
	 */
	public static TCertificate setProvice(String token,String provinceId){
		// Sets the user's province; provinceId is sent under the parameter name "p".
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("p",provinceId));
			String url = "http://certificates.example/mobile/Member/setProvice";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			// Only msg and code are stored, so data, map and login stay null on the returned
			// object.
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 判断用户是否关注了证书
	 */
	public static TCertificate isAttention(String token,String certificateId){
		// Asks whether the user follows certificateId, which is sent as "id".
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("id",certificateId));
			String url = "http://certificates.example/mobile/Member/isAttention";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				// getString turns whatever JSON value "datas" holds into its text form, and that
				// text is stored under "isAttention"; a non-200 reply leaves map empty.
				map.put("isAttention",jsonObject.getString("datas"));
			}
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			// Data and login are not set here, so both remain null.
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}

	/**
	 * 删除我的证书条目
	 */
	public static TCertificate removeCertificate(String token,String certificateId){
		// Deletes one of the user's certificate records; it returns the same code, msg, login and
		// empty collections as the other mutation calls.
		TCertificate tCertificate = new TCertificate();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token",token));
			params.add(new BasicNameValuePair("id",certificateId));
			// Prints the id being deleted to standard output.
			System.out.println("id: "+certificateId);
			String url = "http://certificates.example/mobile/MyCertificate/delInfo";
			String currentData = HttpClientHelper.doPost(url,params);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(jsonObject.getInteger("code")+"",-1);
			String strMsg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String,Object>> tmpData = new ArrayList<Map<String,Object>>();
			Map<String,Object> map = new HashMap<String, Object>();
			tCertificate.setMsg(strMsg);
			tCertificate.setCode(tmpCode);
			tCertificate.setData(tmpData);
			tCertificate.setLogin(login);
			tCertificate.setMap(map);
		}catch (Exception e){
			e.printStackTrace();
		}
		return tCertificate;
	}
}

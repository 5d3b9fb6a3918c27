/*
 * Handles image traffic with the mobile API: uploading a single bitmap or a list of image files as
 * multipart form data, and fetching the list of index pictures. The two named upload helpers only
 * choose an endpoint path and delegate to the matching uploadCommonImage overload. That overload
 * encodes each image as JPEG, posts it with HttpClientHelper.doData, and builds a filePath from
 * the reply as savepath + "/" + savename. Results come back in a new TImage: the bitmap upload
 * puts its single path in map, while the file-list upload and the picture query put rows in data.
 * Every method prints and swallows exceptions and returns the object anyway.
 */
package com.torraria.jiandong.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.BitmapUtil;
import android.frame.util.ParamUtil;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class TImage {
	/**
	 * Reply status. The uploads and the index query read datas only when it is 200.
	 */
	private Integer code;
	private String msg;
	private String login;
	/**
	 * Rows from the list upload (imageId, filePath) or from the index query (id, adFile, adUrl,
	 * adWords).
	 */
	private List<Map<String, Object>> data;
	/**
	 * Set only by the single-bitmap upload, where it holds filePath when the reply carried
	 * datas.file.
	 */
	private Map<String, Object> map;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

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

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * 上传用户图像
	 * 
	 * @param token
	 * @param bitmap
	 * @return
	 */
	public static TImage uploadUserAvatar(String token, Bitmap bitmap) {
		// postMethod is appended to the base mobile path, so the request goes to
		// .../mobile/Member/updateMemberPic.
		return uploadCommonImage(token, "Member/updateMemberPic", bitmap);
	}

	/**
	 * 上传用户证书图片
	 * 
	 * @param token
	 * @param fileList
	 * @return
	 */
	public static TImage uploadMyCertificateImage(String token,
			List<File> fileList) {
		// Delegates to the List<File> overload, which numbers the parts file1, file2 and so on.
		return uploadCommonImage(token, "MyCertificate/upload", fileList);
	}

	/**
	 * 上传公共图片
	 * 
	 * @param token
	 * @param postMethod
	 * @param bitmap
	 * @return
	 */
	public static TImage uploadCommonImage(String token, String postMethod,
			Bitmap bitmap) {
		// The bitmap is sent as given in a part named file; unlike the file-list overload, nothing
		// is decoded or resized here.
		TImage image = new TImage();
		try {
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 asks for the least JPEG loss. The part's file name is the current time
			// in milliseconds plus ".jpg".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			entity.addPart(
					"file",
					new ByteArrayBody(baos.toByteArray(), System
							.currentTimeMillis()
							+ ".jpg"));
			String currentData = HttpClientHelper.doData(
					"http://api.example/mobile/" + postMethod, entity);

			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> itemData = new HashMap<String, Object>();

			if (tmpCode.equals(200)) {
				JSONObject dataItem = object.getJSONObject("datas");
				if (dataItem != null) {
					// For example, savepath "uploads" and savename "a.jpg" give filePath
					// "uploads/a.jpg". If datas or file is absent, map stays empty but non-null.
					JSONObject fileItem = dataItem.getJSONObject("file");
					if (fileItem != null) {
						String savePath = fileItem.getString("savepath");
						String savename = fileItem.getString("savename");
						itemData.put("filePath", savePath + "/" + savename);
					}
				}
			}
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
			image.setMap(itemData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 上传公共图片
	 * 
	 * @param token
	 * @param postMethod
	 * @param fileList
	 * @return
	 */
	public static TImage uploadCommonImage(String token, String postMethod,
			List<File> fileList) {
		TImage image = new TImage();
		try {
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("token", new StringBody(token));
			// A null list sends only the token. Each file becomes a part named file1, file2 and so
			// on, in list order.
			if (fileList != null) {
				int i = 1;
				for (File file : fileList) {
					System.out.println("file" + i + ": "
							+ file.getAbsolutePath());
					// Each file is decoded through BitmapUtil with 300 passed in and then
					// recompressed, so the upload carries the decoded bitmap rather than the
					// file's original bytes.
					Bitmap bitmap = BitmapUtil.decodeBitmap(
							file.getAbsolutePath(), 300);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					entity.addPart(
							"file" + i,
							new ByteArrayBody(baos.toByteArray(), System
									.currentTimeMillis()
									+ ".jpg"));
					i++;
				}
			}

			String currentData = HttpClientHelper.doData(
					"http://api.example/mobile/" + postMethod, entity);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();

			if (tmpCode.equals(200)) {
				JSONObject dataItem = object.getJSONObject("datas");
				if (dataItem != null) {
					// Here datas is an object whose values are per-image objects. Because of the
					// inner catch, a value that is not a JSONObject stops the loop but keeps the
					// rows already added, and code and msg are still set.
					try {
						for (Map.Entry<String, Object> setItem : dataItem
								.entrySet()) {
							JSONObject item = (JSONObject) setItem.getValue();
							Map<String, Object> mapItem = new HashMap<String, Object>();
							mapItem.put("imageId", item.getString("images_id"));
							String savePath = item.getString("savepath");
							String savename = item.getString("savename");
							mapItem.put("filePath", savePath + "/" + savename);
							tmpData.add(mapItem);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * 查询图片列表
	 * 
	 * @return
	 */
	public static TImage queryImageList() {
		TImage image = new TImage();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Posts an empty parameter list, so no token is sent for this query.
			String currentData = HttpClientHelper.doPost(
					"http://api.example/mobile/index/getIndexPic", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")
					+ "", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();

			if (tmpCode.equals(200)) {
				JSONArray dataArray = object.getJSONArray("datas");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("id", item.getString("id"));
						// Values are copied exactly as the server sends them; adFile and adUrl are
						// not checked or joined to any base path.
						itemData.put("adFile", item.getString("adFile"));
						itemData.put("adUrl", item.getString("adUrl"));
						itemData.put("adWords", item.getString("adWords"));
						tmpData.add(itemData);
					}
				}
			}
			image.setMsg(msg);
			image.setCode(tmpCode);
			image.setData(tmpData);
			image.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

}

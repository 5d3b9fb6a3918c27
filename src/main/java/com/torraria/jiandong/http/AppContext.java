/*
 * Application singleton that holds app-wide state and fronts the server API. onCreate stores the
 * instance, configures the frame library and the shared image loader, and registers a location
 * listener that broadcasts the current province. It keeps the logged-in user's map, a province map
 * and the current MainActivity, tracks message ids in three comma-joined preference lists (unread,
 * read, removed), and forwards each server call to a static method on a vo class, adding the
 * user's token where the call needs one.
 */
package com.torraria.jiandong.http;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.frame.broadcast.BroadcastManager;
import android.frame.config.FrameConfig;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.MainActivity;
import com.torraria.jiandong.vo.TAdvice;
import com.torraria.jiandong.vo.TCertificate;
import com.torraria.jiandong.vo.TEducation;
import com.torraria.jiandong.vo.TImage;
import com.torraria.jiandong.vo.TNews;
import com.torraria.jiandong.vo.TUser;
import com.torraria.jiandong.vo.TVersion;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局Application：用户信息、省份、消息状态、定位与服务器接口
 */
public class AppContext extends Application {
	/**
	 * Set in onCreate; getInstance returns null before the Application has been created.
	 */
	private static AppContext appContext;
	/**
	 * Shared by the adapters; it must be initialised in onCreate before any displayImage call.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built on first use by getNormalOptions and reused for every later caller.
	 */
	private static DisplayImageOptions normalOptions;
	public LocationClient mLocationClient;
	/**
	 * Logged-in user's fields; token, userName, proviceName and photo are read from here, so
	 * replacing the map through setUserMap changes every later call.
	 */
	private Map<String, Object> userMap = new HashMap<String, Object>();
	private Map<String, Object> provinceMap = new HashMap<String, Object>();
	/**
	 * Read by PushReceiver to raise notifications; while null, pushed messages are dropped.
	 */
	private MainActivity mainActivity;
	/**
	 * Preference keys of the three message-id lists, each stored as a string such as ",3,17".
	 */
	private static final String UNREAD_LIST = "CURRENT_MESSAGE_NOTICE_UNREAD_LIST";
	private static final String READ_LIST = "CURRENT_MESSAGE_NOTICE_READ_LIST";
	private static final String REMOVE_LIST = "CURRENT_MESSAGE_NOTICE_REMOVE_LIST";

	public static AppContext getInstance() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// FrameConfig must be initialised first because its cache path is read below.
		FrameConfig.getInstance().initialize(this).setThemeColor(getResources().getColor(R.color.system_theme_color))
				.setDialogAnimation(R.style.customer_dialog_style);
		// 图片缓存放在FrameConfig的缓存目录，没有SD卡时用UIL默认目录
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		// The image disk cache goes to FrameConfig's path only with external storage mounted and a
		// non-empty path; otherwise the builder keeps its default.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String cachePath = FrameConfig.getInstance().cacheImagePath();
			if (!"".equals(cachePath)) {
				builder.diskCache(new UnlimitedDiskCache(new File(cachePath)));
			}
		}
		imageLoader.init(builder.build());
		// 每次定位都发送省份广播，MainActivity据此匹配省份并计数
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Every location fix sends the province name under "proviceName" through the
				// frame's BroadcastManager; matching it is left to receivers.
				Intent intent = new Intent("com.torraria.jiandong.broadcast.provice");
				intent.putExtra("proviceName", location.getProvince());
				BroadcastManager.getInstance().sendBroadcast(AppContext.this, intent);
			}
		});
	}

	public static DisplayImageOptions getNormalOptions() {
		if (normalOptions == null) {
			// The same load_image drawable stands in while loading, for an empty URI and on
			// failure; images are cached in memory and on disk.
			normalOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_image)
					.showImageForEmptyUri(R.drawable.load_image).showImageOnFail(R.drawable.load_image)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return normalOptions;
	}

	/**
	 * Clears both caches of the shared loader, so every image is fetched again afterwards.
	 */
	public void clearCache() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
	}

	public Map<String, Object> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, Object> userMap) {
		this.userMap = userMap;
	}

	public Map<String, Object> getProvinceMap() {
		return provinceMap;
	}

	public void setProvinceMap(Map<String, Object> provinceMap) {
		this.provinceMap = provinceMap;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * 我的证书右侧删除区域宽度（80dp）
	 */
	public int getSliderViewWidth() {
		// Width in pixels of the 80dp delete area, converted for this device's density.
		return DisplayUtil.dip2px(this, 80);
	}

	public String queryUserName() {
		return ParamUtil.parseString((String) userMap.get("userName"));
	}

	public String queryProviceName() {
		return ParamUtil.parseString((String) userMap.get("proviceName"));
	}

	public String queryPic() {
		return ParamUtil.parseString((String) userMap.get("photo"));
	}

	/**
	 * Read from userMap on every call, so requests made after a new login carry the new token.
	 */
	private String token() {
		return ParamUtil.parseString((String) userMap.get("token"));
	}

	// ---------- 消息状态：未读、已读、已删除三个",id"列表 ----------

	private String list(String key) {
		// Raw stored list, such as ",3,17", for one of the three keys.
		return SharePreferenceUtil.getInstance().getValue(this, key);
	}

	private boolean inList(String key, String id) {
		// Exact match after splitting on commas: ",3,17" splits to "", "3", "17", so "17" is found
		// but "1" is not; an empty id is never a member.
		return !"".equals(id) && Arrays.asList(list(key).split(",")).contains(id);
	}

	private void addList(String key, String id) {
		// Skips empty and already present ids, so each id appears once; starting from ",3", adding
		// 17 stores ",3,17".
		if (!"".equals(id) && !inList(key, id)) {
			SharePreferenceUtil.getInstance().saveValue(this, key, list(key) + "," + id);
		}
	}

	private void dropList(String key, String id) {
		// Rebuilds the list without the id and without empty segments: dropping 3 from ",3,17"
		// stores ",17". The value is written back even when the id was absent.
		String ids = "";
		for (String item : list(key).split(",")) {
			if (!"".equals(item) && !item.equals(id)) {
				ids += "," + item;
			}
		}
		SharePreferenceUtil.getInstance().saveValue(this, key, ids);
	}

	/**
	 * 是否有未读消息
	 */
	public boolean hasUnreadMessage() {
		// Removing commas leaves text only if some id remains, so "" and "," both mean no unread
		// message.
		return !"".equals(list(UNREAD_LIST).replace(",", ""));
	}

	public void addUnReadMessageList(String id) {
		// An id already read or removed is not marked unread again, so a repeated push does not
		// revive it.
		if (!inList(READ_LIST, id) && !inList(REMOVE_LIST, id)) {
			addList(UNREAD_LIST, id);
		}
	}

	public void setMessageRead(String id) {
		// Adds to the read list and drops from unread; no method here trims the read list, so
		// isReadMessage stays true.
		addList(READ_LIST, id);
		dropList(UNREAD_LIST, id);
	}

	public void addRemoveMessageList(String id) {
		// A removed id leaves the unread list but stays in the read list if it was there.
		addList(REMOVE_LIST, id);
		dropList(UNREAD_LIST, id);
	}

	/**
	 * true表示该消息已读过
	 */
	public boolean isReadMessage(String id) {
		return inList(READ_LIST, id);
	}

	public boolean isRemoveMessage(String id) {
		return inList(REMOVE_LIST, id);
	}

	public boolean isAllMessage(String id) {
		// True for any non-empty id; no list is consulted.
		return !"".equals(id);
	}

	// ---------- 用户 ----------

	public TUser checkLogin(Activity activity, String userName, String password) {
		// Needs no token; like the other methods below it returns the vo call's result object
		// unchanged.
		return TUser.checkLogin(userName, password);
	}

	public TUser register(Activity activity, String userName, String password, String telphone, String realName,
			String sex, String email, String birthday, String provinceId) {
		return TUser.register(userName, password, telphone, realName, sex, email, birthday, provinceId);
	}

	public TUser passwordUser(Activity activity, String oldPassword, String newPassword, String confirmPassword) {
		// Calls that act for the logged-in user, such as this one, pass token() ahead of their own
		// arguments.
		return TUser.passwordUser(token(), oldPassword, newPassword, confirmPassword);
	}

	public TUser modifyInfo(Activity activity, String telphone, String realName, String sex, String email,
			String birthday, String provinceId) {
		return TUser.modifyInfo(token(), telphone, realName, sex, email, birthday, provinceId);
	}

	public TUser sendCode(Activity activity, String telphone) {
		return TUser.sendCode(telphone);
	}

	public TUser checkCode(Activity activity, String telphone, String code) {
		return TUser.checkCode(telphone, code);
	}

	public TUser getNewPass(Activity activity, String telphone, String name) {
		return TUser.getNewPass(telphone, name);
	}

	public TUser setClientId(Activity activity) {
		// Registers this device's push client id, taken from PushManager, with the current user.
		return TUser.setClientId(token(), PushManager.getInstance().getClientid(this));
	}

	// ---------- 学历 ----------

	public TEducation queryEducationList(Activity activity) {
		return TEducation.queryEducationList(token());
	}

	public TEducation addEducation(Activity activity, String grade, String profession, String school, String time) {
		return TEducation.addEducation(token(), grade, profession, school, time);
	}

	public TEducation editEducation(Activity activity, String id, String grade, String profession, String school,
			String time) {
		return TEducation.editEducation(token(), id, grade, profession, school, time);
	}

	public TEducation removeEducation(Activity activity, String id) {
		return TEducation.removeEducation(token(), id);
	}

	public TEducation setDefaultEducation(Activity activity, String id) {
		return TEducation.setDefaultEducation(token(), id);
	}

	// ---------- 意见反馈 ----------

	public TAdvice queryAdviceList(Activity activity, int page) {
		return TAdvice.queryAdviceList(token(), page);
	}

	public TAdvice addAdvice(Activity activity, String title, String content) {
		return TAdvice.addAdvice(token(), title, content);
	}

	public TAdvice removeAdvice(Activity activity, String id) {
		return TAdvice.removeAdvice(token(), id);
	}

	// ---------- 资讯、公告 ----------

	public TNews queryNewsClass(Activity activity) {
		return TNews.queryNewsClass();
	}

	public TNews queryNewsList(Activity activity, String classId, int page) {
		return TNews.queryNewsList(classId, page);
	}

	public TNews queryNotice(Activity activity, String time) {
		return TNews.queryNoticeList(time);
	}

	// ---------- 图片、版本 ----------

	public TImage queryImageList(Activity activity) {
		return TImage.queryImageList();
	}

	public TImage uploadUserAvatar(Activity activity, Bitmap bitmap) {
		// The avatar goes up as a Bitmap; certificate images below go up as a list of Files.
		return TImage.uploadUserAvatar(token(), bitmap);
	}

	public TImage uploadMyCertificateImage(Activity activity, List<File> fileList) {
		return TImage.uploadMyCertificateImage(token(), fileList);
	}

	public TVersion queryVersion(Activity activity) {
		return TVersion.queryVersion();
	}

	// ---------- 证书 ----------

	public TCertificate queryCertificateClassList(Activity activity, String id, String keyword) {
		return TCertificate.queryCertificateClassList(token(), id, keyword);
	}

	public TCertificate queryMyCertificateList(Activity activity, int page) {
		return TCertificate.queryMyCertificateList(token(), page);
	}

	public TCertificate queryMyCertificate(Activity activity, String id) {
		return TCertificate.queryMyCertificate(token(), id);
	}

	public TCertificate queryAttentionList(Activity activity, int page) {
		return TCertificate.queryAttentionList(token(), page);
	}

	public TCertificate attentionCertificate(Activity activity, String cId) {
		return TCertificate.attentionCertificate(token(), cId);
	}

	public TCertificate unAttentionCertificate(Activity activity, String cId) {
		return TCertificate.unAttentionCertificate(token(), cId);
	}

	public TCertificate isAttention(Activity activity, String certificateId) {
		return TCertificate.isAttention(token(), certificateId);
	}

	public TCertificate addMyCertificate(Activity activity, String title, String content, String imageIds) {
		return TCertificate.addMyCertificate(token(), title, content, imageIds);
	}

	public TCertificate editMyCertificate(Activity activity, String id, String title, String content,
			String imageIds) {
		return TCertificate.editMyCertificate(token(), id, title, content, imageIds);
	}

	public TCertificate removeImage(Activity activity, String imageId, String certificateId) {
		return TCertificate.removeImage(token(), imageId, certificateId);
	}

	public TCertificate removeCertificate(Activity activity, String certificateId) {
		return TCertificate.removeCertificate(token(), certificateId);
	}

	public TCertificate queryCertificateType(Activity activity) {
		return TCertificate.queryCertificateType(token());
	}

	public TCertificate queryCertificateDataList(Activity activity, String cId, String tId, String pId,
			String keyword, int page) {
		return TCertificate.queryCertificateDataList(token(), cId, tId, pId, keyword, page);
	}

	public TCertificate queryCertificateAreaMap(Activity activity) {
		return TCertificate.queryCertificateAreaMap(token());
	}

	public TCertificate queryCertificateAreaList(Activity activity) {
		return TCertificate.queryCertificateAreaList(token());
	}

	public TCertificate setProvice(Activity activity, String provinceId) {
		return TCertificate.setProvice(token(), provinceId);
	}
}

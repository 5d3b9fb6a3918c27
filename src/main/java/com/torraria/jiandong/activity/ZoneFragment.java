/*
 * Personal center screen: initFragment finds the menu rows, avatar and text views inside the root
 * view and registers this fragment as their click listener. setValue fills in the name, province
 * and avatar from AppContext on lazyLoad and on every onResume. onClick sends each row to its own
 * action: opening a screen, clearing caches, checking the version, confirming logout, or picking
 * and cropping a new avatar photo. Once a cropped image comes back through setAvatar, uploadData
 * sends it on a worker thread, and dataHandler applies the result on the handler's thread.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseFragment;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.config.FrameConfig;
import android.frame.http.ActivityManager;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.view.CircleImageView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.VersionTool;
import com.torraria.jiandong.vo.TImage;

import java.util.List;
import java.util.Map;

//个人中心
public class ZoneFragment extends BaseFragment implements View.OnClickListener{

	private LinearLayout clearCacheLayout; //缓存清理
	private LinearLayout checkVersionLayout;//版本检测
	private LinearLayout logoutLayout;//安全退出
	private LinearLayout resetPasswordLayout;//重置密码
	private LinearLayout helpLayout;//帮助中心
	private LinearLayout aboutLayout;//关于
	private LinearLayout personLayout;//个人信息
	private LinearLayout adviceLayout;//意见反馈
	private LinearLayout myCertificateLayout;//我的证书
	private CircleImageView avatarView;//头像
	private TextView nameView;//用户名
	private TextView infoView;//省份信息
	/**
	 * Root view given to initFragment; every findViewById in initViews and setValue searches
	 * within it, so it must be set before either of them runs.
	 */
	private View currentView;
	private Context context;
	/**
	 * Host activity captured in initFragment; it is the context for starting screens, dialogs,
	 * toasts, photo picking and the avatar upload.
	 */
	private Activity activity;
	
	public ZoneFragment() {
		super(R.layout.fragment_zone);
	}

	@Override
	protected void initFragment(View view) {
		currentView = view;
		context = currentView.getContext();
		activity = getActivity();
		// Views are looked up before listeners are attached, because bindEvents calls
		// setOnClickListener on the fields that initViews fills.
		initViews();
		bindEvents();
	}
	
	@Override
	protected void lazyLoad() {
		// Both lazyLoad and onResume call setValue, so the name, province and avatar are read
		// again from AppContext each time either callback runs.
		setValue();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setValue();
	}
	
	//初始化控件
	private void initViews(){
		clearCacheLayout = (LinearLayout) currentView.findViewById(R.id.zone_clear_cache);
		checkVersionLayout = (LinearLayout) currentView.findViewById(R.id.zone_check_version);
		logoutLayout = (LinearLayout) currentView.findViewById(R.id.zone_logout);
		resetPasswordLayout = (LinearLayout) currentView.findViewById(R.id.zone_reset_password);
		helpLayout = (LinearLayout) currentView.findViewById(R.id.zone_help);
		aboutLayout = (LinearLayout)  currentView.findViewById(R.id.zone_about);
		personLayout = (LinearLayout)  currentView.findViewById(R.id.zone_person);
		adviceLayout = (LinearLayout)  currentView.findViewById(R.id.zone_advice);
		myCertificateLayout = (LinearLayout) currentView.findViewById(R.id.zone_my_certificate);
		avatarView = (CircleImageView) currentView.findViewById(R.id.zone_avatar);
		infoView = (TextView) currentView.findViewById(R.id.zone_info);
	}
	
	//设置值
	private void setValue(){
		AppContext appContext = AppContext.getInstance();
		// nameView is found here rather than in initViews, so it is only assigned once setValue
		// has run; infoView and avatarView must already have been set by initViews.
		nameView = (TextView) currentView.findViewById(R.id.zone_name);
		nameView.setText(appContext.queryUserName());
		infoView.setText(appContext.queryProviceName());
		// The avatar address is the stored picture path appended to the server host prefix; an
		// empty path leaves only the prefix.
		avatarView.setImagePath("http://portal.example/"+appContext.queryPic());
	}
	
	//初始化事件
	private void bindEvents (){
		personLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		resetPasswordLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		adviceLayout.setOnClickListener(this);
		myCertificateLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// Every view bound in bindEvents lands here; an id without a case does nothing.
		switch (view.getId()) {
			case R.id.zone_avatar:
				// Opens the picker with a limit of one photo. The callback keeps the last path in
				// dataList, so an empty list passes the empty string, and hands that path to the
				// crop step.
				CameraUtil.getInstance().doPickPhotoAction(activity, 1,new CameraCallBack() {
					@Override
					public void method(List<String> dataList) {
						String filePath = "";
						for (String data : dataList) {
							filePath = data ;
						}
						CameraUtil.doCropPhoto(activity,filePath);
					}
				});
				break;
			case R.id.zone_my_certificate:
				//进入我的证书信息
				ActivityTool.indent(activity, MyCertificateActivity.class);
				break;
			case R.id.zone_person:
				//进入个人信息
				ActivityTool.indent(activity, PersonActivity.class);
				break;
			case R.id.zone_advice:
				//意见反馈
				ActivityTool.indent(activity, AdviceActivity.class);
				break;
			case R.id.zone_reset_password:
				//进入重置密码页面
				ActivityTool.indent(activity, PasswordActivity.class);
				break;
			case R.id.zone_clear_cache:
				//缓存清理
				FrameConfig.getInstance().clearCache();
				AppContext.getInstance().clearCache();
				break;
			case R.id.zone_help:
				//帮助中心
				ActivityTool.indent(activity, HelpActivity.class);
				break;
			case R.id.zone_check_version:
				//检查更新
				new VersionTool(activity).execute();
				break;
			case R.id.zone_about:
				//关于
				String id = "5";
				String name = "";
				ActivityTool.webViewIndent((Activity)context,name,"http://portal.example/mobile/Newsi/getClassFirst", "id="+id);
				break;
			case R.id.zone_logout:
				//退出
				UIHelper.getInstance().showDialog(activity, "确定要退出登录吗?", new DialogCallBack() {
					@Override
					public void method(View arg0) {
						SharePreferenceUtil.getInstance().saveValue(activity,"userName","");
						SharePreferenceUtil.getInstance().saveValue(activity,"password","");
						ActivityManager.getInstance().finishAllActivity();
						ActivityTool.indent(activity, LoginActivity.class);
					}
				});
				break;
		}
	}
	
	/**
	 * Bitmap handed from setAvatar to the upload thread; it keeps the most recent image until the
	 * next setAvatar call replaces it.
	 */
	private Bitmap bitmap;
	//执行上传头像操作
	public void setAvatar(Drawable drawable){
		BitmapDrawable bd = (BitmapDrawable)  drawable;
		this.bitmap = bd.getBitmap();
		uploadData();
	}
	
	/**
	 * Created with the thread that builds the fragment, so handleMessage runs there and may update
	 * views; only messages with what 0, as sent by uploadData, are handled.
	 */
	private Handler dataHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == 0) {
				TImage currentData = (TImage) msg.obj ;
				// The code is turned into a string first, so a null code becomes "null" and parses
				// to the default 0, which is a failure. For example, 200 shows the success toast,
				// while 401 shows the server's message.
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				String message = ParamUtil.parseString(currentData.getMsg() + "");
				if (code.equals(200)){
					UIHelper.getInstance().showToast(activity, "上传成功");
					// On success the returned filePath replaces the user map's photo entry, and
					// the avatar is reloaded through queryPic, the same way setValue does it.
					String filePath = ParamUtil.parseString((String) currentData.getMap().get("filePath"));
					AppContext appContext = AppContext.getInstance();
					Map<String,Object> userMap = appContext.getUserMap();
					userMap.put("photo",filePath);
					appContext.setUserMap(userMap);
					avatarView.setImagePath("http://portal.example/"+appContext.queryPic());
				}else{
					UIHelper.getInstance().showToast(activity, message);
				}
			}
		}
	};
	
	/**
	 * Starts a new thread on each call so the blocking upload stays off the main thread; the
	 * TImage result is posted to dataHandler as message 0.
	 */
	public void uploadData(){
		new Thread(){
			public void run(){
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadUserAvatar(activity,bitmap);
				dataHandler.sendMessage(dataHandler.obtainMessage(0,currentData));
			}
		}.start();
	}
}

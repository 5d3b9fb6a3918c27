/*
 * Runs the four-tab main screen: a ViewPager of home, news, follow and zone fragments is kept in
 * step with a bottom tab bar and a title bar, and the title bar differs between the home tab and
 * the others. onCreate wires the views and registers the activity with AppContext. It then starts
 * push, the version check and client-id registration, and finally starts location updates whose
 * province broadcasts can set the current province once. A province, whether located or picked in
 * ProvinceActivity, is saved in shared preferences and sent through SetProviceTask.
 * sendNotification turns a JSON message into a system notification that opens
 * MessageDetailActivity, and message broadcasts keep the unread icon current.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.frame.adapter.ListFragmentPagerAdapter;
import android.frame.base.BaseFragmentActivity;
import android.frame.broadcast.BroadcastCallBack;
import android.frame.broadcast.BroadcastManager;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.UIHelper;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.SetProviceTask;
import com.torraria.jiandong.tool.VersionTool;
import com.torraria.jiandong.vo.TUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Static reference to the current instance, set in onCreate and used as the context by the
	 * broadcast callbacks, tasks and click handlers.
	 */
	private static Activity activity;
	
	private LinearLayout titleLinearLayout;
	private RelativeLayout titleRelativeLayout;
	
	private TextView titleView, addressBtn; 
	private ImageView messageBtn;
	private LinearLayout searchBtn;
	
	private ViewPager mViewPager;
    /**
     * Page order here gives the indices 0 to 3 that titleArray, imagebuttons and textviews all
     * share.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private ListFragmentPagerAdapter mPagerAdapter;
    public ZoneFragment zoneFragment;
    
    public FragmentManager fragmentManager;
    
    private ImageView[] imagebuttons;
	private TextView[] textviews;
	/**
	 * index is the tab being selected and currentTabIndex the one shown last, so setChecked can
	 * clear the old tab before marking the new one.
	 */
	private int index, currentTabIndex;
	
	private LocationClient mLocationClient;
	/**
	 * Stays true until a located province has been applied or more than three province broadcasts
	 * have arrived; after that, location no longer changes the province.
	 */
	private boolean isLocation = true;
	private int locationCount = 0;
	
	private String[] titleArray = new String[]{"首页", "资讯", "关注", "我的"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		initViews();
		
		AppContext.getInstance().setMainActivity(this);
		PushManager.getInstance().initialize(getApplicationContext());
		setClientIdMethod();
		new VersionTool(activity).execute();
		setProvince();
		// Handles location results: a province name that maps to an id sets the current province
		// once, and the client is stopped after a match or after enough attempts.
		BroadcastManager.getInstance().registerReceiver(activity, "com.torraria.jiandong.broadcast.provice", new BroadcastCallBack() {
			public void method(Context context, Intent intent) {
				String proviceName = ParamUtil.parseString(intent.getStringExtra("proviceName"));
				// The check only needs "省" somewhere in the name, and then the last character is
				// dropped, e.g. "广东省" becomes "广东", which is the key looked up in the province
				// map.
				if(!proviceName.equals("") && proviceName.lastIndexOf("省") != -1) {
					proviceName = proviceName.substring(0, proviceName.length() - 1);
					Map<String, Object> proviceMap = AppContext.getInstance().getProvinceMap();
					String proviceId = ParamUtil.parseString((String)proviceMap.get(proviceName));
					// An empty id means the name has no map entry; isLocation lets only the first
					// match call setProvice, and stopping the client ends further requests.
					if(!proviceId.equals("") && isLocation) {
						setProvice(proviceId, proviceName);
						isLocation = false;
						if(mLocationClient != null) {
							mLocationClient.stop();
						}
					}
				}
				
				// Every broadcast counts, matched or not, so on the fourth one (4 > 3) automatic
				// setting is switched off and location stops.
				locationCount++;
				if(locationCount > 3) {
					isLocation = false;
					if(mLocationClient != null) {
						mLocationClient.stop();
					}	
				}
			}
		});
		
		BroadcastManager.getInstance().registerReceiver(activity, "com.torraria.jiandong.broadcast.message", new BroadcastCallBack() {
			public void method(Context context, Intent intent) {
				setMessage();
			}
		});
		
		// The client belongs to the Application object; initLocation must run before start so the
		// options take effect.
		mLocationClient = ((AppContext) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();
		// Sets the unread icon once at start; later changes arrive through the message broadcast
		// registered above.
		setMessage();
	}
	
	/**
	 * The message icon follows AppContext.hasUnreadMessage(). This runs again on every message
	 * broadcast.
	 */
	private void setMessage() {
		boolean noticeFlag = AppContext.getInstance().hasUnreadMessage();
		if(noticeFlag) {
			messageBtn.setImageResource(R.drawable.icon_message_current);
		} else {
			messageBtn.setImageResource(R.drawable.icon_message_normal);
		}
	}
	
	private void setProvince() {
		String provinceName = SharePreferenceUtil.getInstance().getValue(activity, "CURRENT_PROVINCE_NAME");
		// With no saved province the button shows the placeholder "选择".
		if(provinceName.equals("")) {
			provinceName = "选择";
		}
		addressBtn.setText(provinceName);
	}
	
	@Override
	protected void initViews() {
		titleLinearLayout = (LinearLayout) findViewById(R.id.system_title_linear_layout);
		titleRelativeLayout = (RelativeLayout) findViewById(R.id.system_title_relative_layout);
		messageBtn = (ImageView) findViewById(R.id.zone_message);
		addressBtn = (TextView) findViewById(R.id.index_address_btn);
		titleView = (TextView) findViewById(R.id.system_text_title);
		searchBtn = (LinearLayout) findViewById(R.id.index_search_layout);
		
		addressBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);

		zoneFragment = new ZoneFragment();
		
		fragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager)findViewById(R.id.fragment_container);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        
        mFragments.add(new IndexFragment());
        mFragments.add(new NewsFragment());
        mFragments.add(new FollowFragment());
        mFragments.add(zoneFragment);
        
        mPagerAdapter = new ListFragmentPagerAdapter(fragmentManager, mFragments);
        
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        
        imagebuttons = new ImageView[4];
		imagebuttons[0] = (ImageView) findViewById(R.id.tab_home_image);
		imagebuttons[1] = (ImageView) findViewById(R.id.tab_news_image);
		imagebuttons[2] = (ImageView) findViewById(R.id.tab_follow_image);
		imagebuttons[3] = (ImageView) findViewById(R.id.tab_zone_image);
		
		textviews = new TextView[4];
        textviews[0] = (TextView) findViewById(R.id.tab_home_text);
        textviews[1] = (TextView) findViewById(R.id.tab_news_text);
        textviews[2] = (TextView) findViewById(R.id.tab_follow_text);
        textviews[3] = (TextView) findViewById(R.id.tab_zone_text);
        
        // Tab 0 starts highlighted, which matches index and currentTabIndex both starting at 0.
        imagebuttons[0].setSelected(true);
		textviews[0].setTextColor(0xFF0C88EA);
	}
	
	/**
	 * Maps a tapped tab view to its page index. An unknown id leaves index unchanged, so
	 * setChecked just re-applies the current tab.
	 */
	public void onTabClickMethod(View view) {
		switch (view.getId()) {
		case R.id.tab_home:
			index = 0;
			break;
		case R.id.tab_news:
			index = 1;
			break;
		case R.id.tab_follow:
			index = 2;
			break;
		case R.id.tab_zone:
			index = 3;	
			break;
		default:
			break;
		}
		setChecked();
	}
    
	/**
	 * Swipes go through the same setChecked as taps, so the tab bar and title follow the pager
	 * either way.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			index = position;
			setChecked();
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageScrollStateChanged(int state) {}
	};
	
	public void setChecked() {
		// The old tab is cleared before the new one is set; when both indices are equal, the
		// second call selects it again, so the result is still correct.
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(0xFF414141);
		textviews[index].setTextColor(0xFF0C88EA);
		// The home tab shows the title bar with address and search; every other tab shows the
		// plain bar with its name from titleArray.
		if(index == 0) {
			titleLinearLayout.setVisibility(View.VISIBLE);
			titleRelativeLayout.setVisibility(View.GONE);
		} else {
			titleLinearLayout.setVisibility(View.GONE);
			titleRelativeLayout.setVisibility(View.VISIBLE);
		}
		titleView.setText(titleArray[index]);
		mViewPager.setCurrentItem(index);
		// Updated last so the next call knows which tab to clear.
		currentTabIndex = index;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void bindEvents() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The take-photo request delivers the captured photo, which is passed on to cropping. The
		// crop request delivers the cropped image, which becomes the zone tab avatar.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				System.out.println(filePath);
				CameraUtil.doCropPhoto(this, filePath);
				break;
			case CameraUtil.CAMERA_REQUEST_CUT:
				Drawable drawable = CameraUtil.returnCropPhoto(data);
				zoneFragment.setAvatar(drawable);
				break;
			}
		}
		
		// A result code of 8 with data carries the picked province in the extras "id" and "name",
		// which go through setProvice just like a located province.
		if(resultCode == 8) {
			if(data != null){
				Bundle bundle = data.getExtras();
				String proviceId = bundle.getString("id");
				String proviceName = bundle.getString("name");
				setProvice(proviceId, proviceName);
			}	
		}
	}
	
	@Override
	protected void onStop() {
		// Location updates stop whenever the activity leaves the foreground.
		if(mLocationClient != null) {
			mLocationClient.stop();
		}	
		super.onStop();
	}
	
	/**
	 * 初始化百度定位SDK的地理位置信息相关参数
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);//设置定位模式：仅设备
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		// The interval is in milliseconds, so a fix is requested about once a second until the
		// province handler or onStop stops the client.
		int span = 1000;
		option.setScanSpan(span);//设置发起定位请求的间隔
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_address_btn:
			// Opens the province picker with request code 8; the choice comes back through
			// onActivityResult.
			Intent mIntent =new Intent();
			mIntent.setClass(activity, ProvinceActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("actionActivity", "setProvince");
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 8);
			break;
		case R.id.index_search_layout:
			// The search area opens CertificateActivity with id "0" and name "全部".
			Intent intent = new Intent(activity, CertificateActivity.class);
			intent.putExtra("id", "0");
			intent.putExtra("name", "全部");
			activity.startActivity(intent);
			break;
		case R.id.zone_message:
			ActivityTool.indent(activity, MessageActivity.class);
			break;
		}
	}
	
	/**
	 * Saving CURRENT_PROVINCE_NAME is what lets setProvince show this name on the next start.
	 */
	public void setProvice(String proviceId, String proviceName) {
		UIHelper.getInstance().showToast(activity, "当前位置: "+proviceName);
		addressBtn.setText(proviceName);
		SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_ID", proviceId);
		SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_NAME", proviceName);
		new SetProviceTask(activity).execute(proviceId,proviceName);
	}
	
	/**
	 * A stored "true" skips sending the push client id again. SetClientId writes it only when the
	 * response code is 200, so a failed send is tried again on the next start.
	 */
	public void setClientIdMethod() {
		String clientId = SharePreferenceUtil.getInstance().getValue(activity, "CURRENT_CLIENT_ID");
		if(!clientId.equals("true")) {
			new SetClientId().execute();
		}
	}
	
	public void sendNotification(String message) {
		try{   
			// Any exception in this block is caught and dropped, so a message that cannot be
			// parsed produces no notification.
			JSONObject payload = JSONObject.parseObject(message);
			if(payload != null) {
				String id = ParamUtil.parseString(payload.getString("id"));
				String title = ParamUtil.parseString(payload.getString("title"));
				// Appending "000" multiplies the numeric value by 1000, e.g. addtime 1500000000
				// becomes "1500000000000" before parseDateTime formats it.
				String time = ParamUtil.parseDateTime(ParamUtil.parseString(payload.getString("addtime")+"000"));
				String content = ParamUtil.parseString(payload.getString("content"));
				// The id is recorded as unread and the broadcast then makes setMessage switch the
				// icon.
				AppContext.getInstance().addUnReadMessageList(id);
				Intent intent = new Intent("com.torraria.jiandong.broadcast.message");
				BroadcastManager.getInstance().sendBroadcast(getApplicationContext(), intent);
				NotificationManager  mNotificationManager =  (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);  
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);  
				// DEFAULT_ALL enables all default sound, vibration and lights. Ongoing stops
				// it being swiped away, while auto-cancel still removes it on tap.
				mBuilder.setContentTitle(title).setContentText(time).setTicker(content).setAutoCancel(true).setOngoing(true).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ic_launcher);   
				//点击通知后启动消息详情Activity
				Intent noticeIntent = new Intent(activity, MessageDetailActivity.class);
				noticeIntent.putExtra("id", id);
				noticeIntent.putExtra("title", title);
				noticeIntent.putExtra("addTime", time);
				noticeIntent.putExtra("content", content);
				// A non-numeric id becomes 0. num is both the notification id and the
				// PendingIntent request code, so each numeric id gets its own notification and a
				// repeated id replaces the earlier one; FLAG_CANCEL_CURRENT makes the new extras
				// win.
				int num = ParamUtil.parseInteger(id, 0);
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, num, noticeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				Notification notification = mBuilder.build();
				mNotificationManager.notify(num, notification);
			}
	    } catch(Exception e) {}		
	}
	
	class SetClientId extends AsyncTask<String, Void, TUser> {
		@Override
		protected TUser doInBackground(String... params) {
			return AppContext.getInstance().setClientId(activity);
		}
		@Override
		protected void onPostExecute(TUser result) {
			// The code is read through its string form with a default of 0, and only 200 counts as
			// success.
			Integer code = ParamUtil.parseInteger(""+result.getCode(), 0);
			if(code.equals(200)) {
				SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_CLIENT_ID", "true");
			}
		}
	}
	
}

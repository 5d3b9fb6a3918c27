/*
 * Runs the same page-and-share flow as the other web view activity, but its WebView sits inside a
 * ProgressWebView wrapper that calls back through a LoadListener. onCreate reads the url, title,
 * params and imageUrl extras into fields, sets up the inner WebView and POSTs params to url. The
 * listener loads URLs the wrapper reports with a GET, and repeats the original POST when its
 * message is tapped. The share button opens a dialog whose rows route through onClick to the
 * SHARE_MEDIA overload of shareMethod, and umShareListener reports the outcome as a toast.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.frame.config.FrameConfig;
import android.frame.util.ParamUtil;
import android.frame.view.ProgressWebView;
import android.frame.widget.CustomDialog;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.apache.http.util.EncodingUtils;

public class WebViewActivity1 extends Activity implements View.OnClickListener{
	
	private Activity activity;
	
	WebView mWebView;
	ProgressWebView mWebViewWithProgress;
	String params;
	String url;
	ImageView backBtn;
	ImageView shareBtn;
	TextView titleTv;
	CustomDialog customDialog;
	String titleName;
	String imageUrl;
	
	private File cache;
	
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { 
			SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, 
			SHARE_MEDIA.QQ, 
			SHARE_MEDIA.QZONE
	};
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_webview);
		activity = this;
		
		Intent intent = getIntent();
		url = ParamUtil.parseString(intent.getStringExtra("url"));
		titleName = ParamUtil.parseString(intent.getStringExtra("title"));
		// params is both the POST body and, after "?", the query string of the shared link.
		params =  ParamUtil.parseString(intent.getStringExtra("params"));
		imageUrl = ParamUtil.parseString(intent.getStringExtra("imageUrl"));
		
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		titleTv=(TextView)findViewById(R.id.system_text_title);
		shareBtn=(ImageView) findViewById(R.id.system_share_btn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// An image cache File is created only when the framework reports a non-empty cache path.
		String cachePath = FrameConfig.getInstance().cacheImagePath();
		if(!cachePath.equals("")){
			cache = new File(cachePath);
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image actually attached is read from the imageUrl field once a platform is
				// chosen.
				shareMethod(imageUrl);
			}
		});
		
		mWebViewWithProgress = (ProgressWebView) findViewById(R.id.webview_ui);
		// Settings and loads go to the inner WebView returned by the wrapper, not to the wrapper
		// view itself.
		mWebView = mWebViewWithProgress.getWebView();
				
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// Pinch zoom stays on with its buttons hidden; wide viewport and overview mode fit the
		// page width to the screen.
		mWebView.getSettings().setBuiltInZoomControls(true);//显示放大缩小 controler
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The first load is a POST with params as bytes for its body.
		mWebView.postUrl(url, EncodingUtils.getBytes(params, "base64"));
		
		
		mWebViewWithProgress.setOnLoadListener(new ProgressWebView.LoadListener() {
			@Override
			public void onLoad(WebView webView, String url) { 
				// Here url is the callback's parameter, which shadows the field, so the page the
				// wrapper reports is loaded with a plain GET.
				mWebView.loadUrl(url); 
				
			}

			@Override
			public void onClickMessage(WebView messageView) {
				// No parameter shadows url here, so this repeats the first request: the field url
				// with the same POST body.
				mWebView.postUrl(url, EncodingUtils.getBytes(params, "base64"));
			}
        });
		
	}
	
	
	 //监听Back键按下事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity instead of stepping back through page history; other
        // keys return false without calling super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();//退出当前的Activity即可实现
            return true;
        }
        return false;
    }
	
	private void shareMethod(String imageUrl) {
		 
		// The dialog is kept in customDialog so the close button and the chosen platform can
		// dismiss it.
		customDialog = UIHelper.getInstance().showDialog(activity, R.layout.dialog_share_layout);
		customDialog.setCanceledOnTouchOutside(true);//触摸空白的地方可以关闭dialog
		customDialog.setCancelable(true);//点击back可以关闭dialog
		Window window = customDialog.getCurrentWindow();
		LinearLayout wechatLayout = (LinearLayout)window.findViewById(R.id.share_layout_wechat);
		LinearLayout wxcircleLayout=(LinearLayout)window.findViewById(R.id.share_layout_wxcircle);
		LinearLayout qqLayout=(LinearLayout)window.findViewById(R.id.share_layout_qq);
		LinearLayout qzoneLayout=(LinearLayout)window.findViewById(R.id.share_layout_qzone);
		TextView closeBtn = (TextView)window.findViewById(R.id.share_btn_close);
		
		
		// All five views share this activity as their listener; onClick tells them apart by view
		// id.
		wechatLayout.setOnClickListener(this);
		wxcircleLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	    
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.share_layout_wechat://微信好友
			shareMethod(SHARE_MEDIA.WEIXIN);
			break;
		
		case R.id.share_layout_wxcircle://微信朋友圈
			shareMethod(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
			
		case R.id.share_layout_qq://qq好友
			shareMethod(SHARE_MEDIA.QQ);
			break;
			
		case R.id.share_layout_qzone://qq空间
			shareMethod(SHARE_MEDIA.QZONE);
			break;

		case R.id.share_btn_close://取消
			if(customDialog!=null){
				customDialog.dismiss();
			}
			break;	

		default:
			break;
		}
		
	}
	
	private void shareMethod(SHARE_MEDIA shareMedia) {
		
		// The dialog is closed before the share begins.
		if(customDialog!=null){
			customDialog.dismiss();
		}
		
		ShareAction shareAction = new ShareAction(this)
			.setPlatform(shareMedia)
			.setCallback(umShareListener)
			.withText(titleName)
			.withTitle(titleName)
			.withTargetUrl(url+"?"+params);
		
	    // An image is attached only when a non-empty image URL was passed in.
	    if(!imageUrl.equals("")){
	    	UMImage image = new UMImage(this, imageUrl);
			shareAction.withMedia(image);
	    }
		
	    shareAction.share();
		
	}
	
	/**
	 * Each callback shows a toast that starts with the platform's string form and reports success,
	 * failure or cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {  
		
		@Override
		public void onResult(SHARE_MEDIA platform) {
			UIHelper.getInstance().showToast(activity, platform + "分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			UIHelper.getInstance().showToast(activity, platform + "分享失败啦");
			 
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			UIHelper.getInstance().showToast(activity, platform + "分享取消了");
		}
		
	};
}

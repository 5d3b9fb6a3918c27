/*
 * Verifies a phone number with an SMS code before passing it on. The send button checks for an
 * 11-character number, starts a 60-second countdown and requests a code on a worker thread. The
 * submit button checks both fields and sends `checkCode` on a worker thread. Both threads post
 * their result to `dataHandler` on the main thread: what 0 carries the check result and what 1
 * carries the send result. On a successful check, the `actionActivity` extra chooses the next
 * step: "modifyPhone" returns the phone with result code 12, and any other value opens
 * `RegisterActivity` with the phone.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机
 *
 */
@SuppressLint("ResourceAsColor")
public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private Activity activity;
	private EditText phoneView;
	private EditText phoneCodeView;
	private TextView phoneBtn;
	private Button saveBtn;
	private String phoneText;
	private String phoneCodeText;
	/**
	 * "modifyPhone" returns the verified number to the caller; any other value, including an empty
	 * one, continues to registration.
	 */
	private String actionActivity;
	/**
	 * Shared by both flows: `save` and `queryVerifyCode` clear it. It is set again when a handler
	 * message arrives, and the countdown's `onFinish` also sets it.
	 */
	private boolean isOpt=true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		activity = this;
		context = this;
		
		Intent intent=getIntent();
		actionActivity=ParamUtil.parseString(intent.getStringExtra("actionActivity"));
		
		initViews();
		bindEvents();
	}
	
	@Override
	public void initViews() {
		phoneView = (EditText) findViewById(R.id.check_phone_text_phone);
		phoneCodeView = (EditText) findViewById(R.id.check_phone_text_code);
		phoneBtn = (TextView) findViewById(R.id.check_phone_send_btn);
		saveBtn = (Button) findViewById(R.id.check_phone_save_btn);
	}

	@Override
	public void bindEvents() {
		saveBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_phone_send_btn:
			queryVerifyCode();
			break;
		case R.id.check_phone_save_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}

	private void saveMethod(){		
		ActivityTool.hideInputControlView(this, phoneView);
		ActivityTool.hideInputControlView(this, phoneCodeView);
		phoneText = ParamUtil.parseString(phoneView.getText().toString());
		phoneCodeText = ParamUtil.parseString(phoneCodeView.getText().toString());
		boolean saveFlag = true;
		// Only the length is checked. For example, a 10-character entry is rejected, while any 11
		// characters pass.
		if ("".equals(phoneText)|| phoneText.length()!=11) {
			phoneView.setError("请输入11位手机号");
			saveFlag = false;
		} else {
			phoneView.setError(null);
		}
		// Both fields are validated before deciding, so each invalid field shows its error in the
		// same tap.
		if ("".equals(phoneCodeText)) {
			phoneCodeView.setError("请输入验证码");
			saveFlag = false;
		} else {
			phoneCodeView.setError(null);
		}
		if (saveFlag) {
			// The in-flight guard is checked inside `save`, not here, so validation still runs
			// while a request is pending.
			save();
		}
	}
	
	/**
	 * 异步操作线程通讯
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of `checkCode`, posted by the thread in `save`. The label and guard are
			// restored before the reply is inspected, so a failed check lets the user retry.
			case 0:
				saveBtn.setText("提交");
				isOpt=true;
				TUser returnObj = (TUser) msg.obj;				
				String msgText = ParamUtil.parseString(returnObj.getMsg());
				Integer code = ParamUtil.parseInteger(returnObj.getCode()+"", 0);
				if (code.equals(200)) {
					if(actionActivity.equals("modifyPhone")){
						Intent mIntent=new Intent(context, ModifyInfoActivity.class);
						mIntent.putExtra("phone", phoneText);
						((Activity)context).setResult(12, mIntent);
					}else{
						Map<String,String> paramMap=new HashMap<String,String>();
						paramMap.put("phone", phoneText);
						ActivityTool.indent(activity, RegisterActivity.class, paramMap);
					}
					// Reached on either success branch, so this screen always closes after a
					// verified code.
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msgText);
				}
				break;
			case 1:
				//获取验证码
				TUser sendResult = (TUser) msg.obj;
				String sendMsgText = ParamUtil.parseString(sendResult.getMsg());
				Integer sendCode = ParamUtil.parseInteger(sendResult.getCode()+"", 0);
				if (sendCode.equals(200)) {
					UIHelper.getInstance().showToast(activity, "获取成功");
				} else {
					UIHelper.getInstance().showToast(activity, sendMsgText);
				}
				// Reopening the guard here allows submitting while the countdown keeps `phoneBtn`
				// itself disabled.
				isOpt=true;
				break;
			default:
				break;
			}
		};
	};
	
	public void save() {
		if(isOpt){
			isOpt=false;
			saveBtn.setText("提交中");
			new Thread() {
				public void run() {
					TUser returnObj = AppContext.getInstance().checkCode(activity, phoneText, phoneCodeText);
					// The worker thread never touches views; `obtainMessage(0, obj)` hands the
					// result to the main-thread handler.
					dataHandler.sendMessage(dataHandler.obtainMessage(0,returnObj));
				}
			}.start();
		}
	}
	
	public void queryVerifyCode(){
		if(isOpt){
			ActivityTool.hideInputControlView(this, phoneView);
			phoneText = ParamUtil.parseString(phoneView.getText().toString());
			boolean saveFlag = true;
			if ("".equals(phoneText)|| phoneText.length()!=11) {
				phoneView.setError("请输入11位手机号");
				saveFlag = false;
			} else {
				phoneView.setError(null);
			}
			if (saveFlag) {
				// The guard is closed and the countdown started before the request is sent, so the
				// 60-second wait applies even if sending fails.
				isOpt=false;
				timerMethod();
				new Thread() {
					@Override
					public void run() {
						TUser returnObj = AppContext.getInstance().sendCode(activity, phoneText);
						dataHandler.sendMessage(dataHandler.obtainMessage(1,returnObj));
					}
				}.start();
			}
		}
	}
	
	public void goBackMethod(View view){
		this.finish();
	}
	
	private void timerMethod(){
		// Runs for 60000 ms with a tick every 1000 ms. The label shows the whole seconds left by
		// integer division; for example, 59400 ms shows 59.
		new CountDownTimer(60000, 1000) {				
			@SuppressWarnings("deprecation")
			public void onTick(long millisUntilFinished) {	
				Spanned text = Html.fromHtml("<font color=\"#ff0000\">"+millisUntilFinished / 1000+" </font>秒后重新获取");
				phoneBtn.setText(text);
				phoneBtn.setEnabled(false);
				phoneBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.system_gray_btn));
			}
			public void onFinish() {
				// Reopens the guard and restores the send button once the countdown ends.
				isOpt=true;
				phoneBtn.setText("获取验证码");
				phoneBtn.setEnabled(true);
				phoneBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.system_btn));
			}
		}.start();
	}
}

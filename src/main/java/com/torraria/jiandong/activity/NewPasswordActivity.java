/*
 * Asks the server to reset the password for an account and phone number. saveMethod reads both
 * fields and checks only that the phone has 11 characters. save then starts a worker thread that
 * calls getNewPass. dataHandler receives the result on the main thread, shows the server's message
 * and closes the screen on code 200. isOpt stops a second submission from starting while one is
 * pending.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TUser;

/**
 * 
* @ClassName: NewPasswordActivity 
* @Description: 重置密码
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener{
	//页面基本控件
	private EditText accountView;//登录账户
	private EditText phoneView;//验证的手机号
	private Button saveBtn;//提交按钮
	
	//页面基本数据
	private String accountText;
	private String phoneText;

	private Activity activity;
	private Context context;
	
	/**
	 * False from the moment a request starts until dataHandler receives its reply.
	 */
	private boolean isOpt=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
		activity=this;
		context=this;
		initViews();
		bindEvents();
	}

	/**
	 * 控件初始化
	 */
	@Override
	public void initViews() {
		accountView=(EditText) findViewById(R.id.new_password_text_account);
		phoneView=(EditText) findViewById(R.id.new_password_text_phone);
		saveBtn=(Button) findViewById(R.id.new_password_save_btn);
	}
	/**
	 * 控件绑定事件
	 */
	@Override
	public void bindEvents() {
		saveBtn.setOnClickListener(this);
	}
	private void saveMethod(){
		ActivityTool.hideInputControlView(this, phoneView);
		ActivityTool.hideInputControlView(this, accountView);
		boolean saveFlag=true;//是否提交数据
	    //得到控件中的输入值
		accountText=ParamUtil.parseString(accountView.getText().toString());
		phoneText=ParamUtil.parseString(phoneView.getText().toString());
		//验证输入数据是否为空或者正确
		if("".equals(phoneText)||phoneText.length()!=11){
			saveFlag=false;
			phoneView.setError("请输入11位手机号");
		}else{
			phoneView.setError(null);
		}
		if(saveFlag){
			save();
		}
	}
	/**
	 * 提交重置密码请求
	 */
	public void save(){
		if(isOpt){//是否可以向后台发起数据请求
			isOpt=false;
			saveBtn.setText("提交中");
			//重新开启线程
			new Thread(){
				@Override
				public void run() {
					AppContext appContext=AppContext.getInstance();
					// Both strings were set by saveMethod just before save was called, so the
					// thread sends the values that were validated there.
					TUser currentData=appContext.getNewPass(activity, phoneText,accountText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}
	/**
	 * 验证信息提示处理
	 */
	Handler dataHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	// The label and flag are restored before the result is read, so the user can
            	// submit again after any failure. The toast is shown whatever the code.
            	saveBtn.setText("提交");
            	isOpt=true;
				TUser nowTUser=(TUser) msg.obj;
				String msgInfo=ParamUtil.parseString(nowTUser.getMsg());//得到返回提示信息
				UIHelper.getInstance().showToast(activity,msgInfo);//提示用户可能出现的问题
				Integer code=ParamUtil.parseInteger(""+nowTUser.getCode(),0);
				if(code.equals(200)){//提交成功,关闭当前页面
					finish();
				}
                break;
            default:
                break;
            }
        }
	};
	/**
	 * Takes a View so that it matches the signature Android requires for click handlers declared
	 * in layout XML.
	 */
	public void goBackMethod(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_password_save_btn:
			saveMethod();
			break;

		default:
			break;
		}
	}
}

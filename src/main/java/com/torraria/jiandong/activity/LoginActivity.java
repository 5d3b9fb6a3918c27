/*
 * Login screen that fills its fields from saved preferences, checks the input and runs LoginTask
 * in the background. On success the user map goes into AppContext and the credentials and province
 * are saved. The user then moves to MainActivity: at once, or, when opened with an "activity"
 * extra, only after ProvinceTask has loaded the province map. isLogin keeps a second login from
 * starting while one is running.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;
import com.torraria.jiandong.vo.TUser;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private Activity activity;
	private TextView newPasswordBtn;
	private TextView registerBtn;
	private Button loginBtn;
	private EditText userNameView;
	private EditText passwordView;
	private String userNameText;
	private String passwordText;
	/**
	 * True while no login request is running; LoginTask clears it before the request and sets it
	 * back after handling the reply, so taps in between are ignored.
	 */
	private boolean isLogin = true;
	/**
	 * Empty unless the caller passed an "activity" extra, such as "load" from the splash screens.
	 */
	private String fromActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.activity = this;
		this.context = this;
		this.initViews(); //初始化视图
		this.bindEvents();//绑定监听器
		fromActivity = ParamUtil.parseString(this.getIntent().getStringExtra("activity"));
		// A caller-supplied marker hides the back button; the splash screens that pass it finish
		// themselves right after starting this screen.
		if(!fromActivity.equals("")){
			findViewById(R.id.system_btn_back).setVisibility(View.GONE);
		}
		// The fields are pre-filled with the credentials saved after the last successful login.
		String tmpUserName = SharePreferenceUtil.getInstance().getValue(activity, "userName");
		String tmpPassword = SharePreferenceUtil.getInstance().getValue(activity, "password");
		userNameView.setText(tmpUserName);
		passwordView.setText(tmpPassword);
	}

	@Override
	public void initViews() {
		newPasswordBtn = (TextView)findViewById(R.id.login_btn_new_password);
		loginBtn = (Button)findViewById(R.id.login_btn_login);
		registerBtn = (TextView)findViewById(R.id.login_btn_register);
		userNameView = (EditText)findViewById(R.id.login_text_user_name);
		passwordView = (EditText)findViewById(R.id.login_text_password);
	}

	@Override
	public void bindEvents() {
		newPasswordBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.login_btn_new_password:
			ActivityTool.indent(activity,NewPasswordActivity.class);
			break;
		case R.id.login_btn_login:
			this.loginMethod();
			break;
		case R.id.login_btn_register:
			ActivityTool.indent(activity,CheckPhoneActivity.class);
			break;
		default:
			break;
	    }
	}
	
	private void loginMethod() {
		ActivityTool.hideInputControlView(LoginActivity.this, userNameView);
		ActivityTool.hideInputControlView(LoginActivity.this, passwordView);
		userNameText = ParamUtil.parseString(userNameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());
		boolean saveFlag = true;
		// Both fields are checked before anything returns, so an empty name and an empty password
		// show their errors together.
		if ("".equals(userNameText)) {
			userNameView.setError("请输入用户名");
			saveFlag = false;
		} else {
			userNameView.setError(null);
		}

		if ("".equals(passwordText)) {
			passwordView.setError("请输入密码");
			saveFlag = false;
		} else {
			passwordView.setError(null);
		}
		// With isLogin false a request is already running, so a repeated tap starts nothing.
		if (saveFlag && isLogin)
			new LoginTask().execute();

	}
	

	class LoginTask extends AsyncTask<Void, Void, TUser> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLogin = false;
			loginBtn.setText("登录中");
		}
		@Override
		protected TUser doInBackground(Void... params) {
			return AppContext.getInstance().checkLogin(activity,userNameText,passwordText);
		}
		@Override
		protected void onPostExecute(TUser login) {
			Integer code = ParamUtil.parseInteger(login.getCode()+"", 0);
			String msg = ParamUtil.parseString(login.getMsg());
			if(code.equals(200)){
			    AppContext appContext = AppContext.getInstance();
			    Map<String, Object> map = login.getMap();
			    appContext.setUserMap(map);
			    // Credentials are stored only after a 200 reply, and onCreate pre-fills them next
			    // time.
			    SharePreferenceUtil.getInstance().saveValue(activity, "userName", userNameText);
			    SharePreferenceUtil.getInstance().saveValue(activity, "password", passwordText);
			    
			    // The user map is read under the keys "provice" and "proviceName"; a value there
			    // that is not a String makes the cast throw.
			    String provinceId = ParamUtil.parseString((String) map.get("provice"));
			    String provinceName = ParamUtil.parseString((String) map.get("proviceName"));
			    SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_ID", provinceId);
			    SharePreferenceUtil.getInstance().saveValue(activity, "CURRENT_PROVINCE_NAME", provinceName);
			    
			    // Callers that pass the marker get the province map loaded before MainActivity, so
			    // this screen stays open until ProvinceTask finishes.
			    if(!fromActivity.equals("")){
			    	loginBtn.setText("正在初始化数据...");
			    	new ProvinceTask().execute();
			    }else{
			    	loginBtn.setText("登录");
			    	ActivityTool.indent(activity,MainActivity.class);
			    	finish();
			    }
			  
			}else{
				if(msg.equals("")){
					msg = "登录失败";
				}
				UIHelper.getInstance().showToast(activity, msg);
				loginBtn.setText("登录");
			}
			// Reset in both branches so the button works again; when ProvinceTask was started it
			// is still running at this point.
			isLogin = true;
			
		}
	}
	
	
	/**
	 * 返回
	 * @param view
	 */
	public void goBackMethod(View view)
	{
		this.finish();
		
	}
	
	

/**
 * 异步初始化省市缓存MAP
 *
 */
	class ProvinceTask extends AsyncTask<Void, Void, TCertificate> {

	@Override
	protected TCertificate doInBackground(Void... params) {
		return AppContext.getInstance().queryCertificateAreaMap(activity);
	}

	@Override
	protected void onPostExecute(TCertificate certificate) {
		Integer code = ParamUtil.parseInteger(certificate.getCode()+"", 0);
		if(code.equals(200)){
		    AppContext appContext = AppContext.getInstance();
		    appContext.setProvinceMap(certificate.getMap());
		    ActivityTool.indent(activity,MainActivity.class);
			finish();
		}else{
			// On failure the user stays here and can log in again, which repeats both requests.
			UIHelper.getInstance().showToast(context, "初始化数据失败,请登录");
		}
		// Runs in both branches so the button drops the loading text that LoginTask set before
		// starting this task.
		loginBtn.setText("登录");
	}
	
}
	

	
	
}

/*
 * Collects registration details and submits them in RegisterTask. A phone number passed in the
 * launching intent pre-fills the phone field. The birthday comes from DatePickerDialogUtil, and
 * the province comes from ProvinceActivity started for a result. registerMethod copies every field
 * into member strings that RegisterTask reads on its background thread, so they must be set before
 * execute is called. isRegister blocks repeat submissions until onPostExecute resets it.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;
import com.torraria.jiandong.vo.TUser;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private Activity activity;
	private Context context;
	private Button registerBtn;
	private EditText userNameView;
	private EditText passwordView;
	private EditText realNameView;
	private EditText telphoneView;
	private EditText emailView;
	private RadioGroup sexView;
	private EditText birthdayView;
	private TextView agreeTextBtn;
	private CheckBox agreeCheckBoxView;
	private EditText provinceView;
	// 参数
	private boolean isRegister = true;
	private String currentPhone;
	// 数据
	private String userNameText;
	private String passwordText;
	private String telphoneText;
	private String realNameText;
	private String emailText;
	private String provinceText;
	private String birthdayText;
	private String sexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 初始化参数
		activity = this;
		context = this;
		// 获取手机号
		currentPhone = ParamUtil
				.parseString(getIntent().getStringExtra("phone"));
		// 加载控件
		initViews();
		// 绑定事件
		bindEvents();
		// 赋值
		telphoneView.setText(currentPhone);
	}

	@Override
	public void initViews() {
		registerBtn = (Button) findViewById(R.id.register_btn_register);
		userNameView = (EditText) findViewById(R.id.register_text_user_name);
		passwordView = (EditText) findViewById(R.id.register_text_password);
		realNameView = (EditText) findViewById(R.id.register_text_real_name);
		telphoneView = (EditText) findViewById(R.id.register_text_telphone);
		emailView = (EditText) findViewById(R.id.register_text_email);
		sexView = (RadioGroup) findViewById(R.id.register_radio_group_sex);
		birthdayView = (EditText) findViewById(R.id.register_text_birthday);
		provinceView = (EditText) findViewById(R.id.register_text_province);
		agreeTextBtn = (TextView) findViewById(R.id.register_agree_text);
		agreeCheckBoxView = (CheckBox) findViewById(R.id.register_agree_checkbox);
	}

	@Override
	public void bindEvents() {
		registerBtn.setOnClickListener(this);
		agreeTextBtn.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		provinceView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_text_birthday:
			DatePickerDialogUtil.show(activity, birthdayView);
			break;
		case R.id.register_text_province:
			Intent mIntent = new Intent();
			mIntent.setClass(activity, ProvinceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("actionActivity", "register");
			mIntent.putExtras(bundle);
			// The province screen is told it was opened by "register"; its reply is handled in
			// onActivityResult.
			startActivityForResult(mIntent, 9);// 进入省份选择
			break;
		case R.id.register_agree_text:
			String id = "6";
			String url = "http://app.example/mobile/Newsi/getClassFirst";
			String param = "id=" + id;
			// The terms link opens a web view through ActivityTool, with the query parameter id=6.
			ActivityTool.webViewIndent((Activity) context, "", url, param);// 进入网页详情
			break;
		case R.id.register_btn_register:
			registerMethod();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The branch is chosen by resultCode alone and requestCode is not checked, so the province
		// screen must finish with result code 9 for a choice to register.
		if (resultCode == 9) {// 省份选择返回
			if (intent != null) {// 设置省份
				Bundle extras = intent.getExtras();
				String provinceId = extras.getString("id");
				String provinceName = extras.getString("name");
				// The id is what gets submitted and the name is only displayed. If the user never
				// picks a province, provinceText stays null when the task reads it.
				provinceText = provinceId;
				provinceView.setText(provinceName + "");
			}
		}
	}

	private void registerMethod() {
		// 隐藏键盘
		ActivityTool.hideInputControlView(this, userNameView);
		ActivityTool.hideInputControlView(this, passwordView);
		ActivityTool.hideInputControlView(this, realNameView);
		ActivityTool.hideInputControlView(this, telphoneView);
		ActivityTool.hideInputControlView(this, emailView);
		ActivityTool.hideInputControlView(this, birthdayView);

		// Only an empty password or an unchecked terms box blocks submission; the other fields are
		// sent as typed, empty or not.
		boolean validateFlag = true;
		// 获取文本
		userNameText = ParamUtil.parseString(userNameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());
		realNameText = ParamUtil.parseString(realNameView.getText().toString());
		telphoneText = ParamUtil.parseString(telphoneView.getText().toString());
		emailText = ParamUtil.parseString(emailView.getText().toString());
		birthdayText = ParamUtil.parseString(birthdayView.getText().toString());

		// 判断密码是否为空
		if ("".equals(passwordText)) {
			passwordView.setError("请输入密码");
			validateFlag = false;
		} else {
			passwordView.setError(null);
		}

		// 是否勾选协议
		if (!agreeCheckBoxView.isChecked()) {
			UIHelper.getInstance().showToast(context, "请阅读服务条款");
			validateFlag = false;
		}

		// 性别
		sexText = "1";
		if (R.id.register_radio_sex_woman == sexView
				.getCheckedRadioButtonId()) {
			sexText = "0";
		}

		// 如果验证无误，并且未在执行
		if (validateFlag && isRegister) {
			isRegister = false;
			// 执行
			new RegisterTask().execute();
		}
	}

	/**
	 * @goBackMethod TODO(返回)
	 * @param view
	 */
	public void goBackMethod(View view) {
		finish();
	}

	/**
	 * @ClassName RegisterTask
	 * @Description 异步注册任务
	 */
	class RegisterTask extends AsyncTask<Void, Void, TUser> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRegister = false;
			registerBtn.setText("注册中");
		}

		@Override
		protected TUser doInBackground(Void... params) {
			// 把birthday 转为 长整型
			String birthdayLong = DatePickerDialogUtil.dateToSeconds(birthdayText)
					+ "";
			// 异步注册
			return AppContext.getInstance().register(activity, userNameText,
					passwordText, telphoneText, realNameText, sexText,
					emailText, birthdayLong, provinceText);
		}

		@Override
		protected void onPostExecute(TUser bean) {
			Integer code = ParamUtil.parseInteger(bean.getCode() + "", 0);// 执行code
			String msg = ParamUtil.parseString(bean.getMsg());
			if (code.equals(200)) {
				UIHelper.getInstance().showToast(activity, "注册成功");
				finish();
			} else {
				// An empty server message is replaced by a generic failure text so the toast is
				// never blank.
				if (msg.equals("")) {
					msg = "注册失败";
				}
				UIHelper.getInstance().showToast(activity, msg);
			}
			// Reset on both outcomes, so the user can retry after a failure; on success the screen
			// is already finishing.
			isRegister = true;
			registerBtn.setText("注册");
		}

	}
}

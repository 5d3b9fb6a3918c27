/*
 * Lets the user change their password. The save button checks that three fields are filled, then a
 * background thread sends the original, new and confirmation values through AppContext and posts
 * the returned TUser to a Handler. On code 200 the handler stores the new password in shared
 * preferences and closes the screen; otherwise it shows the server message. In both cases it
 * restores the button label and clears the busy flag. The isExecute flag is set false before the
 * thread starts and true again only in the handler, so a second tap cannot start a parallel
 * request.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TUser;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {
	// 更改密码
	private Activity activity;
	private ImageView backBtn;
	private Button saveBtn;
	private EditText oriPasswordView, newPasswordView, confirmPasswordView;
	private String oriPasswordText, newPasswordText, confirmPasswordText;
	// 修改密码线程相关
	private boolean isExecute = true;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views; what 0 is the
	 * only message the worker thread sends.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				TUser data = (TUser) msg.obj;
				// Concatenating with "" turns a null code into the text "null" instead of throwing
				// on unboxing.
				Integer code = ParamUtil.parseInteger("" + data.getCode(), 0);
				String msgString = ParamUtil.parseString("" + data.getMsg());
				if (code.equals(200)) {
					// The password is stored only after the server answers 200, so the saved value
					// follows the account and not a failed attempt.
					SharePreferenceUtil.getInstance().saveValue(activity,
							"password", newPasswordText);// 更新密码
					UIHelper.getInstance().showToast(activity, "保存成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msgString);
				}
				// Runs for success and failure alike, so a rejected request leaves the button
				// usable again.
				saveBtn.setText("保存");
				isExecute = true;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// 初始化变量
		activity = this;
		// 加载控件
		initViews();
		// 绑定事件
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		// 保存按钮
		saveBtn = (Button) findViewById(R.id.password_save_btn);
		// 原始密码
		oriPasswordView = (EditText) findViewById(R.id.password_text_ori_password);
		// 新密码
		newPasswordView = (EditText) findViewById(R.id.password_text_new_password);
		// 确认密码
		confirmPasswordView = (EditText) findViewById(R.id.password_text_confirm_password);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	private void saveMethod() {
		// Each field is checked on its own, so every empty field shows its error at once instead
		// of stopping at the first.
		boolean saveFlag = true;
		// 获取文本
		oriPasswordText = ParamUtil.parseString(oriPasswordView.getText()
				.toString());
		newPasswordText = ParamUtil.parseString(newPasswordView.getText()
				.toString());
		confirmPasswordText = ParamUtil.parseString(confirmPasswordView
				.getText().toString());
		// 判断是否密码合法
		if ("".equals(oriPasswordText)) {
			oriPasswordView.setError("请输入原始密码");
			saveFlag = false;
		} else {
			oriPasswordView.setError(null);
		}
		if ("".equals(newPasswordText)) {
			newPasswordView.setError("请输入新密码");
			saveFlag = false;
		} else {
			newPasswordView.setError(null);
		}
		if ("".equals(confirmPasswordText)) {
			confirmPasswordView.setError("请输入确认密码");
			saveFlag = false;
		} else {
			confirmPasswordView.setError(null);
		}
		// 如果信息输入合法，执行修改密码操作
		if (saveFlag) {
			operation();
		}
	}

	public void operation() {
		// A tap while a request is pending is ignored without any message.
		if (isExecute) {
			isExecute = false;
			saveBtn.setText("保存中");

			new Thread() {
				public void run() {
					// 执行修改密码操作
					TUser data = AppContext.getInstance().passwordUser(
							activity, oriPasswordText, newPasswordText,
							confirmPasswordText);
					// obtainMessage(0, data) sets what to 0 and obj to the result, which is what
					// handleMessage tests and casts.
					dataHandler.sendMessage(dataHandler.obtainMessage(0, data));
				};
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.password_save_btn:
			saveMethod();
			break;
		}
	}
}

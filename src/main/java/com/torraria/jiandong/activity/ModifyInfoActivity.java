/*
 * Shows the signed-in user's profile from the shared user map in AppContext, lets the user edit
 * it, and sends the edits to the server. onCreate fills the fields from the map and then binds
 * clicks. The birthday field opens a date picker. The province field, the phone field and the
 * phone button each open another screen for a result. Save collects the fields and runs a SaveTask
 * that calls AppContext.modifyInfo. On code 200 the same values are written back into the user map
 * and the screen closes.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;
import com.torraria.jiandong.vo.TUser;

import java.util.Map;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private Context context;
	private EditText realNameView;
	private EditText telphoneView;
	private TextView telphoneBtnView;
	private EditText emailView;
	private RadioGroup sexView;
	private EditText birthdayView;
	private EditText provinceView;
	private Button modifyBtn;
	private RadioButton manBtn;
	private RadioButton womanBtn;
	private String realNameText;
	private String telphoneText;
	private String emailText;
	private String sexText;
	private String birthdayText;
	/**
	 * Province id, read from the user map or from the province screen's result; this, not the
	 * province field's text, is what saving sends to the server.
	 */
	private String provinceText;
	/**
	 * Province name kept beside the id, so a successful save can write it back under
	 * "proviceName", the key setValue reads.
	 */
	private String provinceNameText;
	private boolean isSave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_info);
		activity = this;
		context = this;
		initViews();
		bindEvents();
	}

	@Override
	public void initViews() {
		modifyBtn = (Button) findViewById(R.id.modify_info_save_btn);
		realNameView = (EditText) findViewById(R.id.modify_info_text_real_name);
		telphoneView = (EditText) findViewById(R.id.modify_info_text_telphone);
		telphoneBtnView = (TextView) findViewById(R.id.modify_info_text_telphone_modify); //手机修改按钮
		emailView = (EditText) findViewById(R.id.modify_info_text_email);
		sexView = (RadioGroup) findViewById(R.id.modify_info_radio_group_sex);
		birthdayView = (EditText) findViewById(R.id.modify_info_text_birthday);
		provinceView = (EditText) findViewById(R.id.modify_info_text_province);
		manBtn = (RadioButton) findViewById(R.id.modify_info_radio_sex_man);
		womanBtn = (RadioButton) findViewById(R.id.modify_info_radio_sex_woman);
		setValue();
	}

	private void setValue() {
		AppContext appContext = AppContext.getInstance();
		Map<String, Object> userMap = appContext.getUserMap();
		realNameView.setText(ParamUtil.parseString((String) userMap.get("realName")));
		telphoneView.setText(ParamUtil.parseString((String) userMap.get("tel")));
		emailView.setText(ParamUtil.parseString((String) userMap.get("email")));
		birthdayView.setText(ParamUtil.parseString((String) userMap.get("birthday")));
		provinceView.setText(ParamUtil.parseString((String) userMap.get("proviceName")));
		provinceText = ParamUtil.parseString((String) userMap.get("provice"));
		provinceNameText = ParamUtil.parseString((String) userMap.get("proviceName"));
		// Only the stored value "0" checks the woman button; any other value checks the man
		// button.
		if (ParamUtil.parseString((String) userMap.get("sex")).equals("0")) {
			womanBtn.setChecked(true);
		} else {
			manBtn.setChecked(true);
		}
	}

	@Override
	public void bindEvents() {
		modifyBtn.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		provinceView.setOnClickListener(this);
		telphoneView.setOnClickListener(this);
		telphoneBtnView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the phone field and tapping its button both call setIndent, which starts
		// CheckPhoneActivity with request code 12 and actionActivity "modifyPhone", so the number
		// is changed through that screen.
		case R.id.modify_info_text_telphone:
			setIndent();
			break;
		case R.id.modify_info_text_telphone_modify:
			setIndent();
			break;
		case R.id.modify_info_text_birthday:
			DatePickerDialogUtil.show(activity, birthdayView);
			break;
		// Opens the province list with request code 10 and an actionActivity of "modify"; the
		// chosen id and name come back through onActivityResult.
		case R.id.modify_info_text_province:
			Intent mIntent = new Intent();
			mIntent.setClass(activity, ProvinceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("actionActivity", "modify");
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 10);
			break;
		case R.id.modify_info_save_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}
	
	private void setIndent(){
		Intent mIntent = new Intent();
		mIntent.setClass(activity, CheckPhoneActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("actionActivity", "modifyPhone");
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 12);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择省时返回的参数
		if (resultCode == 10 && data != null) {
			// The branches are chosen by resultCode, not requestCode. A result code of 10 carries
			// the province id and name, which replace provinceText, provinceNameText and the shown
			// name.
			Bundle extras = data.getExtras();
			String provinceId = extras.getString("id");
			String provinceName = extras.getString("name");
			provinceText = provinceId;
			provinceNameText = provinceName;
			provinceView.setText(String.valueOf(provinceName));
		}
		//修改手机返回的参数
		if (resultCode == 12 && data != null) {
			// A result code of 12 carries the new phone number, which is put in the phone field;
			// saveMethod later reads the number back from that field.
			Bundle extras = data.getExtras();
			String phone = extras.getString("phone");
			telphoneText = phone;
			telphoneView.setText(String.valueOf(phone));
		}
	}

	/**
	 * Closes the keyboard, copies the fields into the text fields the task reads, and starts a
	 * SaveTask unless one is pending. provinceText is not read from the view here; it keeps the
	 * value from setValue or from the last province result.
	 */
	private void saveMethod() {
		ActivityTool.hideInputControlView(this, realNameView);
		ActivityTool.hideInputControlView(this, telphoneView);
		ActivityTool.hideInputControlView(this, emailView);
		ActivityTool.hideInputControlView(this, birthdayView);
		realNameText = ParamUtil.parseString(realNameView.getText().toString());
		telphoneText = ParamUtil.parseString(telphoneView.getText().toString());
		emailText = ParamUtil.parseString(emailView.getText().toString());
		birthdayText = ParamUtil.parseString(birthdayView.getText().toString());
		// Sex is sent as "1" unless the woman button is checked, so having no button checked also
		// gives "1".
		sexText = "1";
		int id = sexView.getCheckedRadioButtonId();
		if (R.id.modify_info_radio_sex_woman == id) {
			sexText = "0";
		}
		// isSave blocks a second save while a task is in flight. It is cleared here and set
		// back in onPostExecute.
		if (isSave) {
			isSave = false;
			new SaveTask().execute();
		}
	}

	// 返回按钮事件
	public void goBackMethod(View view) {
		finish();
	}

	class SaveTask extends AsyncTask<Void, Void, TUser> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isSave = false;
			modifyBtn.setText("保存中");
		}

		@Override
		protected TUser doInBackground(Void... params) {
			// The birthday text is turned into seconds by DatePickerDialogUtil and sent as a
			// decimal string.
			String birthdayLong = "" + DatePickerDialogUtil.dateToSeconds(birthdayText);
			return AppContext.getInstance().modifyInfo(activity, telphoneText, realNameText, sexText, emailText,
					birthdayLong, provinceText); 
		}

		@Override
		protected void onPostExecute(TUser result) {
			Integer code = ParamUtil.parseInteger("" + result.getCode(), 0);
			String msg = ParamUtil.parseString(result.getMsg());
			// Only code 200 counts as success. Any other code shows the server's message, or
			// "保存失败" when that message is empty, and keeps the screen open for another try.
			if (code.equals(200)) {
				UIHelper.getInstance().showToast(activity, "保存成功");
				AppContext appContext = AppContext.getInstance();
				Map<String, Object> map = appContext.getUserMap();
				// The saved values go back into the user map under the same keys setValue reads,
				// so reopening the screen shows them; the phone is stored under both "tel" and
				// "mobile".
				map.put("tel", telphoneText);
				map.put("realName", realNameText);
				map.put("sex", sexText);
				map.put("email", emailText);
				map.put("mobile", telphoneText);
				map.put("birthday", birthdayText);
				map.put("provice", provinceText);
				map.put("proviceName", provinceNameText);
				appContext.setUserMap(map);
				finish();
			} else {
				if (msg.equals("")) {
					msg = "保存失败";
				}
				UIHelper.getInstance().showToast(activity, msg);
			}
			// Runs on both outcomes, so after a failed save the button works again and shows "保存"
			// instead of "保存中".
			isSave = true;
			modifyBtn.setText("保存");
		}
	}

}

/*
 * Screen for adding an education record, where grade is required and profession, school and time
 * are optional. Tapping the time field opens a date picker for it. Submitting hides the keyboard
 * and validates the input. Then operation sends all four texts from a background thread, and
 * dataHandler shows success or the server message on the main thread. isExecute prevents
 * overlapping submissions.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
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
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;
import com.torraria.jiandong.vo.TEducation;

/**
 * 添加教育经历
 */
public class AddEducationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBtn;
	private Button saveBtn;

	private EditText gradeView;
	private EditText professionView;
	private EditText schoolView;
	private EditText timeView;

	private String gradeText;
	private String professionText;
	private String schoolText;
	private String timeText;

	private Activity activity;

	/**
	 * False while a request is in flight; operation clears it and dataHandler restores it after
	 * the reply.
	 */
	private boolean isExecute = true;

	/**
	 * Created on the main thread with the activity, so replies are handled there, where views may
	 * be changed.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				saveBtn.setText("提交");
				TEducation currentData = (TEducation) msg.obj;
				// A null code becomes the text "null" before parsing with fallback 0. Only 200
				// counts as success, and on success the screen closes without clearing the fields.
				Integer state = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				String msgStr = ParamUtil.parseString("" + currentData.getMsg());
				// 200为成功
				if (state.equals(200)) {
					UIHelper.getInstance().showToast(activity, "提交成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msgStr);
				}
				isExecute = true;
				saveBtn.setText("提交");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_education);

		activity = this;

		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		saveBtn = (Button) this.findViewById(R.id.add_education_btn);
		gradeView = (EditText) this.findViewById(R.id.add_education_text_grade);
		professionView = (EditText) this.findViewById(R.id.add_education_text_profession);
		schoolView = (EditText) this.findViewById(R.id.add_education_text_school);
		timeView = (EditText) this.findViewById(R.id.add_education_text_time);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		timeView.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * 保存方法
	 */
	private void saveMethod() {
		// 隐藏软件虚拟键盘
		ActivityTool.hideInputControlView(this, gradeView);
		ActivityTool.hideInputControlView(this, professionView);
		ActivityTool.hideInputControlView(this, schoolView);
		ActivityTool.hideInputControlView(this, timeView);

		// These are read into fields before operation starts its thread, which then reads them.
		// Empty input is kept as parsed, and only grade is checked.
		gradeText = ParamUtil.parseString(gradeView.getText().toString());
		professionText = ParamUtil.parseString(professionView.getText().toString());
		schoolText = ParamUtil.parseString(schoolView.getText().toString());
		timeText = ParamUtil.parseString(timeView.getText().toString());

		boolean saveFlag = true;
		if ("".equals(gradeText)) {
			gradeView.setError("请输入学历");
			saveFlag = false;
		} else {
			gradeView.setError(null);
		}

		if (saveFlag) {// 提交
			operation();
		}
	}

	public void operation() {
		if (isExecute) {
			// Cleared before starting the thread, so repeated taps send one request until
			// dataHandler resets it.
			isExecute = false;
			saveBtn.setText("提交中");
			new Thread() {
				public void run() {
					AppContext app = AppContext.getInstance();
					TEducation currentData = app.addEducation(activity, gradeText, professionText, schoolText, timeText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without saving, and any other view id is ignored.
		switch (v.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		// 选择时间
		case R.id.add_education_text_time:
			DatePickerDialogUtil.show(activity, timeView);
			break;
		// 保存
		case R.id.add_education_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}

}

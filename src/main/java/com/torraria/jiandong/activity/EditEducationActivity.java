/*
 * Edits or deletes one education record identified by the `id` extra, with the form prefilled from
 * the other extras. Save requires only the grade and sends `editEducation` on a worker thread;
 * delete sends `removeEducation` the same way. Both threads post to `dataHandler`, with what 0 for
 * the edit result and what 1 for the removal result; on code 200 it shows a toast and closes the
 * screen. The `isExecute` flag is shared, so only one of save or delete is in flight at a time.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.DatePickerDialogUtil;
import com.torraria.jiandong.vo.TEducation;

/**
 * 修改学历
 */
public class EditEducationActivity extends BaseActivity implements View.OnClickListener{
	
	private Activity activity;

	private ImageView backBtn;
	private EditText gradeView;
	private EditText professionView;
	private EditText schoolView;
	private EditText timeView;
	private Button saveBtn;
	private TextView removeView;
	
	private String idText;
	private String gradeText;
	private String professionText;
	private String schoolText;
	private String timeText;
	/**
	 * The single guard shared by `operation` and `removeMethod`; it is reset in both handler
	 * cases.
	 */
	private boolean isExecute=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_education);
		activity = this;
		
		Intent intent = getIntent();
		idText = ParamUtil.parseString(intent.getStringExtra("id"));
		gradeText = ParamUtil.parseString(intent.getStringExtra("grade"));
		professionText = ParamUtil.parseString(intent.getStringExtra("profession"));
		schoolText = ParamUtil.parseString(intent.getStringExtra("school"));
		timeText = ParamUtil.parseString(intent.getStringExtra("addTime"));
		
		// An empty id means the record cannot be addressed, so the screen shows a toast and
		// closes.
		if("".equals(idText)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		
		initViews();
		bindEvents();
		
		// Prefilling happens after `initViews`, because the view fields are unset before it.
		gradeView.setText(gradeText);
		professionView.setText(professionText);
		schoolView.setText(schoolText);
		timeView.setText(timeText);
	}
	
	@Override
	protected void initViews(){
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (Button) findViewById(R.id.add_education_btn);
		removeView = (TextView) findViewById(R.id.add_education_remove_btn);
		// The add-education layout is reused; on this screen the delete control is shown and the
		// title is changed.
		removeView.setVisibility(View.VISIBLE);
		
		TextView titleView=(TextView) findViewById(R.id.system_text_title);
		titleView.setText("修改学历");
		
		gradeView = (EditText) findViewById(R.id.add_education_text_grade);
		professionView = (EditText) findViewById(R.id.add_education_text_profession);
		schoolView = (EditText) findViewById(R.id.add_education_text_school);
		timeView = (EditText) findViewById(R.id.add_education_text_time);
	}
	
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		timeView.setOnClickListener(this);
		removeView.setOnClickListener(this);
	}
	
	private void saveMethod(){
		
		ActivityTool.hideInputControlView(this, gradeView);
		ActivityTool.hideInputControlView(this, professionView);
		ActivityTool.hideInputControlView(this, schoolView);
		ActivityTool.hideInputControlView(this, timeView);
		
		// The trimmed texts are stored in fields that the worker thread in `operation` reads when
		// it runs.
		gradeText = ParamUtil.parseString(gradeView.getText().toString());
		professionText = ParamUtil.parseString(professionView.getText().toString());
		schoolText = ParamUtil.parseString(schoolView.getText().toString());
		timeText = ParamUtil.parseString(timeView.getText().toString());

		boolean saveFlag = true;
		// Grade is the only required field; profession, school and time may be sent empty.
		if ("".equals(gradeText)) {
			gradeView.setError("请输入学历");
			saveFlag = false;
		} else {
			gradeView.setError(null);
		}
		
		if (saveFlag) {
			operation();
		}
	}
	
	public void operation() {
		// A tap while a save or removal is pending is ignored.
		if(isExecute){
			isExecute=false;
			saveBtn.setText("提交中");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// All values come from the activity fields refreshed by `saveMethod` just
					// before.
					TEducation returnObj = appContext.editEducation(activity, idText, gradeText,professionText,schoolText,timeText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,returnObj));
				}
			}.start();
		}
	}
	
	/**
	 * Runs only when no save or removal is pending; its result comes back as message 1.
	 */
	public void removeMethod() {
		if(isExecute){
			isExecute=false;
			removeView.setText("删除中");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TEducation returnObj = appContext.removeEducation(activity, idText);
					dataHandler.sendMessage(dataHandler.obtainMessage(1,returnObj));
				}
			}.start();
		}
	}
	
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Edit result: success closes the screen; failure shows the server message and keeps
			// the form.
			case 0:
				saveBtn.setText("提交");
				TEducation returnObj = (TEducation) msg.obj;
				
				Integer code = ParamUtil.parseInteger(returnObj.getCode() + "", 0);
				String msgText = ParamUtil.parseString(returnObj.getMsg() + "");
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity,"提交成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msgText);
				}
				// The guard is reset in both branches, so a failed save can be retried.
				isExecute=true;
				saveBtn.setText("提交");
				break;
			// Removal result, handled the same way as an edit, with its own label reset.
			case 1:
				removeView.setText("删除");
				TEducation removeResult = (TEducation) msg.obj;				
				
				Integer removeCode = ParamUtil.parseInteger(removeResult.getCode()	+ "", 0);
				String removeMsgText = ParamUtil.parseString(removeResult.getMsg() + "");
				if (removeCode.equals(200)) {
					UIHelper.getInstance().showToast(activity,"删除成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, removeMsgText);
				}
				isExecute=true;
				saveBtn.setText("提交");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.add_education_remove_btn:
			removeMethod();
			break;
		case R.id.add_education_text_time:
			// The time field opens a date picker that writes into `timeView`, rather than being
			// typed into.
			DatePickerDialogUtil.show(activity, timeView);
			break;
		case R.id.add_education_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}
}

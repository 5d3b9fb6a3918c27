/*
 * Shows the signed-in user's profile. loadData fills the personal fields synchronously from
 * AppContext's user map. DataTask fetches the education list in the background and shows the entry
 * flagged as default. Both run in onCreate and again in onResume, so coming back from the edit or
 * education screens re-reads the map and refetches the list. The edit button and the "more" text
 * open ModifyInfoActivity and EducationActivity through ActivityTool.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TEducation;

import java.util.List;
import java.util.Map;

public class PersonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so the inner task and click handler can pass this screen as the context for AppContext,
	 * ActivityTool and toasts.
	 */
	private Activity activity;
	// 返回
	private ImageView backBtn;
	// 编辑
	private ImageView editBtn;
	// 账号
	private TextView accountView;
	// 姓名
	private TextView nameView;
	// 手机号
	private TextView phoneView;
	// 性别
	private TextView sexView;
	// 邮箱
	private TextView emailView;
	// 生日
	private TextView birthdayView;
	// 所在省
	private TextView provinceView;
	// 文化程度
	private TextView gradeView;
	// 专业
	private TextView professionView;
	// 学校
	private TextView schoolView;
	// 时间
	private TextView timeView;
	// 更多
	private TextView moreGradeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// 初始化变量
		activity = this;
		// 加载控件
		initViews();
		// 绑定事件
		bindEvents();
		// 加载数据
		loadData();
		// 加载数据
		new DataTask().execute();
	}

	/**
	 * @initControlMethod TODO(初始化控件)
	 * @params
	 */
	public void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		editBtn = (ImageView) findViewById(R.id.person_edit_btn);
		accountView = (TextView) findViewById(R.id.person_account);
		nameView = (TextView) findViewById(R.id.person_name);
		phoneView = (TextView) findViewById(R.id.person_phone);
		sexView = (TextView) findViewById(R.id.person_sex);
		emailView = (TextView) findViewById(R.id.person_email);
		birthdayView = (TextView) findViewById(R.id.person_birthday);
		provinceView = (TextView) findViewById(R.id.person_province);
		gradeView = (TextView) findViewById(R.id.person_grade);
		professionView = (TextView) findViewById(R.id.person_profession);
		schoolView = (TextView) findViewById(R.id.person_school);
		timeView = (TextView) findViewById(R.id.person_time);
		moreGradeView = (TextView) findViewById(R.id.person_grade_more);
	}

	/**
	 * @bindEventsMethod TODO(绑定事件)
	 * @params
	 */
	public void bindEvents() {
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		moreGradeView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		// 加载数据
		new DataTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.person_edit_btn:
			// 跳转到编辑我的个人信息
			ActivityTool.indent(activity,
					ModifyInfoActivity.class);
			break;
		case R.id.person_grade_more:
			// 教育经历
			ActivityTool.indent(activity,
					EducationActivity.class);
			break;
		}
	}

	/**
	 * Reads only the in-memory map, with no network call, so it can run on the UI thread each time
	 * the screen resumes.
	 */
	private void loadData() {
		AppContext application = AppContext.getInstance();
		Map<String, Object> map = application.getUserMap();
		// 性别
		String sex = ParamUtil.parseString((String) map.get("sex"));
		// Any sex value other than "0" displays as 男; for example "1" gives 男 and "0" gives 女.
		String sexText = "男";
		if (sex.equals("0")) {
			sexText = "女";
		}
		// 显示结果
		accountView.setText(ParamUtil.parseString((String) map.get("userName")));
		nameView.setText(ParamUtil.parseString((String) map.get("realName")));
		phoneView.setText(ParamUtil.parseString((String) map.get("tel")));
		sexView.setText(sexText);
		emailView.setText(ParamUtil.parseString((String) map.get("email")));
		birthdayView.setText(ParamUtil.parseString((String) map
				.get("birthday")));
		provinceView.setText(ParamUtil.parseString((String) map
				.get("proviceName")));
	}

	/**
	 * doInBackground runs off the UI thread and onPostExecute on it, so all view updates stay in
	 * onPostExecute.
	 */
	class DataTask extends AsyncTask<Void, Void, TEducation> {

		@Override
		protected TEducation doInBackground(Void... arg0) {
			return AppContext.getInstance().queryEducationList(activity);
		}

		@Override
		protected void onPostExecute(TEducation bean) {
			// The code passes through string concatenation, so a null code becomes "null" before
			// parsing instead of throwing.
			Integer code = ParamUtil.parseInteger(bean.getCode() + "", 0);// 执行code
			String msg = ParamUtil.parseString(bean.getMsg() + "");
			if (code.equals(200)) {
				List<Map<String, Object>> dataList = bean.getData();
				// Each entry whose isDefault is "1" writes all four fields. If several are
				// flagged, the last one in the list wins. If none is flagged, the fields keep
				// their earlier text.
				if (dataList.size() > 0) {
					for (Map<String, Object> map : dataList) {
						String value = ParamUtil.parseString((String) map
								.get("isDefault"));
						if (map != null && value.equals("1")) {// 默认教育经历数据
							gradeView.setText(ParamUtil.parseString((String) map
									.get("grade")));
							professionView.setText(ParamUtil
									.parseString((String) map.get("profession")));
							schoolView.setText(ParamUtil
									.parseString((String) map.get("school")));
							timeView.setText(ParamUtil
									.parseString((String) map.get("addTime")));
						}
					}
				}
			} else {
				// On any code other than 200 only the server message is shown; the education
				// fields are left untouched.
				UIHelper.getInstance().showToast(activity, msg);
			}
		}

	}
}

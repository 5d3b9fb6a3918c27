/*
 * Screen for sending a suggestion, where the title is required and the content is optional.
 * Pressing submit validates the title. Then operation posts both texts from a background thread
 * and hands the result to dataHandler on the main thread, which reports success or the server
 * message. isExecute blocks a second submission until the reply arrives.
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
import com.torraria.jiandong.vo.TAdvice;

/**
 * 建议
 */
public class AddAdviceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBtn;
	private Button saveBtn;
	private EditText titleView;
	private EditText contentView;

	private String titleText;
	private String contentText;

	private Activity activity;

	/**
	 * False while a request is in flight; operation clears it and dataHandler sets it back.
	 */
	private boolean isExecute = true;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change
	 * views.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				saveBtn.setText("提交");
				TAdvice currentData = (TAdvice) msg.obj;
				// Concatenating with "" turns a null code into the text "null" before parsing,
				// with 0 given as the fallback. Only 200 counts as success.
				Integer state = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				String msgStr = ParamUtil.parseString("" + currentData.getMsg());
				// 200为成功
				if (state.equals(200)) {
					titleView.setText("");
					contentView.setText("");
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
		setContentView(R.layout.activity_add_advice);

		activity = this;

		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		saveBtn = (Button) this.findViewById(R.id.add_advice_btn);
		titleView = (EditText) this.findViewById(R.id.add_advice_text_title);
		contentView = (EditText) this.findViewById(R.id.add_advice_text_content);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	/**
	 * 保存方法
	 */
	private void saveMethod() {
		// The values go into fields so the background thread in operation can read them. They are
		// written before that thread starts.
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());

		boolean saveFlag = true;
		if ("".equals(titleText)) {
			titleView.setError("请输入标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}

		if (saveFlag) {// 提交
			operation();
		}
	}

	public void operation() {
		if (isExecute) {
			// Cleared before the thread starts, so a quick second tap does nothing until
			// dataHandler resets it.
			isExecute = false;
			saveBtn.setText("提交中");
			new Thread() {
				public void run() {
					AppContext app = AppContext.getInstance();
					TAdvice currentData = app.addAdvice(activity, titleText, contentText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		// 保存
		case R.id.add_advice_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}

}

/*
 * Collects a certificate's title, details and attached images, then submits them. Chosen or newly
 * taken photos go into currentFileList, and uploadImage sends that list on a background thread.
 * The handler's what 1 branch appends the returned image maps to dataList, which the grid adapter
 * shows. Saving checks the title, joins the images' ids into one string and calls operation, which
 * posts the certificate on another thread. The what 0 reply finishes the screen on code 200.
 * isExecute stops a second submit from starting while one is running, and that reply sets it back.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.ImageManageAdapter;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;
import com.torraria.jiandong.vo.TImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 【添加我的证书】
 *
 */
public class AddMyCertificateActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	// 返回
	private ImageView backBtn;
	// 保存按钮
	private Button saveBtn;
	// 添加图片按钮
	private Button imageBtn;
	// 图片
	private NoScrollGridView gridView;
	// 名称内容
	private EditText titleView;
	// 详细内容
	private EditText contentView;
	
	private ImageManageAdapter adapter;
	/**
	 * Starts true. operation sets it false when it starts a submit, and only the what 0 reply sets
	 * it true again.
	 */
	private boolean isExecute = true;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<File> currentFileList = new ArrayList<File>();
	
	// 标题
	private String titleText;
	// 内容
	private String contentText;
	// 图片id
	private String imagesText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_certificate);
		this.activity = this;
		// 初始化控件
		initViews();
		// 给控件绑定事件
		bindEvents();
	}

	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (Button) findViewById(R.id.add_my_certificate_save_btn);
		imageBtn = (Button) findViewById(R.id.add_my_certificate_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_my_certificate_grid_view);
		titleView = (EditText) findViewById(R.id.add_my_certificate_text_title);
		contentView = (EditText) findViewById(R.id.add_my_certificate_text_content);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}

	private void saveMethod() {
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		boolean saveFlag = true;
		// An empty title shows an error on the field and blocks the submit. The image ids are
		// still joined below.
		if ("".equals(titleText)) {
			titleView.setError("请输入名称");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}
		// Each image map's "imageId" string is parsed with 0 as the default, and each non-null
		// value is followed by a comma. For example, ids 12 and 15 give "12,15,", with the
		// trailing comma kept.
		List<Map<String, Object>> tmpImageList = adapter.list;
		imagesText = "";
		if(tmpImageList != null) {
			for (Map<String, Object> map : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger((String) map.get("imageId"), 0);
				if(imageId != null) {
					imagesText = imagesText + imageId + ",";
				}
			}
		}
		if (saveFlag) {
			operation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				// A new list replaces the old one, so only this photo is sent. Images uploaded
				// earlier stay in dataList.
				currentFileList = new ArrayList<File>();
				currentFileList.add(new File(filePath));
				uploadImage();
				break;
			}
		}
	}

	/**
	 * Built with no Looper argument during the activity's construction, so it runs on the main
	 * thread and may touch views. what 0 carries a submit reply and what 1 an upload reply.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			String text;
			if (msg.what == 0) {
				TCertificate currentData = (TCertificate) msg.obj;
				// The code is parsed from its text form with 0 as the default, and only 200 counts
				// as success. Any other code shows the server's message.
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				text = ParamUtil.parseString(currentData.getMsg() + "");
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "提交成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, text);
				}
				// Runs after every submit reply, success or failure, so the user can press submit
				// again.
				isExecute = true;
				saveBtn.setText("提交");
			}
			if (msg.what == 1) {
				TImage currentData = (TImage) msg.obj;
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				text = ParamUtil.parseString(currentData.getMsg() + "");
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					// Only a successful upload adds to the grid. A failed one leaves the images
					// unchanged.
					dataList.addAll(currentData.getData());
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance().showToast(activity, text);
				}
			}
		}
	};

	/**
	 * The upload runs off the UI thread. Its reply is posted as what 1 and neither checks nor resets
	 * isExecute.
	 */
	public void uploadImage() {
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadMyCertificateImage(activity, currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}

	/**
	 * Reads titleText, contentText and imagesText as saveMethod last set them, so it must run
	 * after saveMethod. While isExecute is false, a call does nothing, so a double tap sends one
	 * request.
	 */
	public void operation() {
		if (isExecute) {
			isExecute = false;
			saveBtn.setText("提交中");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TCertificate currentData = appContext.addMyCertificate(activity, titleText, contentText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_my_certificate_btn_image:
			// The callback gets the chosen file paths. It replaces currentFileList with them and
			// uploads that batch.
			CameraUtil.getInstance().doPickPhotoAction(activity, 6, new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					currentFileList = new ArrayList<File>();
					for (String data : dataList) {
						currentFileList.add(new File(data));
					}
					uploadImage();
				}
			});
			break;
		case R.id.add_my_certificate_save_btn:
			saveMethod();
			break;
		}
	}

}

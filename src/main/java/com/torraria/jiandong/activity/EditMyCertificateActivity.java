/*
 * Edits one certificate record on a screen opened with an "id" extra. The record's title, content
 * and images are fetched, shown for editing, then sent back together. Each network call runs on
 * its own Thread and posts its reply to dataHandler, whose what code picks the step: 0 for the
 * save reply, 1 for an image upload, 2 for the first load. Images added by camera or picker are
 * uploaded at once, and the returned entries are appended to dataList, which backs the grid. On
 * save, the image ids in the adapter's list are joined into one string, and isExecute lets only
 * one save request run at a time.
 */
package com.torraria.jiandong.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.ImageManageAdapter;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;
import com.torraria.jiandong.vo.TImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditMyCertificateActivity extends BaseActivity implements View.OnClickListener, ImageManageAdapter.RemoveListener {

	private Activity activity;
	private ImageView backBtn;
	
	private Button saveBtn;
	private Button imageBtn;
	
	private NoScrollGridView gridView;
	
	private EditText titleView;
	private EditText contentView;
	
	private ImageManageAdapter adapter;
	
	/**
	 * Record id from the "id" extra, sent with the load, save and image-removal requests.
	 */
	private String currentId;
	
	private String currentImageId;

	/**
	 * True when no save is running. operation clears it and the save reply (what 0) sets it back,
	 * so repeated taps on the save button send one request.
	 */
	private boolean isExecute = true;

	/**
	 * Set by saveMethod on the UI thread and read by the save thread started in operation.
	 */
	private String titleText;
	private String contentText;
	private String imagesText;

	private List<Map<String,Object>> dataList = new ArrayList<>();

	private List<File> currentFileList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_certificate);
		activity = this;
		initViews();
		bindEvents();
		currentId = ParamUtil.parseString(getIntent().getStringExtra("id"));
		// An empty id means the record cannot be identified, so a toast is shown and the page is
		// closed.
		if("".equals(currentId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView)this.findViewById(R.id.system_btn_back);
		
		saveBtn = (Button)this.findViewById(R.id.add_my_certificate_save_btn);
		imageBtn = (Button)this.findViewById(R.id.add_my_certificate_btn_image);
		
		gridView = (NoScrollGridView)this.findViewById(R.id.add_my_certificate_grid_view);
		
		titleView = (EditText)this.findViewById(R.id.add_my_certificate_text_title);
		contentView = (EditText)this.findViewById(R.id.add_my_certificate_text_content);
		
		TextView title = (TextView)this.findViewById(R.id.system_text_title);
		title.setText("编辑证书");
		
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}
	
	/**
	 * Reads the form and marks the title field when it is empty, since only the title is required
	 * and content may be empty. It builds imagesText, then calls operation only when the title is
	 * present.
	 */
	private void saveMethod(){
		
		titleText = ParamUtil.parseString(this.titleView.getText().toString());
		contentText = ParamUtil.parseString(this.contentView.getText().toString());
		
		boolean saveFlag = true;
		if("".equals(titleText)){
			this.titleView.setError("请输入名称");
			saveFlag = false;
		}else{
			this.titleView.setError(null);
		}
		
		// Each image map's "imageId" is written with a trailing comma, so ids "3" and "7" give
		// "3,7,". A null or empty list leaves imagesText empty.
		List<Map<String, Object>> tmpImageList = adapter.list;
		this.imagesText = "";
		if(tmpImageList != null){
			for(Map<String, Object> map : tmpImageList){
				Integer imageId = ParamUtil.parseInteger((String)map.get("imageId"), 0);
				if(imageId != null){
					this.imagesText += imageId + ",";
				}
			}
		}
		
		if(saveFlag){
			operation();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures are ignored. The take-photo request is the camera shot, whose file
		// path comes from CameraUtil.
		if(Activity.RESULT_OK == resultCode){
			String filePath = null;
			switch (requestCode) {
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
					filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					// A fresh list holds only this photo, so uploadImage sends the new shot and no
					// files from an earlier pick.
					currentFileList = new ArrayList<>();
					currentFileList.add(new File(filePath));
					uploadImage();
					break;
				default:
					break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Save reply: code 200 shows a toast and closes the page, and any other code shows the
			// server's message. Either way isExecute and the button label are restored, so saving
			// can be tried again.
			case 0:
				TCertificate currentData = (TCertificate)msg.obj;
				String msgText = ParamUtil.parseString(currentData.getMsg() + "");
				Integer code = ParamUtil.parseInteger(currentData.getCode()+"", 0);
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity, msgText);
				}
				isExecute = true;
				saveBtn.setText("提交");
				break;
			// Upload reply: on code 200 the returned image entries are appended after the images
			// already shown.
			case 1:
				TImage imageData = (TImage)msg.obj;
				String imageMsgText = ParamUtil.parseString(imageData.getMsg() + "");
				Integer imageCode = ParamUtil.parseInteger(imageData.getCode()+"", 0);
				if(imageCode.equals(200)){
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String,Object>> addedImages = imageData.getData();
					dataList.addAll(addedImages);
					adapter.notifyDataSetChanged();
				}else{
					UIHelper.getInstance().showToast(activity, imageMsgText);
				}
				break;
			// Load reply: the button label is reset first. On code 200 the form is filled and the
			// stored images are added to the grid; on any other code the fields stay empty.
			case 2:
				TCertificate certificateData = (TCertificate)msg.obj;
				saveBtn.setText("提交");
				Integer certificateCode = ParamUtil.parseInteger(certificateData.getCode()+"", 0);
				if(certificateCode.equals(200)){
					Map<String, Object> map = certificateData.getMap();
					String title = ParamUtil.parseString((String)map.get("title"));
					String content = ParamUtil.parseString((String)map.get("content"));
					titleView.setText(title);
					contentView.setText(content);
					List<Map<String,Object>> imageList = (List<Map<String,Object>>)map.get("imageList");
					if(imageList != null){
						dataList.addAll(imageList);
						adapter.notifyDataSetChanged();
					}
				}
			default:
				
				break;
			}
		}
	};
	
	/**
	 * Uploads whatever currentFileList holds when the thread runs, then posts the reply as what 1.
	 */
	public void uploadImage(){
		new Thread(){
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadMyCertificateImage(activity, currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			};
		}.start();
	}
	
	/**
	 * Sends the edit with the values saveMethod stored. It is ignored while an earlier save still
	 * waits for its reply.
	 */
	public void operation(){
		if(isExecute){
			isExecute = false;
			saveBtn.setText("提交中");
			new Thread(){
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TCertificate currentData = appContext.editMyCertificate(activity, currentId, titleText, contentText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				};
			}.start();
		}
	}
	
	/**
	 * Fetches the record for currentId and posts the reply as what 2.
	 */
	public void loadData(){
		new Thread(){
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TCertificate currentData = appContext.queryMyCertificate(activity, currentId);
				dataHandler.sendMessage(dataHandler.obtainMessage(2, currentData));
			};
		}.start();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_my_certificate_btn_image:
			// The picker's callback receives the chosen file paths. They replace currentFileList
			// and are uploaded together in one request.
			CameraUtil.getInstance().doPickPhotoAction(activity, 6, new CameraCallBack(){
				@Override
				public void method(List<String> dataList) {
					currentFileList = new ArrayList<>();
					for(String data : dataList){
						currentFileList.add(new File(data));
					}
					uploadImage();
				}
			});
			break;
		case R.id.add_my_certificate_save_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRemove(String imageId) {
		currentImageId = imageId;
		new Thread(){
			public void run() {
				AppContext appContext = AppContext.getInstance();
				appContext.removeImage(activity, imageId, currentId);
			};
		}.start();
		
	}

	
}

/*
 * Shows one of the user's certificates and lets the user delete it. The id arrives as the intent
 * extra named id. loadData fetches the record on a worker thread at creation and on every resume,
 * then posts it to dataHandler, which fills the title, text and image grid on the main thread.
 * Tapping an image opens a gallery of all the images, starting at that one. The delete button runs
 * RemoveCertificate, and isOpt blocks further delete taps until the server answers; success closes
 * the screen.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.ImageAdapter;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.GalleryDialog;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* @ClassName: MyCertificateDetailActivity 
* @Description: 个人证书查看及删除
 */
public class MyCertificateDetailActivity extends BaseActivity implements View.OnClickListener{
	//页面控件
	private ImageView backBtn;
	private TextView titleView;
	private TextView btnView;
	private TextView contentView;
    private NoScrollGridView gridView;//图片列表
	
	private Context context;
	private Activity activity;
	
	private String currentId;//当前证书ID
	/**
	 * Cleared in RemoveCertificate.onPreExecute and set again in onPostExecute, and onClick checks
	 * it, so at most one delete request is in flight at a time.
	 */
	private boolean isOpt=true;	//是否可以执行数据请求
	private List<Map<String, Object>> imageList=new ArrayList<Map<String,Object>>();//当前图片资源
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_certificate_detail);
		context=this;
		activity=this;
		initViews();
		bindEvents();
		currentId=ParamUtil.parseString(getIntent().getStringExtra("id"));
		// An empty id leaves the screen nothing to show, so it closes with a toast.
		if("".equals(currentId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
        loadData();//加载列表数据
	}
	
	@Override
	protected void initViews() {
		backBtn=(ImageView) findViewById(R.id.system_btn_back);
		titleView=(TextView) findViewById(R.id.system_text_title);
		btnView=(TextView) findViewById(R.id.remove_my_certificate_btn);
		contentView=(TextView) findViewById(R.id.my_certificate_detail_content);
		gridView =(NoScrollGridView) findViewById(R.id.my_certificate_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		btnView.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the record is fetched again each time the screen
		// returns to the front, for example after the edit screen started by goEditMethod.
		loadData();//加载列表数据
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back://返回
			finish();
			break;
		case R.id.remove_my_certificate_btn://删除
			if(isOpt){
				new RemoveCertificate().execute();
			}
			break;
		}
	}
	/**
	 * 
	* @Title: loadData 
	* @Description: 页面数据查询
	 */
	public void loadData(){
		// The query runs off the main thread. The result goes back as message 0 to dataHandler,
		// which was created on the main thread and so touches the views only there.
		new Thread(){
			@Override
			public void run() {
				AppContext appContext=AppContext.getInstance();
				TCertificate currentData=appContext.queryMyCertificate(activity,currentId);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
			}
		}.start();
	}
	/**
	 * 
	* @Title: goEditMethod 
	* @Description: 详情编辑
	* @param v    
	 */
	public void goEditMethod(View v){
		// The edit screen receives the id under the key id, the same key this screen reads in
		// onCreate.
		Map<String, String> mapParams=new HashMap<String, String>();
		mapParams.put("id", currentId);	
		ActivityTool.indent(activity,EditMyCertificateActivity.class, mapParams);
	}

	/**
	 * 
	 * @ClassName: RemoveCertificate
	 * @Description: 删除当前证书信息
	 */
	class RemoveCertificate extends AsyncTask<Void, Void, TCertificate>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request, so the flag and the busy label change
			// before a second tap can be handled.
			isOpt=false;
			btnView.setText("删除中");		
		}
		
		@Override
		protected TCertificate doInBackground(Void... params) {
			AppContext appContext=AppContext.getInstance();
			TCertificate tCertificate=appContext.removeCertificate(
					(Activity)context, currentId);
			return tCertificate;
		}
		@Override
		protected void onPostExecute(TCertificate result) {
			// Only code 200 counts as a deletion. Any other code restores the button label and
			// shows the server's message, so the user can try again.
			Integer code=ParamUtil.parseInteger(result.getCode()+"",0);
			String msg=ParamUtil.parseString(result.getMsg()+"");
			if(code.equals(200)){
				UIHelper.getInstance().showToast(context, "删除成功");
				finish();
			}else{
				btnView.setText("删除");
				UIHelper.getInstance().showToast(context, msg);
			}
			isOpt=true;
		}
	}
	/**
	 * 
	* @Title: dataHandler 
	* @Description: 事件机制处理信息显示
	 */
	private Handler dataHandler= new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only message 0, the one sent by loadData, is handled.
			if(msg.what==0){
				TCertificate tCertificate=(TCertificate)msg.obj;
				Integer code=ParamUtil.parseInteger(""+tCertificate.getCode(),0);
				// On any code other than 200 the views keep their previous text and images.
				if(code.equals(200)){//有数据返回
					Map<String, Object> map=tCertificate.getMap();
					String title=ParamUtil.parseString((String) map.get("title"));
					String content=ParamUtil.parseString((String) map.get("content"));
					titleView.setText(title);
					contentView.setText(content);
					// A null list skips the adapter, so the grid keeps what it showed before, and
					// its click listener keeps reading the list that grid shows.
					imageList=(List<Map<String, Object>>) map.get("imageList");
					if(imageList!=null){
						final List<Map<String, Object>> shownList=imageList;
						ImageAdapter imageAdapter=new ImageAdapter(context,imageList);
						gridView.setAdapter(imageAdapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {//显示图集
								// The URL list is built from shownList in the adapter's order, so
								// the tapped position opens the gallery on the same image. Each
								// filePath is appended to a fixed image host prefix.
								List<String> imageArray=new ArrayList<String>();
								for (Map<String, Object> map : shownList) {
									String filePath=ParamUtil.parseString((String) map.get("filePath"));
									imageArray.add("http://images.example/"+filePath);//完整地址
								}
								GalleryDialog galleryDialog=new GalleryDialog(context, 
										imageArray,position);
								galleryDialog.show();
							}
						});
					}
				}
			}
		}
	};
}

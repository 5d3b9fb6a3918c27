/*
 * Shows a home screen with a carousel of images above a grid of certificate categories, and both
 * are filled from AppContext queries. lazyLoad starts the two loads. The image list is fetched on
 * a plain thread and handed to dataHandler as message 0, and the grid data comes through
 * LoadDataTask, whose onPostExecute runs on the main thread. isImage and isData stop lazyLoad from
 * repeating a load that has already succeeded. isLoad stops refresh, scroll-bottom and click
 * callbacks from starting a second grid load while one is still running.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.adapter.SlideImageAdapter;
import android.frame.base.BaseFragment;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.LayoutRefreshView;
import android.frame.view.NoScrollGridView;
import android.frame.view.SlideImageView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.IndexAdapter;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;
import com.torraria.jiandong.vo.TImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述:首页
 */
public class HomeFragment extends BaseFragment implements LayoutRefreshView.RefreshListener{
	private Activity activity;
	private Context context;
	private View currentView;
	private SlideImageView slideImageView;
	private NoScrollGridView gridView;
	private IndexAdapter adapter;
	private View headerLayout;
	private int screenWidth,screenHeight;
	//数据集合
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * Holds each carousel entry's raw map at the same index as its URL in imageList, so one click
	 * position selects both the link data and the image.
	 */
	private List<Map<String, Object>> imageDataList=new ArrayList<Map<String,Object>>();
	/**
	 * True while no grid load is running. queryData clears it before starting a task, and
	 * onPostExecute sets it back whatever the reply code.
	 */
	private boolean isLoad = true;
	/**
	 * Category id passed to every grid query. Nothing here changes it, so each load asks for the
	 * same set.
	 */
	private String currentId="0";
	private List<String> imageList = new ArrayList<String>();
	
	private boolean isImage=true;//标记是否要加载网络图片
	private boolean isData = true;// 标记是否要加载数据
	public HomeFragment() {
		super(R.layout.fragment_home);
	}

	/**
	 * Screen size is read before initView because the carousel height is derived from the width.
	 */
	@Override
	protected void initFragment(View view) {
		this.currentView = view;
		context = currentView.getContext();
		activity = getActivity();
		DisplayMetrics dm = DisplayUtil.displayMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
		initView();
		bindEvent(); 
	}
	
	/**
	 * Each load repeats only until it succeeds once. A failed reply leaves its flag true, so the
	 * next lazyLoad tries again.
	 */
	@Override
	protected void lazyLoad() {
		if(isImage ){
			operationImage();
		}
		if (isData) {
			new LoadDataTask().execute();
		}
	}
	
	private void initView() {
		slideImageView = (SlideImageView) currentView.findViewById(R.id.swtich_image_ui);
		gridView = (NoScrollGridView) currentView.findViewById(R.id.index_grid_view);
				
		// The carousel is as wide as the screen and half as tall. A 1080-pixel-wide screen gives
		// 1080 × 540, and integer division means 1081 also gives 540.
		LinearLayout.LayoutParams pageParams = new  LinearLayout.LayoutParams(screenWidth,screenWidth/2);
		slideImageView.setLayoutParams(pageParams);
		// The adapter keeps a reference to dataList, which LoadDataTask later fills in place.
		adapter = new IndexAdapter(context, dataList);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Called from dataHandler after the maps are collected. The click listener indexes
	 * imageDataList and imageList by the same position, which relies on both being appended
	 * together.
	 */
	private void slideImageMethod(){
		 this.setOnceLoadComplete();
		 slideImageView.bulider(imageList);
		slideImageView.setOnImageClickListener(new SlideImageAdapter.OnImageClickListener() {
			@Override
			public void onClick(View view, int position) {
				Map<String, Object> dataMap = imageDataList.get(position);
				String adWords = ParamUtil.parseString((String) dataMap.get("adWords"));
				String adUrl = ParamUtil.parseString((String) dataMap.get("adUrl"));
				String imageUrl=imageList.get(position);
				ActivityTool.webViewIndent((Activity) context, adWords, adUrl, "", imageUrl);
			} 
        });
	}
	
	
	@Override
    public void onStart(){
       super.onStart();
       slideImageView.onStart(); 
    }
	@Override
    public void onStop() {
       super.onStop();
       slideImageView.onStop();
    }

	private void bindEvent() {
		
	}
	
	/**
	 * Refresh, scroll-to-bottom and message clicks all reload the full category set through
	 * queryData. No paging happens here.
	 */
	@Override
	public void onRefresh(LayoutRefreshView arg0) {
		queryData();
	}
	@Override
	public void onScrollBottom(LayoutRefreshView arg0, TextView arg1) {
		queryData();
	}
	
	
	/**  
	 * 获取首页轮播图片数据
	 */
	public void operationImage() {
		// The network query runs off the main thread. Only the message carries the result back, so
		// all view work happens in dataHandler.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.queryImageList(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));// 发送消息，并传回数据
			}
		}.start();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage updates the image lists and the carousel there.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TImage currentData = (TImage) msg.obj;
				// The reply counts as success only when its code, turned into text and parsed with
				// 0 as fallback, equals 200. Any other code changes nothing and leaves isImage
				// true.
				int code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
				if (code == 200) {
					List<Map<String, Object>> dataList = currentData.getData();
					for (Map<String, Object> dataMap : dataList) {
						String adFile = ParamUtil.parseString((String) dataMap.get("adFile"));
						// Each ad file name becomes a full URL by prefixing it with a fixed upload
						// address.
						String imageUrl="http://app.example/upload/"+adFile;
						imageList.add(imageUrl);
						imageDataList.add(dataMap);
					}
					slideImageMethod();
					isImage=false;
				}
				break;
			}
		}
	};
	
	/**
	 * A call made while a task runs does nothing. The flag is cleared before execute, so a
	 * callback arriving during the load sees it false.
	 */
	private void queryData(){
		if(isLoad){
			isLoad=false;
			new LoadDataTask().execute();
		};
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		queryData();
	}
	
	/**
	 *下载证书分类数据集合 
	 */
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected TCertificate doInBackground(Void... arg0) {
			return AppContext.getInstance().queryCertificateClassList(activity, currentId, "");
		}
		@Override
		protected void onPostExecute(TCertificate certificate) {
			int code=ParamUtil.parseInteger(certificate.getCode()+"", 0);
			if(code==200){
				// The list is cleared and refilled rather than reassigned, so the adapter that
				// holds it sees the new rows. notifyDataSetChanged runs even on failure, and
				// isLoad is restored last to allow the next request.
				dataList.clear();
				dataList.addAll(certificate.getData());
				isData=false;
			}
			adapter.notifyDataSetChanged();
			isLoad=true;
		}
	}
	
}

/*
 * Shows a carousel of images inside a header above a grid of certificate categories, wrapped in a
 * LayoutRefreshView for pull-to-refresh. lazyLoad starts an image fetch on a plain thread, which
 * posts its result to dataHandler, and a LoadDataTask for the grid. isImage and isData stop a load
 * that has succeeded from being repeated. isLoad lets refresh, scroll and click callbacks start at
 * most one grid task at a time, and each finished task closes the pull view's refresh indicator.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.adapter.SlideImageAdapter;
import android.frame.base.BaseFragment;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.HeaderGridView;
import android.frame.view.LayoutRefreshView;
import android.frame.view.SlideImageView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.IndexAdapter;
import com.torraria.jiandong.config.Config;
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
public class IndexFragment extends BaseFragment implements LayoutRefreshView.RefreshListener{
	private Activity activity;
	private Context context;
	private View currentView;
	private SlideImageView slideImageView;
	private HeaderGridView gridView;
	private IndexAdapter adapter;
	private View headerLayout;
	private int screenWidth,screenHeight;
	
	private LayoutRefreshView pullView;
	//数据集合
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to imageList: the entry at each index holds the ad fields for the image URL at the
	 * same index.
	 */
	private List<Map<String, Object>> imageDataList=new ArrayList<Map<String,Object>>();
	/**
	 * True when no grid load is running. queryData clears it and onPostExecute restores it on
	 * every reply.
	 */
	private boolean isLoad = true;
	/**
	 * Category id for every grid query. It is never changed here.
	 */
	private String currentId="0";
	private List<String> imageList = new ArrayList<String>();
	
	private boolean isImage=true;//标记是否要加载网络图片
	private boolean isData = true;// 标记是否要加载数据
	public IndexFragment() {
		super(R.layout.fragment_index);
	}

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
	 * The image load and the grid load run independently. Each is skipped once its flag has been
	 * cleared by a successful reply.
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
		pullView = (LayoutRefreshView) currentView.findViewById(R.id.pull_view_index);
		gridView = (HeaderGridView) currentView.findViewById(R.id.index_grid_view);
		
		// The header is inflated without a parent and attached to the grid, so the carousel
		// scrolls with the rows. slideImageView is looked up in the header, not in the fragment
		// view.
		headerLayout = LayoutInflater.from(context).inflate(R.layout.item_index_header, null);
		slideImageView=(SlideImageView) headerLayout.findViewById(R.id.swtich_image_ui);
				
		gridView.addHeaderView(headerLayout);
		// Full screen width and half that height: 720 pixels wide gives 720 × 360.
		LinearLayout.LayoutParams pageParams = new  LinearLayout.LayoutParams(screenWidth,screenWidth/2);
		slideImageView.setLayoutParams(pageParams);
		adapter = new IndexAdapter(context, dataList);
		// The fragment registers itself as the pull view's listener, so onRefresh, onScrollBottom
		// and onClickMessage arrive here.
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		gridView.setAdapter(adapter);
	}
	
	private void slideImageMethod(){
		 this.setOnceLoadComplete();
		 // The carousel gets a copy of imageList, so later appends to the field do not change the
		 // list it was built with. The click listener still reads the field by position.
		 slideImageView.bulider(new ArrayList<String>(imageList));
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
		// The query runs on a new thread, and its result reaches the UI only through dataHandler.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.queryImageList(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));// 发送消息，并传回数据
			}
		}.start();
	}

	/**
	 * Runs on the looper of the thread that built the fragment. Message 0 carries the TImage reply
	 * from operationImage.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TImage currentData = (TImage) msg.obj;
				int code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
				// Only a code parsed as 200 fills the lists and builds the carousel. Otherwise
				// isImage stays true and lazyLoad retries.
				if (code == 200) {
					List<Map<String, Object>> dataList = currentData.getData();
					for (Map<String, Object> dataMap : dataList) {
						String adFile = ParamUtil.parseString((String) dataMap.get("adFile"));
						// The stored file name is appended to a fixed upload address to form the
						// image URL.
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
	 * The guard drops calls made while a task is running, so pulling and scrolling at once starts
	 * one load, not two.
	 */
	private void queryData(){
		if(isLoad){
			isLoad=false;
			new LoadDataTask().execute();
		};
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		// The indicator is shown before queryData. If a load is already running, queryData does
		// nothing and that task's finishRefresh closes the indicator.
		pullView.startRefresh();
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
				// Cleared and refilled in place because the adapter holds this same list.
				dataList.clear();
				dataList.addAll(certificate.getData());
				// All categories arrive in one reply, so the pull view is told there is nothing
				// more to page in.
				pullView.setMoreData(false);
				isData=false;
			}
			adapter.notifyDataSetChanged();
			// finishRefresh runs after every reply, success or not, so the indicator closes after
			// each completed load.
			pullView.finishRefresh();
			isLoad=true;
		}
	}
	
}

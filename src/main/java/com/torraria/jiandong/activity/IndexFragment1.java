/*
 * Shows a carousel of images and a grid of certificate categories, both inside the header of a
 * ListView, with a LayoutRefreshView for pull-to-refresh. lazyLoad fetches the image list on a
 * plain thread, which hands it to dataHandler, and starts LoadDataTask for the grid data.
 * Successful replies clear isImage and isData so lazyLoad does not reload them. isLoad allows only
 * one grid task at a time. The grid's IndexAdapter reads dataList, while the ListView body has its
 * own NormalAdapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.IndexAdapter;
import com.torraria.jiandong.adapter.NormalAdapter;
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
public class IndexFragment1 extends BaseFragment implements LayoutRefreshView.RefreshListener{
	private Activity activity;
	private Context context;
	private View currentView;
	private SlideImageView slideImageView;
	private ListView listView;
	private NoScrollGridView gridView;
	private IndexAdapter adapter;
	private View headerLayout;
	private int screenWidth,screenHeight;
	
	private LayoutRefreshView pullView;
	//数据集合
	private List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
	/**
	 * Raw ad maps kept index-aligned with imageList, so a carousel click at position n reads both
	 * lists at n.
	 */
	private List<Map<String, Object>> imageDataList=new ArrayList<Map<String,Object>>();
	/**
	 * True when no grid load is in flight. Cleared in queryData and restored at the end of
	 * onPostExecute.
	 */
	private boolean isLoad = true;
	/**
	 * Category id sent with every grid query. It stays unchanged here.
	 */
	private String currentId="0";
	private List<String> imageList = new ArrayList<String>();
	
	private boolean isImage=true;//标记是否要加载网络图片
	private boolean isData = true;// 标记是否要加载数据
	public IndexFragment1() {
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
	 * Only loads whose earlier attempt did not succeed are started again.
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
		// The category grid lives in the header, not in the fragment layout.
		listView = (ListView) currentView.findViewById(R.id.index_list_view);
		
		headerLayout = LayoutInflater.from(context).inflate(R.layout.item_index_header, null);
		slideImageView=(SlideImageView) headerLayout.findViewById(R.id.swtich_image_ui);
		// The grid is found inside the inflated header alongside the carousel, so both scroll as
		// the first list item.
		gridView = (NoScrollGridView) headerLayout.findViewById(R.id.index_grid_view);
				
		// The header is added before listView.setAdapter. Older Android releases reject ListView
		// headers added after the adapter is set.
		listView.addHeaderView(headerLayout);
		// Screen width by half the width: 1080 pixels wide gives a 540-pixel-high carousel.
		LinearLayout.LayoutParams pageParams = new  LinearLayout.LayoutParams(screenWidth,screenWidth/2);
		slideImageView.setLayoutParams(pageParams);
		adapter = new IndexAdapter(context, dataList);
		// The fragment itself receives the pull view's refresh, scroll-bottom and message-click
		// callbacks.
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		// The grid adapter shares dataList, which LoadDataTask refills in place.
		gridView.setAdapter(adapter);
		
		// The list's own rows come from NormalAdapter. The category data is shown only in the
		// header grid.
		NormalAdapter normalAdapter = new NormalAdapter();
		listView.setAdapter(normalAdapter);
	}
	
	private void slideImageMethod(){
		 this.setOnceLoadComplete();
		 // imageList itself is passed here, the same list dataHandler appends to.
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
		// Network work stays off the main thread. The result travels back as message 0.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.queryImageList(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));// 发送消息，并传回数据
			}
		}.start();
	}

	/**
	 * Handles the image reply on the looper of the thread that created the fragment, where view
	 * changes are made.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TImage currentData = (TImage) msg.obj;
				int code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
				// Only code 200 fills the carousel. Any other code leaves isImage true for a later
				// lazyLoad.
				if (code == 200) {
					List<Map<String, Object>> dataList = currentData.getData();
					for (Map<String, Object> dataMap : dataList) {
						String adFile = ParamUtil.parseString((String) dataMap.get("adFile"));
						// Full image URL formed by appending the reply's file name to a fixed
						// upload address.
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
	 * A call made while isLoad is false is ignored. The running task's result serves it.
	 */
	private void queryData(){
		if(isLoad){
			isLoad=false;
			new LoadDataTask().execute();
		};
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView arg0, TextView arg1) {
		// Shows the indicator, then requests a load. If one is already running, its onPostExecute
		// closes the indicator.
		pullView.startRefresh();
		queryData();
	}
	
	/**
	 *下载证书分类数据集合 
	 */
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected TCertificate doInBackground(Void... arg0) {
			 TCertificate certificate=AppContext.getInstance().queryCertificateClassList(activity, currentId, "");
			return certificate;
		}
		@Override
		protected void onPostExecute(TCertificate certificate) {
			int code=ParamUtil.parseInteger(certificate.getCode()+"", 0);
			if(code==200){
				// Replaces the old rows in place. The whole category set comes in one reply.
				dataList.clear();
				List<Map<String, Object>> map=certificate.getData();
				dataList.addAll(map);
				// No further pages exist for categories, so load-more is turned off after a
				// successful load.
				pullView.setMoreData(false);
				isData=false;
			}
			// The adapter is notified and the indicator closed even when the code is not 200.
			// isLoad is reset last so later requests go through.
			adapter.notifyDataSetChanged();
			pullView.finishRefresh();
			isLoad=true;
		}
	}
	
}

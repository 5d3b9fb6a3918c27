/*
 * Builds a screen made of a list whose header holds an image slider and a grid; the grid is filled
 * from a certificate class list. The first lazyLoad starts two independent fetches. A plain thread
 * queries the slider images and hands the result to dataHandler. LoadDataTask fetches the grid
 * rows and applies them in onPostExecute. isImage and isData stay true until their fetch returns
 * code 200, so a later lazyLoad retries only what failed. Pull-to-refresh, bottom scroll and
 * message taps all go through queryData, where isLoad lets only one LoadDataTask run at a time.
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
import android.frame.view.NoScrollListView;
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

public class TestFragment extends BaseFragment implements LayoutRefreshView.RefreshListener{
	
	private View currentView;
	private Context context;
	private Activity activity;
	
	private int screenWidth;
	private int screenHeight;
	private LayoutRefreshView pullView;
	private ListView listView;
	private IndexAdapter adapter;
	private SlideImageView slideImageView;
	private View headerLayout;
	private NoScrollGridView gridView;
	/**
	 * Slider image URLs, kept index-aligned with imageDataList so a clicked slide index finds its
	 * ad entry in both lists.
	 */
	private List<String> imageList = new ArrayList<String>();
	private boolean isImage = true;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	private boolean isData = true;
	private boolean isLoad = true;
	private List<Map<String, Object>> imageDataList = new ArrayList<Map<String,Object>>();
	/**
	 * Parent id passed to the certificate query; nothing here changes it, so every load asks for
	 * the same list.
	 */
	private String currentId = "0";
	
	public TestFragment() {
		super(R.layout.fragment_test);
	}

	@Override
	protected void initFragment(View view) {
		
		currentView = view;
		context = currentView.getContext();
		activity = getActivity();
		
		// Screen size must be read before initView, which sizes the slider from screenWidth.
		DisplayMetrics dm = DisplayUtil.displayMetrics(activity);  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;
        
        initView();
        bindEvent();
		
	}
	
	
	@Override
	protected void lazyLoad() {
		// Each flag is cleared only after a 200 response, so a failed fetch is retried on the next
		// lazyLoad and a successful one is not repeated.
		if(isImage){
			operationImage();
		}
		if(isData){
			new LoadDataTask().execute();
		}
		
	}
	
	private void initView() {
		
		pullView = (LayoutRefreshView) currentView.findViewById(R.id.pull_view_index);
		
		listView = (NoScrollListView) currentView.findViewById(R.id.index_list_view);
		// The header carries both the slider and the grid, so they scroll together with the list.
		headerLayout = LayoutInflater.from(context).inflate(R.layout.item_index_header, null);
		slideImageView = (SlideImageView) headerLayout.findViewById(R.id.swtich_image_ui);
		gridView = (NoScrollGridView) headerLayout.findViewById(R.id.index_grid_view);
		
		listView.addHeaderView(headerLayout);
		
		// The slider keeps a 2:1 shape: a 1080-pixel-wide screen gives a 1080 x 540 slider.
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(screenWidth, screenWidth/2);
		slideImageView.setLayoutParams(pageParams);
		
		// The adapter holds dataList itself, so LoadDataTask must refill that same list in place
		// rather than assign a new one.
		adapter = new IndexAdapter(context, dataList);
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		
		gridView.setAdapter(adapter);
		
		NormalAdapter normalAdapter = new NormalAdapter();
		listView.setAdapter(normalAdapter);
		
	}
	
	private void slideImageMethod() {
		setOnceLoadComplete();
		slideImageView.bulider(imageList);
		slideImageView.setOnImageClickListener(new SlideImageAdapter.OnImageClickListener() {
			@Override
			public void onClick(View v, int index) {
				// Both lists were appended in the same loop in dataHandler, so index points at the
				// matching ad data and image URL.
				Map<String, Object> data = imageDataList.get(index);
				String adWords = ParamUtil.parseString((String)data.get("adWords"));
				String adUrl =ParamUtil.parseString((String)data.get("adUrl"));
				String imageUrl = imageList.get(index);
				ActivityTool.webViewIndent((Activity)context, adWords, adUrl, "", imageUrl);
			}
		});
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The slider is started and stopped along with the fragment.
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
	public void onRefresh(LayoutRefreshView view) {
		queryData();
	}

	@Override
	public void onScrollBottom(LayoutRefreshView view, TextView messageView) {
		queryData();
	}
	
	
	
	public void operationImage() {
		new Thread(){
			@Override
			public void run() {
				
				AppContext appContext = AppContext.getInstance();
				// The network call runs off the main thread; its result is posted to dataHandler,
				// which was created with the fragment and handles it on that thread's looper.
				TImage data=appContext.queryImageList(activity);		
				dataHandler.sendMessage(dataHandler.obtainMessage(0, data));
				
			}
		}.start();
	}

	Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TImage imageData = (TImage)msg.obj;	
				// The code is turned into a string and parsed with 0 as the default, and anything
				// other than 200 leaves isImage true for a retry.
				Integer code= ParamUtil.parseInteger(imageData.getCode()+"",0);
				if(code.equals(200)){
					List<Map<String, Object>>  map = imageData.getData();
					// The lists are appended to, not cleared, so each successful call adds to the
					// slides already there.
					for (Map<String, Object> data : map) {
						String adFile = ParamUtil.parseString((String)data.get("adFile"));
						String filePath= "http://images.example/upload/"+adFile;
						imageList.add(filePath);
						imageDataList.add(data);
					}
					// The slider is built only after both lists are filled, so clicks never index
					// past them.
					slideImageMethod();
					isImage = false;
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void queryData() {
		// isLoad acts as a lock: it is dropped here and restored in onPostExecute whether or not
		// the load succeeded, so rapid gestures start only one task.
		if(isLoad){
			isLoad= false;
			new LoadDataTask().execute();
		}
	}

	/**
	 * 读取列表数据
	 */
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		
		@Override  
		protected TCertificate doInBackground(Void... params) {
			AppContext appContext = AppContext.getInstance();
			// Runs on a background thread with the fixed currentId and an empty second argument.
			return appContext.queryCertificateClassList(activity, currentId, "");
		}

		@Override  
		protected void onPostExecute(TCertificate results) {
			
			Integer code= ParamUtil.parseInteger(results.getCode()+"",0);
			if(code.equals(200)){
				
				// Clear then addAll replaces the rows rather than appending, so a refresh shows
				// the list once without duplicates.
				dataList.clear();
				dataList.addAll(results.getData());
				
				// There is no paging, so after any successful response the pull view is told there
				// is nothing more to load.
				pullView.setMoreData(false);
				isData = false;
			}
			// These steps run on failure too, so the spinner stops and the user can retry.
			adapter.notifyDataSetChanged();
			pullView.finishRefresh();
			isLoad = true;//解除占位符
			
		}  
	}
	
	@Override
	public void onClickMessage(LayoutRefreshView view, TextView messageView) {
		// Shows the refresh indicator first, since this path does not start from a pull gesture.
		pullView.startRefresh();
		queryData();
	}
	
}

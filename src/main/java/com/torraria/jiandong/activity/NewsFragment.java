/*
 * Builds a tabbed news screen whose tabs come from the server. lazyLoad runs CategoryTask, which
 * fetches the category list. When rows come back, addViews makes one radio button and one
 * ItemNewsFragment per category, keyed by the row's id, and wires them to the ViewPager. Tab taps
 * and page swipes both end in changePageMethod, which slides the cursor under the chosen tab,
 * switches the page and scrolls the tab strip; currentRadioLeft carries the cursor position
 * between calls. If no rows come back, a message panel with a retry button is shown instead.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.adapter.ListFragmentPagerAdapter;
import android.frame.base.BaseFragment;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener{

	private View currentView;//当前view容器
	private Context context;
	private Activity activity;
	private FragmentManager fm;
	
	private ViewPager viewPager;
	
	private LinearLayout newsLayoutUI;//内容页UI
	private LinearLayout newsMessageUI;//提示页UI
	
	private TextView newsMessageBtn;
	
	/**
	 * Width in pixels of one tab and of the cursor. addViews recomputes it from the screen width.
	 */
	private int screenWidth=100;//移动底图的宽度
	private int screenTotal=1;//平分屏幕的栏目数
	
	/**
	 * Left edge of the cursor after the last change, used as the start point of the next slide
	 * animation.
	 */
	private float currentRadioLeft=0f;
	
	private List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
	
	private List<Fragment> mFragments=new ArrayList<Fragment>();//分内容页容器
	private List<RadioButton> mRadioList=new ArrayList<RadioButton>();

	private Button imageCursor;
	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorizontalScrollView=null;
	
	private ListFragmentPagerAdapter mPagerAdapter;
	
	private boolean isLoad = true;
	public NewsFragment() {
		super(R.layout.fragment_news);
	}
	
	@Override
	protected void initFragment(View view) {		
		currentView=view;
		context=currentView.getContext();
		activity=getActivity();
		fm=((MainActivity)activity).fragmentManager;
		
		initViews();
		bindEvents();
	}
	@Override
	protected void lazyLoad() {
		/*最后开始加载数据*/
		queryCategory();
	}
	
	protected  void initViews(){
		mRadioGroup = (RadioGroup)currentView.findViewById(R.id.news_radio_group);
		mHorizontalScrollView=(HorizontalScrollView)currentView.findViewById(R.id.news_horizontal_scroll_view); 
		viewPager = (ViewPager) currentView.findViewById(R.id.news_viewpager);
		imageCursor=(Button) currentView.findViewById(R.id.news_cursor);
		imageCursor.setWidth(screenWidth);
		
		newsLayoutUI=(LinearLayout) currentView.findViewById(R.id.news_layout_ui);
		newsMessageUI=(LinearLayout) currentView.findViewById(R.id.news_message_ui);
		
		newsMessageBtn=(TextView) currentView.findViewById(R.id.news_message_btn);
	}
	protected void bindEvents(){
		newsMessageBtn.setOnClickListener(this);
	}
	
	public void addViews(){
		int len=dataList.size();
		// The number of visible slots is the category count capped at 3: 2 categories give 2
		// slots, 7 give 3. On a 1080 px screen with 7 categories each tab is 360 px, and the
		// remaining tabs are reached by scrolling the strip.
		screenTotal=len>2?3:len;//最多按3个栏目平分屏幕
		
		DisplayMetrics dm = DisplayUtil.displayMetrics(activity);	
		//平均分布底部栏目	
		if(screenTotal==0){
			screenWidth=dm.widthPixels;	
		}else{
			screenWidth=dm.widthPixels/screenTotal;
		}
		imageCursor.setWidth(screenWidth);
		
		//添加并设置RadioGroup	
		mRadioGroup.removeAllViews();
		mFragments.clear();
		LayoutInflater inflater = LayoutInflater.from(context);
		int index=0;
		for (Map<String, Object> map : dataList) {
			String id=ParamUtil.parseString((String) map.get("id"));
			String name=ParamUtil.parseString((String) map.get("name"));
			RadioButton radioBtn=(RadioButton)inflater.inflate(R.layout.fragment_news_radio, null);
			// Each button's id is its position, so the checkedId passed to onCheckedChanged is
			// also the page index and the tab multiplier used in changePageMethod.
			radioBtn.setId(index);
			radioBtn.setText(name);
			radioBtn.setWidth(screenWidth);
			
			mRadioGroup.addView(radioBtn,RadioGroup.LayoutParams.WRAP_CONTENT, 
					RadioGroup.LayoutParams.WRAP_CONTENT);
	        mRadioGroup.setGravity(Gravity.CENTER);
			mRadioList.add(radioBtn);
			index++;
			mFragments.add(new ItemNewsFragment(id));
		}
		mPagerAdapter = new ListFragmentPagerAdapter(
				fm, mFragments);
		
		viewPager.setOffscreenPageLimit(1);//如果下标大于1,则不进行缓存
		viewPager.setAdapter(mPagerAdapter);	
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The checked-change listener is attached before check(0), so the first check already runs
        // changePageMethod and shows page 0.
        mRadioGroup.setOnCheckedChangeListener(this);
        
		mRadioGroup.check(0);
        currentRadioLeft=queryCurrentRadioLeft(0);
	}
	/**
	 * TITLE点击事件处理
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		changePageMethod(checkedId);
	}
    
	/**
	 * 动态更改底部提示信息
	 */
	public void changePageMethod(int currentId){
        AnimationSet animation = new AnimationSet(true);
        TranslateAnimation translateAnimation;        
        // Slides from the last cursor position to this tab's left edge. With 360 px tabs, going
        // from tab 0 to tab 2 moves from 0 to 720. setFillAfter keeps the cursor at the end point
        // after the 100 ms animation.
        translateAnimation = new TranslateAnimation(currentRadioLeft, screenWidth*currentId, 0, 0); 
        animation.addAnimation(translateAnimation);
        animation.setFillBefore(false);
        animation.setFillAfter(true);
        animation.setDuration(100);
        imageCursor.startAnimation(animation);
        viewPager.setCurrentItem(currentId);
        currentRadioLeft=queryCurrentRadioLeft(currentId);
        //移动分类显示栏目
        mHorizontalScrollView.smoothScrollTo(((int)currentRadioLeft)-2*screenWidth, 0);
	}

	/**
     * 监听ViewPage页面内容变换
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{//ViewPage页面切换监听
    	
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// Checked as a tap checks it, so the group reports the new tab once.
			((RadioButton) mRadioGroup.getChildAt(index)).setChecked(true);
		}
    	
    }

    /**
     * Returns the left edge of the tab currentId. With 360 px tabs, 2 gives 720 and 0 gives 0.
     */
    private float queryCurrentRadioLeft(int currentId){
    	return screenWidth*currentId;
    }
	private void queryCategory() {
		if(isLoad){
			new CategoryTask(activity).execute();
		}
	}
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.news_message_btn:
			queryCategory();
			break;
		default:
			break;
		}
	}
	/**
	* @ClassName: CategoryTask 
	* @Description: 加载列表 
	 */
    class CategoryTask extends AsyncTask<Void, Void, TNews> {
    	/**
    	 * Shadows the fragment's own activity field; the task uses the activity passed to its
    	 * constructor.
    	 */
    	private Activity activity=null;
  
    	public CategoryTask(Activity activity){
    		this.activity=activity;
    	}
    	@Override  
         protected void onPreExecute() {  
             super.onPreExecute();  
             newsMessageBtn.setText("加载中");
         }  
  
  
         @Override  
         protected TNews doInBackground(Void... params) {  
           	AppContext appContext=AppContext.getInstance();
        	return appContext.queryNewsClass(activity);
         }  
  
         @Override  
         protected void onPostExecute(TNews result) {  
             super.onPostExecute(result);
     		 // Only code 200 changes the panels, and an empty list hides the tabs and shows the
     		 // message panel. The button label is set after every response, whatever the code.
     		 if (ParamUtil.parseInteger(result.getCode()+"",0).equals(200)) {
     			dataList=result.getData();
     			if(dataList.size()>0){
     				addViews();
     				newsLayoutUI.setVisibility(View.VISIBLE);
     	    		newsMessageUI.setVisibility(View.GONE);
     			}else{
     				newsLayoutUI.setVisibility(View.GONE);
     	    		newsMessageUI.setVisibility(View.VISIBLE);
     			}
     			setOnceLoadComplete();//完成第一次调用
     		 }
     		 newsMessageBtn.setText("暂无数据");
         }  
    }
}

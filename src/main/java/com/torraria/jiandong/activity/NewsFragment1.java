/*
 * Builds a fixed four-tab news screen without any server call. initFragment only stores the view,
 * the context, the activity and the fm taken from MainActivity. lazyLoad then creates the four
 * id/name rows, sizes the tabs to fit three per screen, builds one radio button and one
 * ItemNewsFragment per row in addViews, and checks the first tab. Tab taps and page swipes both
 * meet in changePageMethod, which slides the cursor, switches the page and scrolls the tab strip.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.adapter.ListFragmentPagerAdapter;
import android.frame.base.BaseFragment;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torraria.jiandong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment1 extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	private View currentView;//当前view容器
	private Context context;
	private Activity activity;
	private FragmentManager fm;
	
	private ViewPager viewPager;
	
	private int screenWidth=100;//移动底图的宽度
	/**
	 * initViews replaces this with the visible slot count, which is 3 for the four rows built
	 * there.
	 */
	private int screenTotal=4;//平分屏幕的栏目数
	
	private float currentRadioLeft=0f;
	
	private List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
	
	private List<Fragment> mFragments=new ArrayList<Fragment>();//分内容页容器
	private List<RadioButton> mRadioList=new ArrayList<RadioButton>();

	private Button imageCursor;
	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorizontalScrollView=null;
	
	private ListFragmentPagerAdapter mPagerAdapter;

	
	public NewsFragment1() {
		super(R.layout.fragment_news);
	}
	
	@Override
	protected void initFragment(View view) {		
		currentView=view;
		context=currentView.getContext();
		activity=getActivity();
		fm=((MainActivity)activity).fragmentManager;		
	}
	@Override
	protected void lazyLoad() {
		// The views are looked up here rather than in initFragment, so this step needs currentView
		// to have been set by initFragment first.
		initViews();			
	}
	
	private void initViews(){
		//获取栏目集合
		Map<String, Object> mapItem=new HashMap<String, Object>();
		mapItem.put("id", "1");
		mapItem.put("name", "帮助");
		dataList.add(mapItem);

		Map<String, Object> mapItem1=new HashMap<String, Object>();
		mapItem1.put("id", "2");
		mapItem1.put("name", "通知");
		dataList.add(mapItem1);
		
		Map<String, Object> mapItem2=new HashMap<String, Object>();
		mapItem2.put("id", "3");
		mapItem2.put("name", "新闻");
		dataList.add(mapItem2);
		
		Map<String, Object> mapItem3=new HashMap<String, Object>();
		mapItem3.put("id", "4");
		mapItem3.put("name", "投诉");
		dataList.add(mapItem3);
		
		int len=dataList.size();
		// Four rows exceed the cap, so three slots share the width. On a 1080 px screen each tab
		// is 360 px, and the fourth tab lies past the right edge until the strip scrolls.
		screenTotal=len>2?3:len;//最多按3个栏目平分屏幕
		
		DisplayMetrics dm = DisplayUtil.displayMetrics(activity);	
		//平均分布底部栏目	
		screenWidth=dm.widthPixels/screenTotal;
		
		mRadioGroup = (RadioGroup)currentView.findViewById(R.id.news_radio_group);
		mHorizontalScrollView=(HorizontalScrollView)currentView.findViewById(R.id.news_horizontal_scroll_view); 
		viewPager = (ViewPager) currentView.findViewById(R.id.news_viewpager);
		imageCursor=(Button) currentView.findViewById(R.id.news_cursor);
		imageCursor.setWidth(screenWidth);

		// addViews needs mRadioGroup, viewPager and screenWidth, all of which are set above.
		addViews();

        // Attached after the buttons exist and before check(0), so the first check runs
        // changePageMethod for page 0 and positions the cursor.
        mRadioGroup.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
		mRadioGroup.check(0);
        currentRadioLeft=queryCurrentRadioLeft(0);
	}
	public void addViews(){
		//添加并设置RadioGroup	
		mRadioGroup.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		int index=0;
		for (Map<String, Object> map : dataList) {
			String id=ParamUtil.parseString((String) map.get("id"));
			String name=ParamUtil.parseString((String) map.get("name"));
			RadioButton radioBtn=(RadioButton)inflater.inflate(R.layout.fragment_news_radio, null);
			// Using the position as the id makes checkedId equal to the page index that
			// changePageMethod passes to setCurrentItem.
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
		
		//获取fragment适配器
		mPagerAdapter = new ListFragmentPagerAdapter(
				fm, mFragments);
		
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);//如果下标大于1,则不进行缓存
		viewPager.setAdapter(mPagerAdapter);	
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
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
        // Slides from the previous left edge to screenWidth times the tab index. Going from tab 1
        // to tab 3 with 360 px tabs moves from 360 to 1080, and the fill-after flag leaves the
        // cursor there.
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
     * Returns the left edge of the tab currentId. With 360 px tabs, 2 gives 720.
     */
    private float queryCurrentRadioLeft(int currentId){
    	return screenWidth*currentId;
    }

}

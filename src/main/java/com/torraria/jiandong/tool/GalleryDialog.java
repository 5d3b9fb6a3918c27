/*
 * A dialog that pages through a list of images, starting at a given position, with a back button
 * that dismisses it. onCreate sets the dialog layout and finds the title and pager views, then
 * switchImageMethod attaches a GalleryAdapter and a page listener. The title shows the 1-based
 * position over the total, and it is updated on every page change. onCreate inflates through
 * activity, which only the three-argument constructor sets.
 */
package com.torraria.jiandong.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.view.ViewPagerView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryDialog extends AlertDialog {

	private Window window;
	private GalleryAdapter imageAdapter;
	private TextView systemTitle;
	private ViewPagerView imageViewPager;

	/**
	 * Handed to GalleryAdapter as given; its size is the total in the title.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Zero-based page to show first.
	 */
	private int currentItem = 0;
	private Activity activity;

	public GalleryDialog(Context context, int theme) {
		super(context, theme);
	}

	public GalleryDialog(Context context) {
		super(context);
	}
	
	public GalleryDialog(Context context, List<String> list, Integer currentIndex) {
		super(context);
		this.imageList = list;
		this.currentItem = currentIndex;
		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View entryView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_gallery, null);
		// Clearing these flags lets the window take focus. The soft-input mode on the next line
		// keeps the keyboard hidden when the dialog opens.
		this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.setView(entryView);
		this.setCancelable(true);
		// A tap outside the dialog or the back key closes it, as does the back button.
		this.setCanceledOnTouchOutside(true);
		
		window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		// Full screen width, centred, with height following the content.
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.alert_dialog_gallery);
		setContentView(R.layout.alert_dialog_gallery);
		
		// These lookups need the layout set just above. Both views are used by switchImageMethod,
		// so it has to run after them.
		systemTitle  = (TextView)window.findViewById(R.id.system_text_title);
		imageViewPager = (ViewPagerView)window.findViewById(R.id.gallery_image_page);
		
		switchImageMethod();// 切换图片内容选择器

		
		ImageView backBtn = (ImageView) window.findViewById(R.id.system_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	
	}
	
	
    
    private void switchImageMethod() {
    	imageAdapter = new GalleryAdapter(activity, imageList);
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		// The listener is attached before the jump to currentItem. The title is also set directly
		// here, so it is correct even if no page-selected event fires, for example when
		// currentItem is already 0.
		imageViewPager.setCurrentItem(currentItem);
		// For example, currentItem 0 with five images shows "1/5".
		systemTitle.setText((currentItem+1)+"/"+imageList.size());
    }

    // 切换图片变化事件
    private class SwtichImageChangeListener implements ViewPager.OnPageChangeListener {
           
            public void onPageScrollStateChanged(int arg0) {
                    
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	
            }

            public void onPageSelected(int index) {
            	// index is zero-based, so selecting the third page of five shows "3/5".
            	systemTitle.setText((index+1)+"/"+imageList.size());
            	
            }
    }
    
	
	
}

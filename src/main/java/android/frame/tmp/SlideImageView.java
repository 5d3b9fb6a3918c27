/*
 * A RelativeLayout that shows a list of image strings in a pager, with a row of dot buttons along
 * the bottom edge, and can advance the pages on a timer. init builds the pager and the empty dot
 * row. bulider must run before setOnImageClickListener, because it creates the dots and the
 * adapter. Swipes and timer ticks both end in the page listener, which records currentItem and
 * moves the pressed drawable to the selected dot. onStart runs ScrollTask on a background thread,
 * which advances currentItem and posts a message so the handler performs the page change.
 */
package android.frame.tmp;

import android.content.Context;
import android.frame.adapter.SlideImageAdapter;
import android.frame.drawable.ShapeDrawable;
import android.frame.view.ChildViewPager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 
 * @Description: 滑动图片
 */
public class SlideImageView extends RelativeLayout {
	private List<String> imageList = new ArrayList<String>();
	private ViewPager imageViewPager;
	private LinearLayout.LayoutParams layoutParams;
	private SlideImageAdapter imageAdapter;
	private Context context;
	private LinearLayout dotLayout;
	private Button[] buttonArray;
	private ScheduledExecutorService scheduledExecutorService;
	private ShapeDrawable pressedShapeDrawable;
	private ShapeDrawable normalShapeDrawable;
	/**
	 * Written by both the page listener and the timer thread, each holding the imageViewPager
	 * lock, and read by the handler when it changes the page.
	 */
	private int currentItem = 0;
	// 切换发消息
	private Handler swtichHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			imageViewPager.setCurrentItem(currentItem);
		}
	};

	public SlideImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * @Description: 注册子控件
	 */
	private void init() {
		RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageViewPager = new ChildViewPager(context);
		imageViewPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
		addView(imageViewPager, viewPagerParams);

		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The dots sit 15 px above the bottom edge, and each dot is 15 by 15 px.
		dotParams.bottomMargin = 15;
		addView(dotLayout, dotParams);

		layoutParams = new LinearLayout.LayoutParams(15, 15);
	}

	/**
	 * A null list is treated as empty and gives no dots. Earlier dots are removed, so calling this
	 * again rebuilds the row. Each dot's id equals its index, and a lone image hides its single
	 * dot.
	 */
	public void bulider(List<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		// These two drawables are shared by every dot: the pressed one marks the current page, the
		// normal one all others.
		pressedShapeDrawable = new ShapeDrawable(true);
		normalShapeDrawable = new ShapeDrawable(false);

		imageList = list;
		dotLayout.removeAllViews();
		buttonArray = new Button[imageList.size()];
		int len = imageList.size();
		for (int i = 0; i < len; i++) {
			Button view = new Button(context);
			if (len == 1) {
				view.setVisibility(View.GONE);
			}
			view.setId(i);
			// All dots share one params object, so two adjacent dots end up 3 + 3 = 6 px apart.
			layoutParams.leftMargin = 3;
			layoutParams.rightMargin = 3;
			if (i == 0) {
				view.setBackgroundDrawable(pressedShapeDrawable);
			} else {
				view.setBackgroundDrawable(normalShapeDrawable);
			}
			dotLayout.addView(view, layoutParams);
			buttonArray[i] = view;
		}
		imageAdapter = new SlideImageAdapter(context, imageList);
		imageViewPager.setAdapter(imageAdapter);
		// A fresh listener starts with oldPosition 0, which matches the first dot being set
		// pressed above.
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		imageViewPager.setCurrentItem(this.currentItem);
	}

	/**
	 * @Description: 图片点击事件
	 */
	public void setOnImageClickListener(SlideImageAdapter.OnImageClickListener l) {
		// imageAdapter is created only by bulider, so calling this earlier throws a
		// NullPointerException.
		imageAdapter.setOnImageClickListener(l);
	}

	/**
	 * @Description: 监听切换
	 */
	private class SwtichImageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// Changed under the same lock as the timer's increment, so neither write is lost.
			synchronized (imageViewPager) {
				currentItem = position;
			}
			// buttonArray holds one button per list item, and the same list feeds the adapter.
			buttonArray[oldPosition].setBackgroundDrawable(normalShapeDrawable);
			buttonArray[position].setBackgroundDrawable(pressedShapeDrawable);
			oldPosition = position;
		}
	}

	/**
	 * @Description: 定时切换
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (imageViewPager) {
				// Wraps to the first image, for example 3 images at index 2 give (2 + 1) % 3 = 0.
				// Before bulider, or with no image, a tick changes nothing.
				if (buttonArray != null && buttonArray.length > 0) {
					currentItem = (currentItem + 1) % buttonArray.length;
					swtichHandler.obtainMessage().sendToTarget();
				}
			}
		}
	}

	/**
	 * @Description: 启动定时器
	 */
	public void onStart() {
		System.out.println("onstart ......");
		// Stops the previous executor and creates a new one on every call. The first switch
		// comes after 5 s, then one every 10 s.
		onStop();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5,
					10, TimeUnit.SECONDS);

		}
	}

	/**
	 * @Description: 关闭定时器
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			System.out.println("onstop ......");
			// shutdown lets a tick that is already running finish, but no further ticks start.
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * 获取Pager对象
	 * 
	 * @return
	 */
	public ViewPager getViewPager() {
		return imageViewPager;
	}

	/**
	 * Callback that receives the SlideImageView that was clicked.
	 */
	public interface OnCurrentClickListener {
		/**
		 * 当前View被点击事件
		 */
		public void onClick(SlideImageView view);
	}
}

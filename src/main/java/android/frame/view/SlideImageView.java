/*
 * Image carousel: a ViewPager fills the view, with a row of 15 px dots at the bottom centre.
 * bulider pads the URL list with a copy of the last image in front and a copy of the first at the
 * end. The page listener moves the lit dot and, when scrolling stops or a drag starts on a copy,
 * jumps without animation to the real page with the same image. onStart runs a timer thread that
 * advances currentItem and posts to a Handler, which moves the pager on the UI thread; onStop
 * shuts that timer down. bulider must run before setOnImageClickListener.
 */
package android.frame.view;

import android.content.Context;
import android.frame.adapter.SlideImageAdapter;
import android.frame.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片轮播
 *
 */
public class SlideImageView extends RelativeLayout {
	private ViewPager imageViewPager;
	private LinearLayout dotLayout;
	private Context context;

	private List<String> imageList = new ArrayList<String>();
	/**
	 * Padded page count: n + 2 for n > 1 images, n otherwise.
	 */
	private int imageTotal = 0;

	/**
	 * One dot per padded page; the dots for the first and last pages stay hidden.
	 */
	private Button[] buttonArray;
	/**
	 * Page the pager is on or is being sent to; shared by the timer thread and the UI thread.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private SlideImageAdapter imageAdapter;
	private ShapeDrawable pressedShapeDrawable;
	private ShapeDrawable normalShapeDrawable;
	private LinearLayout.LayoutParams layoutParams;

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

	private void init() {
		LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageViewPager = new ViewPager(context);
		imageViewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ANIMATION_CACHE
				| ViewPager.PERSISTENT_SCROLLING_CACHE);
		addView(imageViewPager, viewPagerParams);

		LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotParams.bottomMargin = 15;
		addView(dotLayout, dotParams);
		// A single LayoutParams instance is shared by every dot.
		layoutParams = new LinearLayout.LayoutParams(15, 15);
	}

	public void bulider(List<String> list) {
		if (list == null) {
			return;
		}
		int length = list.size();
		// The caller's list is padded in place, so calling again pads it again; for example,
		// [A,B,C] becomes [C,A,B,C] and then [C,A,B,C,A], with pages 1 to 3 real and imageTotal 5.
		if (length > 1) {
			// 用于循环使用
			list.add(0, list.get(length - 1));
			list.add(length + 1, list.get(1));
		}
		pressedShapeDrawable = new ShapeDrawable(true);
		normalShapeDrawable = new ShapeDrawable(false);
		imageList = list;
		dotLayout.removeAllViews();
		buttonArray = new Button[imageList.size()];
		imageTotal = imageList.size();
		for (int i = 0; i < imageTotal; i++) {
			Button view = new Button(context);
			// A single image gets no padding, and its lone dot is hidden.
			if (imageTotal == 1) {
				view.setVisibility(View.GONE);
			}
			view.setId(i);
			layoutParams.leftMargin = 3;
			layoutParams.rightMargin = 3;
			// Page 1 holds the first real image, so its dot starts lit and the pager opens there,
			// leaving page 0 reachable by a backward swipe.
			if (i == 1) {
				currentItem = 1;
				view.setBackgroundDrawable(pressedShapeDrawable);
			} else {
				view.setBackgroundDrawable(normalShapeDrawable);
			}
			// 隐藏首尾两个用于循环的圆点
			if (i == 0 || i == imageTotal - 1) {
				view.setVisibility(View.GONE);
			}
			dotLayout.addView(view, layoutParams);
			buttonArray[i] = view;
		}
		imageAdapter = new SlideImageAdapter(context, imageList);
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		imageViewPager.setCurrentItem(currentItem);
	}

	public void setOnImageClickListener(SlideImageAdapter.OnImageClickListener onCurrentClickListener) {
		// imageAdapter is null until bulider has run.
		imageAdapter.setOnImageClickListener(onCurrentClickListener);
	}

	/**
	 * Each call stops the previous executor and makes a new one: the first advance comes after
	 * 5 s, then one every 10 s. Ticks before bulider, or with no image, change nothing.
	 */
	public void onStart() {
		System.out.println("onstart ......");
		onStop();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 10, TimeUnit.SECONDS);
		}
	}

	public void onStop() {
		if (scheduledExecutorService != null) {
			System.out.println("onstop ......");
			// A shut-down scheduled executor runs no further periodic ticks; a tick already
			// running still finishes.
			scheduledExecutorService.shutdown();
		}
	}

	public ViewPager getViewPager() {
		return imageViewPager;
	}

	public interface OnCurrentClickListener {
		void onClick(SlideImageView view);
	}

	/**
	 * The scheduled task runs off this thread, so it only changes currentItem and posts here to
	 * move the pager. The task and onPageSelected change currentItem while holding imageViewPager.
	 */
	private Handler swtichHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			imageViewPager.setCurrentItem(currentItem);
		}
	};

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (imageViewPager) {
				if (buttonArray != null && buttonArray.length > 0) {
					// With 5 pages, 3 becomes 4, the copy of the first image, and the idle jump in
					// onPageScrollStateChanged then moves the pager to page 1.
					currentItem = (currentItem + 1) % buttonArray.length;
					swtichHandler.obtainMessage().sendToTarget();
				}
			}
		}

	}

	class SwtichImageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Previously selected page, whose dot is cleared on the next selection.
		 */
		int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			synchronized (imageViewPager) {
				currentItem = position;
			}
			if (imageList != null && imageList.size() > 0) {
				// Page imageTotal - 1 shows the first image, so dot 1 lights; page 0 shows the
				// last image, so dot imageTotal - 2 lights; with 5 pages, page 4 lights dot 1 and
				// page 0 lights dot 3.
				if (position == 1 || position == imageTotal - 1) {
					buttonArray[1].setBackgroundDrawable(pressedShapeDrawable);
					buttonArray[oldPosition].setBackgroundDrawable(normalShapeDrawable);
				} else {
					if (position == 0 || position == imageTotal - 2) {
						buttonArray[oldPosition].setBackgroundDrawable(normalShapeDrawable);
						buttonArray[imageTotal - 2].setBackgroundDrawable(pressedShapeDrawable);
					} else {
						buttonArray[oldPosition].setBackgroundDrawable(normalShapeDrawable);
						buttonArray[position].setBackgroundDrawable(pressedShapeDrawable);
					}
				}
			}
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int currentPageItem = imageViewPager.getCurrentItem();
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// setCurrentItem with false jumps without animation; with 5 pages, resting on page
				// 4 moves to page 1 and resting on page 0 moves to page 3, so the loop can go on
				// either way.
				if (currentPageItem == imageTotal - 1) {
					imageViewPager.setCurrentItem(1, false);
				} else if (currentPageItem == 0) {
					imageViewPager.setCurrentItem(imageTotal - 2, false);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// The same jump when a drag begins, so the drag starts from the real page rather
				// than from a copy at the edge.
				if (currentPageItem == imageTotal - 1) {
					imageViewPager.setCurrentItem(1, false);
				} else if (currentPageItem == 0) {
					imageViewPager.setCurrentItem(imageTotal - 2, false);
				}
				break;
			}
		}

	}

}

/*
 * A vertical LinearLayout that puts a pull-down refresh header and a hidden message panel ahead of
 * its content view, and a load-more footer after it. Touches are intercepted only when a downward
 * move starts while the content is at its top. onTouchEvent then moves the header by changing its
 * top margin, and on release either snaps back or starts a refresh through a Scroller that
 * computeScroll replays. The RefreshListener receives refresh, scroll-to-bottom and message-click
 * callbacks, and the caller ends either load with finishRefresh, which clears the shared
 * isRefreshing flag that blocks new gestures and loads. setRefreshListener must run once the
 * content view is the third child, because the footer and scroll listener are attached to it.
 */
package android.frame.view;

import android.app.Activity;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.frame.util.DisplayUtil;
import android.frame.widget.UIHelper;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新,滚动到底部加载更多控件.
 */
public class LayoutRefreshView extends LinearLayout {

	private static final String TAG = "LayoutRefreshView";
	/**
	 * Top margin at which the header is fully hidden; init replaces it with minus six padding
	 * units.
	 */
	private int refreshTargetTop = -110;
	/**
	 * Largest icon side, and the icon size once the header is fully down; init sets it to four
	 * padding units.
	 */
	private int maxRefresh = 70;
	private boolean isDragging = false;
	/**
	 * Set by a refresh or a load-more and cleared only in finishRefreshOperation; while true,
	 * gestures, scrollBottom and startRefresh are ignored.
	 */
	private boolean isRefreshing = false;
	private boolean moreData = true;
	/**
	 * Replaced in init by the footer's measured height, which is used as the negative top padding
	 * that hides the footer.
	 */
	private int loadMoreBtnHeight = 40;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent and kept in raw screen coordinates, so
	 * moving the header does not skew the deltas.
	 */
	private int lastY;// 上一次的纵坐标
	private RotateAnimation rotateAnimation;// 旋转过渡动画
	private AnimationDrawable animationDrawable;
	private Context mContext;
	private RelativeLayout refreshView;/* 下拉刷新头部 */
	private LinearLayout loadMoreLayout;// 滚动到底部
	private TextView loadMoreBtn;// 滚动到底部
	private ImageView imageView;/* 下拉刷新图标 */
	private RefreshListener refreshListener;// 下拉刷新监听器
	private Scroller scroller;/* 控件可滚动的工具类 */
	// 是否初始化滚动监听事件
	private boolean isInitOnScrollListener = true;
	private LinearLayout messageLayout;
	private Button messageBtn;
	private String messageText = "";
	/**
	 * True when the last finish carried a message; settingRefreshText then shows the message panel
	 * in place of the content.
	 */
	private boolean swtichFlag = false;

	public interface RefreshListener {
		/**
		 * 刷新列表数据
		 * 
		 * @param view
		 *            LayoutRefreshView自身
		 */
		void onRefresh(LayoutRefreshView view);

		/**
		 * 滚动到底部
		 * 
		 * @param view
		 *            LayoutRefreshView自身
		 * @param textView
		 *            设置加载更多
		 */
		void onScrollBottom(LayoutRefreshView view, TextView textView);

		/**
		 * 点击消息.
		 * 
		 * @param view
		 *            LayoutRefreshView自身
		 * @param button
		 *            点击的按钮
		 */
		void onClickMessage(LayoutRefreshView view, TextView button);
	}

	public LayoutRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public LayoutRefreshView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// LinearLayout基础设置
		this.setOrientation(LinearLayout.VERTICAL);
		final int themeColor = FrameConfig.getInstance().getThemeColor();
		final ShapeDrawable normalShapeDrawable = new ShapeDrawable(false);
		final ShapeDrawable pressedShapeDrawable = new ShapeDrawable(true);

		// 控件可复位的工具类的初始化
		scroller = new Scroller(mContext);

		// 刷新图
		int screenHeight = DisplayUtil.displayMetrics((Activity) mContext).heightPixels;
		// One padding unit is a seventieth of the screen height. On a 1400-pixel screen it is 20,
		// which gives a hidden top of -120 and an icon limit of 80. The context must be an
		// Activity or the cast fails.
		int refreshPadding = screenHeight / 70;
		// 初始状态
		refreshTargetTop = -(refreshPadding * 2 + refreshPadding * 4);
		maxRefresh = refreshPadding * 4;
		refreshView = new RelativeLayout(mContext);
		refreshView.setPadding(refreshPadding, refreshPadding, refreshPadding, refreshPadding);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxRefresh);
		lp.topMargin = 0;
		refreshView.setLayoutParams(lp);
		imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		refreshView.addView(imageView, rp);

		// The header is as tall as its hidden offset and starts with an equal negative top margin,
		// so it sits just above the visible area until the margin grows.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
		lp2.topMargin = refreshTargetTop;
		lp2.gravity = Gravity.CENTER;
		addView(refreshView, lp2);

		// 加载消息
		messageLayout = new LinearLayout(mContext);
		messageLayout.setVisibility(GONE);
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 lets the message panel fill the remaining space once it is
		// made visible.
		LinearLayout.LayoutParams llm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		llm.weight = 1;
		llm.gravity = Gravity.CENTER;
		this.addView(messageLayout, llm);

		LinearLayout.LayoutParams llm2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		messageLayout.addView(relativeLayout, llm2);

		RelativeLayout.LayoutParams rlm2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 70);
		rlm2.addRule(RelativeLayout.CENTER_IN_PARENT);

		messageBtn = new Button(mContext);
		messageBtn.setTextSize(16f);
		messageBtn.setText("正在加载");
		messageBtn.setPadding(30, 10, 30, 10);
		messageBtn.setTextColor(themeColor);
		relativeLayout.addView(messageBtn, rlm2);
		messageBtn.setBackgroundDrawable(normalShapeDrawable);
		// Swaps the drawables and text colour by hand and fires the click on release; returning
		// false leaves the button's own touch handling in place.
		messageBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					messageBtn.setBackgroundDrawable(pressedShapeDrawable);
					messageBtn.setTextColor(Color.WHITE);
					break;
				case MotionEvent.ACTION_UP:
					messageBtn.setBackgroundDrawable(normalShapeDrawable);
					messageBtn.setTextColor(themeColor);
					clickMessage();
					break;
				}
				return false;
			}
		});
		// 滚动到底部
		loadMoreLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout relativelLayout = new RelativeLayout(mContext);
		loadMoreLayout.addView(relativelLayout, llp);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout linearLayoutw = new LinearLayout(mContext);
		LinearLayout.LayoutParams ppw = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		linearLayoutw.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutw.setPadding(0, refreshPadding * 6 / 5, 0, refreshPadding * 6 / 5);
		linearLayoutw.setLayoutParams(ppw);
		relativelLayout.addView(linearLayoutw, rlp);

		LinearLayout.LayoutParams pp2 = new LinearLayout.LayoutParams(50, 35);
		pp2.gravity = Gravity.CENTER_VERTICAL;
		ProgressBar pb = new ProgressBar(mContext);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(35, 35, 16);
		pb.setLayoutParams(param);

		linearLayoutw.addView(pb, pp2);
		loadMoreBtn = new TextView(mContext);
		loadMoreBtn.setText("正在加载");
		loadMoreBtn.setBackgroundColor(Color.TRANSPARENT);
		loadMoreBtn.setTextColor(0xffbbbbbb);
		loadMoreBtn.setGravity(Gravity.CENTER_VERTICAL);
		loadMoreBtn.setPadding(10, 10, 10, 10);
		linearLayoutw.addView(loadMoreBtn);

		// Measured unconstrained before it is attached, then hidden by a top padding equal to its
		// own height; scrollBottom reveals it by setting the padding to zero.
		loadMoreLayout.measure(0, 0);
		loadMoreBtnHeight = loadMoreLayout.getMeasuredHeight();
		loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
	}

	/**
	 * 设置是否有更多数据.
	 * 
	 * @param moreData
	 *            是否有更多数据
	 */
	public void setMoreData(boolean moreData) {
		// When false, reaching the bottom no longer triggers onScrollBottom.
		this.moreData = moreData;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a refresh or load runs, the header cannot be dragged and the event is left
		// unconsumed.
		if (isRefreshing)
			return false;
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			int moveY = y - lastY;
			// With isDragging false, its starting value, every move reaches doMovement; the 0 to 5
			// pixel band only matters while it is true.
			if (moveY < 6 && moveY > -1 || !isDragging) {
				Log.i(TAG, "ACTION_REFRESH");
				doMovement(moveY);
			}
			lastY = y;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 控件下拉.
	 */
	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// A pull that leaves the margin above 0 counts as a refresh; anything less snaps back.
		if (lp.topMargin > 0) { // 如果下拉大于0
			refresh();
		} else {
			returnInitState();
		}
	}

	/**
	 * 控件复位.
	 */
	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// The scroll distance equals refreshTargetTop, so it overshoots and computeScroll clamps
		// it: from -40 with a target of -120 the scroller heads for -160, but the margin stops at
		// -120.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	/**
	 * 开始刷新操作.
	 */
	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// Animates the margin from its current value to 0, leaving the header fully shown while
		// the refresh runs.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();
		// Without a listener the header still settles at 0 but isRefreshing stays false. The
		// footer is hidden first, and the flag is set only after onRefresh returns.
		if (refreshListener != null) {
			loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	/**
	 * 滚动到底部加载更多操作.
	 */
	private void scrollBottom() {
		// Loading more needs a listener, no running refresh or load, and moreData true;
		// loadMoreBtn is passed so the listener can change its text.
		if (refreshListener != null && !isRefreshing && moreData) {
			loadMoreLayout.setPadding(0, 0, 0, 0);
			refreshListener.onScrollBottom(this, loadMoreBtn);
			isRefreshing = true;
		}
	}

	/**
	 * 点击消息按钮.
	 */
	private void clickMessage() {
		if (refreshListener != null) {
			refreshListener.onClickMessage(this, messageBtn);
		}
	}

	@Override
	public void computeScroll() {
		// 判断Scroller滚动操作是否完成
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			lp.topMargin = Math.max(y, refreshTargetTop);
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	/**
	 * 控件滚动.
	 * 
	 * @param moveY
	 *            滚动值
	 */
	private void doMovement(int moveY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "doMovement() " + moveY);
		// Downward moves count at 30 percent, so a 20-pixel move adds 6. Upward moves count at 90
		// percent and are dropped if they would lift the header past refreshTargetTop.
		if (moveY > 0) { // 下拉
			int i = (int) (lp.topMargin + moveY * 0.3f);// 下拉距离*0.3
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		} else { // 上拉,不超过初始位置
			int i = (int) (lp.topMargin + moveY * 0.9f);
			Log.i("aa", String.valueOf(i));
			if (i >= refreshTargetTop) {
				lp.topMargin = i;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				invalidate();
			}
		}

		// Icon size follows how much of the header shows: a height of 120 with a margin of -60
		// gives 60. Values over maxRefresh are ignored by setHeight, and from a margin of 0 on,
		// the icon is full size and spins. The upward clamp keeps this sum at 0 or more.
		if (lp.topMargin >= 0) {
			setHeight(maxRefresh);
			startAnimation();
		} else {
			setHeight(lp.height + lp.topMargin);
		}
	}

	/**
	 * 开始过渡图动画.
	 */
	private void startAnimation() {
		// Rotation turns the whole header, not only the icon; each animation runs only if its
		// setRefreshListener overload has set it up.
		if (rotateAnimation != null) {
			refreshView.startAnimation(rotateAnimation);
		}
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}

	/**
	 * 停止过渡图动画.
	 */
	private void stopAnimation() {
		if (rotateAnimation != null) {
			refreshView.clearAnimation();
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * 设置下拉刷新监听器.
	 * 
	 * @param refreshListener
	 *            下拉刷新监听器
	 * @param resId
	 *            下拉刷新过渡图resId
	 */
	public void setRefreshListener(RefreshListener refreshListener, Integer resId) {
		// Attaches the footer and scroll listener first, so the content view must already be a
		// child here.
		setOnScrollListener();
		this.refreshListener = refreshListener;
		// With a resource id, the image becomes the icon's background and the header gets an
		// endless spin of one turn per 300 ms about its centre.
		if (resId != null) {
			// 动画
			rotateAnimation = new RotateAnimation(0.0f, +360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);// 旋转
			rotateAnimation.setRepeatCount(Animation.INFINITE);// Repeat
			rotateAnimation.setDuration(300);// 时长
			rotateAnimation.setFillAfter(true);// 设置动画结束时保持最后一帧数据,ture:表示保持动画最后 一帧
			imageView.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置下拉刷新监听器.
	 * 
	 * @param refreshListener
	 *            下拉刷新监听器
	 * @param arr
	 *            下拉刷新过渡图 AnimationDrawable arr
	 */
	public void setRefreshListener(RefreshListener refreshListener, Drawable[] arr) {
		setOnScrollListener();
		this.refreshListener = refreshListener;
		// Each drawable becomes a 300 ms frame of a looping animation set as the icon's
		// background.
		if (arr != null) {
			// 帧动画
			animationDrawable = new AnimationDrawable();
			for (int i = 0; i < arr.length; i++) {
				animationDrawable.addFrame(arr[i], 300);
			}
			animationDrawable.setOneShot(false);
			imageView.setBackgroundDrawable(animationDrawable);
		}
	}

	/**
	 * 设置下拉刷新图片大小.
	 * 
	 * @param height
	 *            大小值
	 */
	public void setHeight(int height) {
		// Oversized values are ignored rather than clamped, so the icon keeps its previous size;
		// each call sets width and height to the same value.
		if (height > maxRefresh) {
			return;
		}
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		para.height = height;
		para.width = height;
		imageView.setLayoutParams(para);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int currentY = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = currentY;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = currentY - lastY;
			lastY = currentY;
			// Takes the gesture only for a downward step of more than 6 pixels while the content
			// is at its top; lastY is updated either way.
			if (moveY > 6 && canScroll()) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 判断内容是否滚到首位.
	 * 
	 * @return 是否滚到首位
	 */
	private boolean canScroll() {
		// Reports whether the content is at its top. An empty ListView or GridView counts as at
		// the top, but a list with items and no laid-out child does not.
		if (getChildCount() > 1) {
			View childView = getChildView();
			if (childView instanceof ListView) {
				if (((ListView) childView).getCount() <= 0) {
					return true;
				}
				View firstView = ((ListView) childView).getChildAt(0);
				if (firstView == null) {
					return false;
				}
				int top = firstView.getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// The first row must be the first item and lie within 3 pixels of the list's top
				// padding.
				if ((Math.abs(top - pad)) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof GridView) {
				if (((GridView) childView).getCount() <= 0) {
					return true;
				}
				View firstView = ((GridView) childView).getChildAt(0);
				if (firstView == null) {
					return false;
				}
				int top = firstView.getTop();
				int pad = ((GridView) childView).getListPaddingTop();
				if ((Math.abs(top - pad)) < 3 && ((GridView) childView).getFirstVisiblePosition() == 0) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				// A ScrollView counts only at scroll offset 0; any other content type returns
				// false.
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 滚动到底部加载更多事件初始化
	 */
	private void setOnScrollListener() {
		// Runs at most once: the flag is cleared before the content type is checked, so later
		// calls do nothing.
		if (isInitOnScrollListener && getChildCount() > 1) {
			isInitOnScrollListener = false;
			View childView = getChildView();
			if (childView instanceof ListView) {
				// 滚动到底部加载更多事件
				final ListView listView = (ListView) childView;
				// The footer becomes a list footer view, and a toast appears when an adapter is
				// already set.
				listView.addFooterView(loadMoreLayout);
				if (listView.getAdapter() != null) {
					UIHelper.getInstance()
							.showToast(mContext, "The setRefreshListener method is executed before the setAdapter method");
				}
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// getCount includes the footer, so this fires when scrolling stops with
						// the footer row visible; the selection keeps the list on that row.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
							scrollBottom();
							listView.setSelection(listView.getLastVisiblePosition());
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
			if (childView instanceof GridView) {
				// 滚动到底部加载更多事件
				final GridView listView = (GridView) childView;
				// The footer is added to this layout after the grid, and the grid gets weight 1 so
				// the footer stays below it.
				addView(loadMoreLayout);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				ll.weight = 1;
				listView.setLayoutParams(ll);

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
							scrollBottom();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
		}
	}

	/**
	 * 开始刷新 相当于用户滑动事件.
	 */
	public void startRefresh() {
		// Shows the header and spins the icon as a pull would, but does not call onRefresh; the
		// caller loads the data itself and ends with finishRefresh.
		if (!isRefreshing) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			int i = lp.topMargin;
			scroller.startScroll(0, i, 0, 0 - i);
			invalidate();
			setHeight(maxRefresh);
			startAnimation();
			isRefreshing = true;
		}
	}

	/**
	 * 完成刷新.
	 */
	public void finishRefresh() {
		// Clears any message so the content view returns, then resets after 200 ms.
		messageText = "";
		swtichFlag = false;
		finishRefreshMethod();
	}

	/**
	 * 完成刷新.
	 * 
	 * @param messageText
	 *            显示消息内容
	 */
	public void finishRefresh(String messageText) {
		// Resets at once and shows messageText in the message panel in place of the content.
		this.messageText = messageText;
		swtichFlag = true;
		finishRefreshMethod();
	}

	/**
	 * 完成刷新方法
	 */
	private void finishRefreshMethod() {
		// 无消息时延迟200毫秒再复位
		if (swtichFlag) {
			finishRefreshOperation();
		} else {
			// A Handler made here posts to the calling thread's Looper, so this path needs a
			// thread that has one, normally the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					finishRefreshOperation();
				}
			}, 200);
		}
	}

	/**
	 * 完成刷新操作
	 */
	private void finishRefreshOperation() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// The same overshooting scroll as returnInitState, clamped in computeScroll; the icon
		// shrinks to 0 and the footer is hidden again, ending any refresh or load.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		stopAnimation();
		setHeight(0);
		invalidate();
		isRefreshing = false;
		loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
		settingRefreshText();
	}

	/**
	 * 获得content View
	 * 
	 * @return content View
	 */
	private View getChildView() {
		// 第0个为刷新头部,第1个为消息布局
		return getChildAt(2);
	}

	/**
	 * 设置刷新文字
	 */
	private void settingRefreshText() {
		// The message button's text is replaced on each call, with an empty string after a plain
		// finishRefresh.
		if (getChildCount() > 1) {
			View childView = getChildView();
			if (childView != null) {
				if (swtichFlag) {
					childView.setVisibility(View.GONE);
					messageLayout.setVisibility(View.VISIBLE);
				} else {
					childView.setVisibility(View.VISIBLE);
					messageLayout.setVisibility(View.GONE);
				}
				messageBtn.setText(messageText);
			}
		}
	}
}

package android.frame.view;

import android.app.Activity;
import android.content.Context;
import android.frame.util.DisplayUtil;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义viewPager
 * 处理与外层页面的滑动冲突
 */
public class ViewPagerView extends ViewPager {
    private float mLastMotionX;
    /**
     * Used as a y threshold in pixels. The AttributeSet constructor keeps 320; the other needs an
     * Activity and takes the screen width.
     */
    public int width = 320;
    public ViewPagerView(Context context) {
        super(context);
        width = DisplayUtil.displayMetrics((Activity) context).widthPixels;
    }

    public ViewPagerView(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exceptions from the pager's own dispatch are swallowed, and the event is reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {

        } catch (ArrayIndexOutOfBoundsException ex) {

        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // Touches with y above the threshold (for example 1080 px) are neither intercepted here
        // nor by the parent, so child views receive them.
        if (ev.getY() < width) {
            System.out.println("ev.getY()<"+width);
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            final int action = ev.getAction();
            final float x = ev.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The down x is kept so a move can tell direction: dx > 0 is a rightward
                    // swipe. The down itself is not taken, so that move still comes here; the
                    // pager only records it to start its drag from.
                    mLastMotionX = x;
                    return super.onInterceptTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    final float dx = x - mLastMotionX;
                    System.out.println(ev.getY()+"b");
                    if (getCurrentItem() == 0) {
                        System.out.println("getCurrentItem()==0");
                        System.out.println(ev.getY()+"a");
                        if (ev.getY()<width) {
                            System.out.println("ev.getY()<"+width);
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return flag;
                        }
                        // 第一页向右滑动时不拦截
                        if (dx > 0){
                            return flag;
                        }
                    }
                    break;

                default:
                    break;
            }
            // Below the threshold the pager takes every event after ACTION_DOWN, except a
            // rightward move on page 0.
            flag = true;
        }
        return flag;
    }
}

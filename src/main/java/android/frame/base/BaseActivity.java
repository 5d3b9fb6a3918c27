/*
 * Base activity that adds each instance to the ActivityManager singleton on creation and sends
 * dialog, toast and progress requests to UIHelper with the stored context. When exitFlag is set,
 * onKeyDown turns Back into a double-press exit. The first press shows a toast and opens a window
 * of exitTime ms, and a second press inside that window finishes all activities through the
 * manager and ends the process.
 */
package android.frame.base;

import android.app.Activity;
import android.content.Context;
import android.frame.http.ActivityManager;
import android.frame.widget.CustomDialog;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BaseActivity extends Activity {

	/**
	 * 抽取到baseActivity中接口
	 */
	protected abstract void bindEvents();

	/**
	 * 界面初始化接口
	 */
	protected abstract void initViews();

	/*
	 * 当前的context环境
	 */
	private Context context;

	/*
	 * 两次点击退出的时间间隔
	 */
	private long exitTime = 2000;

	/*
	 * 当前点击的时间
	 */
	private long currentExitTime = 0;

	/*
	 * 是否需要退出程序flag
	 */
	private boolean exitFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		ActivityManager mam = ActivityManager.getInstance();
		// Adds this activity to the same manager that onKeyDown later asks to finish all
		// activities.
		mam.pushOneActivity(this);
	}

	public void setExitFlag(boolean exitFlag) {
		this.exitFlag = exitFlag;
	}

	public void setExitTime(long exitTime) {
		this.exitTime = exitTime;
	}

	public CustomDialog showDialog(Integer layoutId) {
		return UIHelper.getInstance().showDialog(this.context, layoutId);
	}

	public void showDialog(String title, DialogCallBack dialogCallBack) {
		UIHelper.getInstance().showDialog(this.context, title, dialogCallBack);
	}

	public void showToast(String content) {
		UIHelper.getInstance().showToast(this.context, content);
	}

	public void showProgress(String content) {
		UIHelper.getInstance().showProgress(this.context);
	}

	public void dismissProgress(String content) {
		UIHelper.getInstance().dismissProgress(this.context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true on both Back paths, so the first press is consumed and does not close the
		// activity.
		boolean flag = true;
		if (this.exitFlag) {
			if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// With exitTime 2000: a press at 10000 with currentExitTime 0 gives 10000 > 2000,
				// so the toast shows. A press at 11500 gives 1500 and exits, while one at 12500
				// gives 2500 and restarts the window.
				if (System.currentTimeMillis() - this.currentExitTime > this.exitTime) {
					UIHelper.getInstance().showToast(this, "再按一次退出程序");
					this.currentExitTime = System.currentTimeMillis();
				} else {
					ActivityManager mam = ActivityManager.getInstance();
					mam.finishAllActivity();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
}

/*
 * Registers each instance with the ActivityManager singleton and forwards dialog, toast and
 * progress requests to UIHelper with the activity as context. With the exit flag on, a Back press
 * more than exitTime ms after the last recorded one shows a toast and records the time. A press
 * within that window finishes all activities through the manager, kills the process and exits.
 */
package android.frame.base;

import android.content.Context;
import android.frame.http.ActivityManager;
import android.frame.widget.CustomDialog;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Same as BaseActivity but built on FragmentActivity. Here exitFlag starts true, so double-Back
 * exit is on unless setExitFlag(false) is called.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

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
	private boolean exitFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		ActivityManager mam = ActivityManager.getInstance();
		mam.pushOneActivity(this);
	}
	
	public void setExitFlag(boolean exitFlag){
		this.exitFlag = exitFlag;
	}
	
	/**
	 * Sets the double-press window in milliseconds. A second Back counts only if it comes no later
	 * than this after the first.
	 */
	public void setExitTime(long exitTime){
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
		// Left true when Back is handled here, which consumes the event so the first press never
		// pops the activity.
		boolean flag = true;
		if (this.exitFlag) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// currentExitTime starts at 0, so with the default 2000 the first press takes the
				// toast branch. Presses at 5000 and 6800 exit, while presses at 5000 and 7200 show
				// the toast twice.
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

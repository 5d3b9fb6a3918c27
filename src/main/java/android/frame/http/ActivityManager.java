package android.frame.http;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities so they can all be finished at once (exit, logout).
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * An activity already tracked is not added twice; finished ones are dropped.
	 */
	public void pushOneActivity(Activity activity) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}

/*
 * Wraps LocalBroadcastManager so broadcasts go to receivers within this app's process only.
 * registerReceiver wraps a BroadcastCallBack in a BroadcastReceiver for one action. When the
 * context is an Activity, it also unregisters that receiver once the activity is destroyed.
 * sendBroadcast delivers intents to those receivers. doCall invokes the last stored callback
 * directly, with no broadcast involved.
 */
package android.frame.broadcast;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 广播管理类
 */
public class BroadcastManager {

    /**
     * Overwritten by every getInstance call, so it only ever refers to the most recent instance.
     */
    private static BroadcastManager broadcastManager;

    /**
     * 获取实例
     */
    public static BroadcastManager getInstance() {
        // Each call builds a new instance, so a callback stored by registerReceiver reaches doCall
        // only when both are called on the same returned object.
        broadcastManager = new BroadcastManager();
        return broadcastManager;
    }

    private BroadcastCallBack broadcastCallBack;

    /**
     * 接收广播
     */
    public void registerReceiver(Context context, String action, BroadcastCallBack broadcastCallBack) {
        // Each receiver calls the callback passed with it; doCall uses the latest one.
        this.broadcastCallBack = broadcastCallBack;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastCallBack.method(context, intent);
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);//注册广播
        // A receiver registered for an activity is unregistered when that activity is destroyed,
        // so the process-wide manager does not keep its callback.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // The callback hears about every activity in the application, acts only for the
            // registering one, and then removes itself. Receivers registered with a non-Activity
            // context are never unregistered by this class.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        LocalBroadcastManager.getInstance(a).unregisterReceiver(receiver);
                        a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
                public void onActivityCreated(Activity a, Bundle b) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityResumed(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            });
        }
    }

    /**
     * 发送广播
     */
    public void sendBroadcast(Context context, Intent intent) {
        // A null intent is ignored rather than passed on.
        if (intent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void doCall(Context context, Intent intent) {
        // Throws NullPointerException if registerReceiver was never called on this instance.
        broadcastCallBack.method(context, intent);
    }
}

package android.frame.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 广播管理类
 */
public class BroadcastManager {

    private static BroadcastManager broadcastManager;

    /**
     * 获取实例
     */
    public static BroadcastManager getInstance() {
        // Every call returns a new manager and replaces the static field, so each caller keeps its
        // own callback.
        broadcastManager = new BroadcastManager();
        return broadcastManager;
    }

    private BroadcastCallBack broadcastCallBack;

    /**
     * 接收广播
     */
    public void registerReceiver(Context context, String action, BroadcastCallBack broadcastCallBack) {
        // All receivers registered through this manager call the latest callback, not the one
        // passed with them.
        this.broadcastCallBack = broadcastCallBack;

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BroadcastManager.this.doCall(context, intent);
            }
        };
        // Only broadcasts sent through LocalBroadcastManager in this process reach this receiver.
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);//注册广播
    }

    /**
     * 发送广播
     */
    public void sendBroadcast(Context context, Intent intent) {
        if (intent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Requires an earlier registerReceiver call, otherwise the callback is null.
     */
    public void doCall(Context context, Intent intent) {
        broadcastCallBack.method(context, intent);
    }
}

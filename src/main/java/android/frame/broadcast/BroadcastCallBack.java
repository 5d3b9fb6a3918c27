/*
 * Callback that receives the context and intent of a received local broadcast.
 */
package android.frame.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 广播接收回调函数
 */
public interface BroadcastCallBack {
    public void method(Context context, Intent intent);
}

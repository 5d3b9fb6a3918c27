package android.frame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.frame.config.FrameConfig;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps FrameConfig's network flag in step with connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FrameConfig.getInstance().setNetworkConnected(isNetworkAvailable(context));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

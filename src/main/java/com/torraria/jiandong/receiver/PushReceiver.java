/*
 * Forwards push payloads that carry message data to the registered MainActivity as notification
 * text; other push commands and intents without extras are ignored.
 */
package com.torraria.jiandong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.torraria.jiandong.activity.MainActivity;
import com.torraria.jiandong.http.AppContext;

/**
 * 推送消息接收：透传消息交给MainActivity发通知
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		if (bundle.getInt(PushConsts.CMD_ACTION) == PushConsts.GET_MSG_DATA) {
			byte[] payload = bundle.getByteArray("payload");
			MainActivity mainActivity = AppContext.getInstance().getMainActivity();
			if (payload != null && mainActivity != null) {
				// Payload bytes are decoded with the platform default charset; nothing happens
				// when no MainActivity is registered.
				mainActivity.sendNotification(new String(payload));
			}
		}
	}
}

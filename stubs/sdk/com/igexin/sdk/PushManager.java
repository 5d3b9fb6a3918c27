// Stand-in for the push SDK: initialize() makes a client id once per install (kept in SharedPreferences).
// Payloads reach the app as a broadcast to its own receiver (action com.igexin.sdk.action.jiandong, "action"=10001, "payload" bytes).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private static final String PREFS = "push_sdk", KEY = "clientid";

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY, null) == null)
			sp.edit().putString(KEY, UUID.randomUUID().toString().replace("-", "")).commit();
	}

	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
	}
}

package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.frame.util.SharePreferenceUtil;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torraria.jiandong.http.AppContext;
import stubserver.StubServer;

/** Shared by the tests: the stub backend, started once, with the proxy setting pointing every host at it. */
public final class Backend {
	private static StubServer server;

	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Points the proxy at a closed port (off) or back at the stub server. */
	public static void offline(boolean off) {
		System.setProperty("http.proxyPort", off ? "1" : String.valueOf(server.port()));
	}

	/** AsyncTasks run on real threads: idle the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The screen the activity started, checked to be cls, then built. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String pref(String key) {
		return SharePreferenceUtil.getInstance().getValue(AppContext.getInstance(), key);
	}

	/** Waits for the toast with this text. */
	public static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown text view under v whose text is text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}

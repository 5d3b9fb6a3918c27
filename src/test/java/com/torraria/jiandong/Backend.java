package com.torraria.jiandong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;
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
}

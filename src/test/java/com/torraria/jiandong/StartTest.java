/*
 * Tests the launch flow under Robolectric. The first test depends on the order of its own steps:
 * the first LoadActivity shows the guide, and closing the guide stores "false" under
 * guide_activity and opens login with activity=load. After that, a new LoadActivity opens login,
 * not the guide, after 4 to 6 seconds of looper time, while a splash left with back and destroyed
 * opens nothing. The second test starts LoadActivity1 with the backend offline and checks that the
 * failed load is retried only after a pause.
 */
package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.frame.util.SharePreferenceUtil;
import android.os.Looper;

import com.torraria.jiandong.activity.GuideActivity;
import com.torraria.jiandong.activity.LoadActivity;
import com.torraria.jiandong.activity.LoadActivity1;
import com.torraria.jiandong.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsGuideThenLogin() {
		LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
		// idle runs only tasks that are already due, without moving the clock, so on a first start
		// the guide opens with no delay.
		shadowOf(Looper.getMainLooper()).idle();
		Intent guide = shadowOf(load).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(null, ShadowToast.getLatestToast());

		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.guidePages)).setCurrentItem(2);
		activity.findViewById(R.id.btn_close_guide).performClick();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("load", login.getStringExtra("activity"));
		assertEquals("false", SharePreferenceUtil.getInstance().getValue(activity, "guide_activity"));

		// Later starts wait on the splash, then open the login screen.
		LoadActivity again = Robolectric.setupActivity(LoadActivity.class);
		// Nothing has started after 4 seconds and login has started by 6, so the splash delay lies
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Back on the splash leaves the app: nothing opens later.
		ActivityController<LoadActivity> left = Robolectric.buildActivity(LoadActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// This advances past the 6 seconds a normal splash needs, so a start still pending from
		// the destroyed activity would show up below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void failedStartLoadIsAskedAgainAfterAPause() throws Exception {
		Backend.start();
		Backend.offline(true);
		LoadActivity1 load = Robolectric.setupActivity(LoadActivity1.class);
		MainScreenTest.drain(); // the first try fails
		Backend.offline(false);
		// About half a second of real time passes with the looper drained but its clock unmoved,
		// and no start may happen in that time.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			MainScreenTest.drain();
		}
		assertEquals(null, shadowOf(load).getNextStartedActivity());
		// Moving the clock 5 seconds lets the retry run; its answer arrives later, so the test
		// waits until an intent is queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Backend.waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}
}

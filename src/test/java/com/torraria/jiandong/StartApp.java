/*
 * Runs the app's start path under Robolectric and prints the screens it reaches, asserting
 * nothing. It starts the Backend, launches LoadActivity, lets 6 seconds of looper time pass and
 * prints the activity started next. If that activity is the guide, it moves to page index 2,
 * closes the guide and prints the screen opened after it.
 */
package com.torraria.jiandong;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.torraria.jiandong.activity.GuideActivity;
import com.torraria.jiandong.activity.LoadActivity;

/** Not a test: starts the app (LoadActivity) in Robolectric against the stub server and prints the screens reached. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stub server on port " + Backend.start().port());
		LoadActivity load = Robolectric.setupActivity(LoadActivity.class);
		// idleFor moves the main looper's clock and runs the delayed posts due within 6 seconds;
		// if nothing has started by then, the next lines throw on a null intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(load).getNextStartedActivity();
		System.out.println("screen reached: " + next.getComponent().getShortClassName());
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2);
			guide.findViewById(R.id.btn_close_guide).performClick();
			System.out.println("after the guide: " + shadowOf(guide).getNextStartedActivity().getComponent().getShortClassName());
		}
	}
}

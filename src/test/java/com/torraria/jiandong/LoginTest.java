/*
 * Robolectric tests of the login screen against the local Backend. login builds a LoginActivity,
 * types the user name and password into its two fields and taps the login button. Each test then
 * checks the field errors, the latest toast, whether the screen finishes and which activity it
 * starts. loginSeeded is the shared entry point other test classes use to reach MainActivity as
 * the seeded account.
 */
package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.frame.util.SharePreferenceUtil;
import android.widget.EditText;

import com.torraria.jiandong.activity.LoginActivity;
import com.torraria.jiandong.activity.MainActivity;
import com.torraria.jiandong.http.AppContext;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	static LoginActivity login(String user, String password) {
		Intent intent = new Intent().putExtra("activity", "load");
		// setup() takes the activity through create, start and resume, so its views can be found
		// and clicked at once.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.login_text_user_name)).setText(user);
		((EditText) activity.findViewById(R.id.login_text_password)).setText(password);
		// The click only submits the form and the result arrives later, so callers wait on
		// finishing or on a toast before asserting.
		activity.findViewById(R.id.login_btn_login).performClick();
		return activity;
	}

	/** Logs in with the seeded account, as the app does from the splash, and returns the MainActivity intent. */
	public static Intent loginSeeded() throws Exception {
		// loginSeeded starts the backend itself because callers in other test classes do not run
		// this class's @Before.
		Backend.start();
		LoginActivity activity = login("test", "123456");
		// The activity finishes once login succeeds, so waiting on isFinishing makes sure the
		// MainActivity intent has been recorded before it is read.
		Backend.waitFor(() -> activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void seededAccountOpensMainScreen() throws Exception {
		Intent main = loginSeeded();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("test", AppContext.getInstance().queryUserName());
		assertTrue(!AppContext.getInstance().getProvinceMap().isEmpty());
		// After login the seeded account's province id "3" is in shared preferences, and
		// MainScreenTest's location test expects this value to stay.
		assertEquals("3", SharePreferenceUtil.getInstance().getValue(AppContext.getInstance(), "CURRENT_PROVINCE_ID"));
	}

	@Test
	public void emptyFieldsAreRefused() {
		LoginActivity activity = login("", "");
		assertEquals("请输入用户名", ((EditText) activity.findViewById(R.id.login_text_user_name)).getError().toString());
		assertEquals("请输入密码", ((EditText) activity.findViewById(R.id.login_text_password)).getError().toString());
		// Empty input is refused before any request: both fields carry their error and no activity
		// is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity activity = login("test", "wrong");
		Backend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void unreachableServerShowsLoginFailed() throws Exception {
		Backend.offline(true);
		try {
			LoginActivity activity = login("test", "123456");
			Backend.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(!activity.isFinishing());
		} finally {
			// The backend is put back online in finally, so a failed assertion does not leave
			// later tests offline.
			Backend.offline(false);
		}
	}
}

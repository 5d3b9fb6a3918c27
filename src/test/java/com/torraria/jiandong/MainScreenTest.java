/*
 * Robolectric tests of the main screen and what hangs off it: tabs and the double-Back exit,
 * province choice by list and by location, push notices and unread-message state, the notice list,
 * broadcast receivers and the version check. Most tests enter through main, which logs in as the
 * seeded account via LoginTest.loginSeeded, or mainAs, which registers and logs in a fresh account
 * so province changes stay off the seeded one. Work the app runs in AsyncTasks is awaited through
 * drain or Backend.waitFor before anything is asserted. Helpers such as notices, row, push and
 * press drive the list, broadcast and dialog screens.
 */
package com.torraria.jiandong;

import static com.torraria.jiandong.Backend.text;
import static com.torraria.jiandong.Backend.pref;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.frame.broadcast.BroadcastManager;
import android.frame.config.FrameConfig;
import android.frame.util.SharePreferenceUtil;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.igexin.sdk.PushManager;
import com.torraria.jiandong.activity.*;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TUser;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static MainActivity main() throws Exception {
		// The intent comes from the one LoginActivity started, so MainActivity gets the same
		// extras it gets after a real login.
		return Robolectric.buildActivity(MainActivity.class, LoginTest.loginSeeded()).setup().get();
	}

	/** A new account (province 北京), logged in, so province changes leave the seeded one alone. */
	static MainActivity mainAs(String user) throws Exception {
		Backend.start();
		// The account is registered before the login screen submits it, with province argument "1"
		// instead of the seeded account's "3".
		TUser.register(user, "123456", "13900000000", "李四", "1", "", "0", "1");
		LoginActivity login = LoginTest.login(user, "123456");
		Backend.waitFor(login::isFinishing);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	static int icon(MainActivity main) {
		// Reads back the drawable resource the message icon was set from, so tests can tell
		// icon_message_normal from icon_message_current.
		return shadowOf(((ImageView) main.findViewById(R.id.zone_message)).getDrawable()).getCreatedFromResId();
	}

	/** Waits until the AsyncTasks started so far are done and their results delivered. */
	static void drain() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
		// every AsyncTask queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Backend.waitFor(done::get);
		// The background work has finished by this point, but onPostExecute results are posted to
		// the main looper, and idling it delivers them.
		ShadowLooper.idleMainLooper();
	}

	static MessageActivity notices(MainActivity main, int rows) throws Exception {
		main.findViewById(R.id.zone_message).performClick();
		// The click only records the started intent, so the MessageActivity is built from that
		// intent here.
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView view = (ListView) list.findViewById(R.id.message_list_view);
		// The adapter count includes footer views, so they are subtracted. With one footer, three
		// notices give a count of 4.
		Backend.waitFor(() -> view.getAdapter().getCount() - view.getFooterViewsCount() == rows);
		return list;
	}

	static View row(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// A fresh row view is built from the adapter instead of being taken from the list's
		// children, so rows outside the laid-out area can be used too.
		return list.getAdapter().getView(i, null, list);
	}

	static void push(Context app, String payload) {
		// Sends an app-wide broadcast on this action, carrying the int extra 10001 and the payload
		// as UTF-8 bytes. Idling the main looper lets receivers run before the caller asserts.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.jiandong").putExtra("action", 10001).putExtra("payload", payload.getBytes(UTF_8)));
		ShadowLooper.idleMainLooper();
	}

	static void press(Dialog dialog, String label) {
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				// Only an ACTION_UP at the origin is dispatched, and only to each Button whose
				// text equals the label.
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}
	}

	@Test
	public void tabsSwitchByTapAndSwipe() throws Exception {
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_container);
		TextView title = (TextView) main.findViewById(R.id.system_text_title);
		main.onTabClickMethod(main.findViewById(R.id.tab_follow));
		// The follow tab maps to page 2 of the pager, and the title and selected tab image follow
		// that page.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("关注", title.getText().toString());
		assertTrue(main.findViewById(R.id.tab_follow_image).isSelected());
		// A swipe is simulated by setting the page directly, so the title and tab selection change
		// through the pager's page change and not through a tap.
		pager.setCurrentItem(1);
		assertEquals("资讯", title.getText().toString());
		assertTrue(main.findViewById(R.id.tab_news_image).isSelected());
		assertTrue(!main.findViewById(R.id.tab_follow_image).isSelected());

		// A second screen is opened so the exit path can be checked to finish other activities as
		// well.
		Activity other = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The first Back is consumed and only shows the toast, and the activity keeps running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		System.setSecurityManager(new SecurityManager() { // the second Back ends in System.exit
			// Left empty so every other permission check passes, including the reset to null in
			// finally.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				// Turns the exit into an exception the test can catch, so the test JVM keeps
				// running.
				throw new SecurityException();
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second Back did not try to exit.
			fail();
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(null);
		}
		// Both screens are finishing, so the exit path finished every open activity before it
		// called exit.
		assertTrue(main.isFinishing() && other.isFinishing());
	}

	@Test
	public void provinceByHand() throws Exception {
		// nanoTime makes the account name unique on each run against the same backend.
		String user = "hand" + System.nanoTime();
		MainActivity main = mainAs(user);
		main.findViewById(R.id.index_address_btn).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The province button starts ProvinceActivity for a result with request code 8.
		assertEquals(8, pick.requestCode);
		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, pick.intent).setup().get();
		// Waits until the list has loaded past index 4 before that row is clicked.
		Backend.waitFor(() -> ((ListView) province.findViewById(R.id.province_list_view)).getAdapter().getCount() > 4);
		row(province, R.id.province_list_view, 4).performClick(); // 浙江
		assertTrue(province.isFinishing());
		// Hands ProvinceActivity's result code and intent back to MainActivity, as the system
		// would deliver them.
		shadowOf(main).receiveResult(pick.intent, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
		assertTrue(ShadowToast.showedToast("当前位置: 浙江"));
		assertEquals("浙江", text(main, R.id.index_address_btn));
		assertEquals("5", pref("CURRENT_PROVINCE_ID"));
		// The local user record is updated asynchronously, so it is awaited and not asserted at
		// once.
		Backend.waitFor(() -> "浙江".equals(AppContext.getInstance().queryProviceName()));
		// The server's copy of the account now stores province "5" as well.
		assertEquals("5", Backend.start().account(user).get("provice"));
		main.onTabClickMethod(main.findViewById(R.id.tab_zone));
		assertEquals("浙江", text(main, R.id.zone_info));
	}

	@Test
	public void provinceFromLocation() throws Exception {
		String user = "loc" + System.nanoTime();
		// The location province is given with the 省 suffix, and the app shows and saves it as 广东
		// with id "3".
		System.setProperty("location.province", "广东省");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			MainActivity main = mainAs(user);
			Backend.waitFor(() -> "广东".equals(text(main, R.id.index_address_btn)));
			assertEquals("当前位置: 广东", ShadowToast.getTextOfLatestToast());
			assertEquals("3", pref("CURRENT_PROVINCE_ID"));
			Backend.waitFor(() -> "广东".equals(AppContext.getInstance().queryProviceName()));
			assertEquals("3", Backend.start().account(user).get("provice"));
		} finally {
			System.clearProperty("location.province");
		}
	}

	@Test
	public void locationWithoutProvinceChangesNothingAndStopsAfterFourFixes() throws Exception {
		MainActivity main = main();
		// During the first three seconds of fixes no province property is set.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.setProperty("location.province", "浙江省");
		try {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		} finally {
			System.clearProperty("location.province");
		}
		// drain lets any lookups started by those fixes finish before the checks.
		drain();
		assertFalse(ShadowToast.showedToast("当前位置: 浙江"));
		// The button and preference still hold the seeded 广东 and "3", so no fix applied 浙江.
		assertEquals("广东", text(main, R.id.index_address_btn));
		assertEquals("3", pref("CURRENT_PROVINCE_ID"));
	}

	@Test
	public void pushNoticeNotifies() throws Exception {
		MainActivity main = main();
		Context app = RuntimeEnvironment.getApplication();
		String cid = PushManager.getInstance().getClientid(app);
		Map<String, Object> test = Backend.start().account("test");
		// PushManager's client id must reach the server account's cid field, and after that the
		// CURRENT_CLIENT_ID preference becomes "true".
		Backend.waitFor(() -> cid.equals(test.get("cid")));
		Backend.waitFor(() -> "true".equals(pref("CURRENT_CLIENT_ID")));
		// There is no unread notice yet, so the message icon starts as normal.
		assertEquals(R.drawable.icon_message_normal, icon(main));
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		push(app, "{\"id\":\"77\",\"title\":\"推送标题\",\"addtime\":\"1700000000\",\"content\":\"推送内容\"}");
		// The notification id comes from the payload's id field, so "77" becomes notification 77.
		Notification n = notices.getNotification(77);
		assertEquals("推送标题", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("推送内容", n.tickerText.toString());
		// Tapping the notification opens MessageDetailActivity with the pushed title.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("推送标题", open.getStringExtra("title"));
		// Unread ids are kept as one string with a comma before each id, so the single notice
		// gives ",77".
		assertEquals(",77", pref("CURRENT_MESSAGE_NOTICE_UNREAD_LIST"));
		assertEquals(R.drawable.icon_message_current, icon(main));

		// A payload that is not JSON adds no notification and leaves the unread list as it was.
		push(app, "not json");
		assertEquals(1, notices.size());
		assertEquals(",77", pref("CURRENT_MESSAGE_NOTICE_UNREAD_LIST"));
	}

	@Test
	public void noticesSinceInstallAreReadOneByOne() throws Exception {
		MainActivity main = main();
		// Install time is set to now in seconds. With it the list shows two notices, not the three
		// deletedNoticeStaysHidden sees, and both start unread.
		SharePreferenceUtil.getInstance().saveValue(main, "FIRST_INSTALL_TIME", String.valueOf(System.currentTimeMillis() / 1000));
		MessageActivity list = notices(main, 2);
		assertEquals(View.VISIBLE, row(list, R.id.message_list_view, 0).findViewById(R.id.item_message_isread).getVisibility());
		assertEquals(",2,3", pref("CURRENT_MESSAGE_NOTICE_UNREAD_LIST"));
		assertEquals(R.drawable.icon_message_current, icon(main));
		for (int i = 0; i < 2; i++) {
			row(list, R.id.message_list_view, i).performClick();
			// Each row tap starts MessageDetailActivity with that row's title.
			Intent open = shadowOf(list).getNextStartedActivity();
			MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
			assertEquals(open.getStringExtra("title"), text(detail, R.id.message_detail_title));
			assertEquals(View.GONE, row(list, R.id.message_list_view, i).findViewById(R.id.item_message_isread).getVisibility());
			// After the first of the two is read, one is still unread and the icon stays current.
			// After the second it goes back to normal.
			assertEquals(i == 0 ? R.drawable.icon_message_current : R.drawable.icon_message_normal, icon(main));
		}
	}

	@Test
	public void messageStateMatchesWholeIds() {
		AppContext app = AppContext.getInstance();
		// One id is a prefix of the other, so the state checks must match whole ids: reading "12"
		// leaves "1" unread.
		app.addUnReadMessageList("12");
		app.addUnReadMessageList("1");
		app.setMessageRead("12");
		assertTrue(app.isReadMessage("12"));
		assertFalse(app.isReadMessage("1"));
		assertTrue(app.hasUnreadMessage());
		app.addRemoveMessageList("1");
		// Adding the removed "1" and the read "12" to the unread list again does not make either
		// of them count as unread.
		app.addUnReadMessageList("1");
		app.addUnReadMessageList("12");
		assertFalse(app.hasUnreadMessage());
		assertTrue(app.isRemoveMessage("1"));
		assertFalse(app.isRemoveMessage("12"));
	}

	@Test
	public void receiversCallTheirOwnCallbackUntilTheirScreenIsDestroyed() {
		ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class).setup();
		BroadcastManager manager = BroadcastManager.getInstance();
		List<String> got = new ArrayList<String>();
		// Two receivers are registered against the same screen, each with its own action and
		// callback.
		manager.registerReceiver(screen.get(), "one", (context, intent) -> got.add("one"));
		manager.registerReceiver(screen.get(), "two", (context, intent) -> got.add("two"));
		manager.sendBroadcast(screen.get(), new Intent("one"));
		ShadowLooper.idleMainLooper();
		// Destroying the screen unregisters its receivers, so the later "two" broadcast reaches
		// nothing and only "one" is recorded.
		screen.destroy();
		manager.sendBroadcast(screen.get(), new Intent("two"));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("one"), got);
	}

	@Test
	public void deletedNoticeStaysHidden() throws Exception {
		MainActivity main = main();
		MessageActivity list = notices(main, 3);
		// Deletes the first notice through its row's remove button.
		row(list, R.id.message_list_view, 0).findViewById(R.id.item_message_remove).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The 1 is the list footer: three notices less the deleted one leave two rows.
		assertEquals(2, ((ListView) list.findViewById(R.id.message_list_view)).getAdapter().getCount() - 1);
		// Reopening the list still shows two rows, so the deletion holds across screens.
		notices(main, 2);
		assertEquals(",2,3", pref("CURRENT_MESSAGE_NOTICE_UNREAD_LIST"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The installed version code is set to 0 so the server's version counts as newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		MainActivity main = main();
		// A newer version is also offered at start. That dialog is closed so the one from the
		// manual check can be told apart.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().dismiss();
		main.onTabClickMethod(main.findViewById(R.id.tab_zone));
		main.findViewById(R.id.zone_check_version).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// Confirming starts the download, and when it is done the app starts the installer intent.
		press(ShadowDialog.getLatestDialog(), "确定");
		Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The APK is saved as app-1.apk in the frame's APK download directory.
		assertEquals(new File(FrameConfig.getInstance().apkDownLoadPath(), "app-1.apk"), apk);
		// APK files are zip archives, so a downloaded file begins with the bytes PK.
		assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, UTF_8));
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		MainActivity main = main();
		main.onTabClickMethod(main.findViewById(R.id.tab_zone));
		main.findViewById(R.id.zone_check_version).performClick();
		drain();
		// With the installed version equal to the server's, the check shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}

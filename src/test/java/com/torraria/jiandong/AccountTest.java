/*
 * Robolectric tests of the account screens against a stub server that Backend.start() provides
 * before each test. Static helpers type into fields by id, click views, pick dates and provinces,
 * read text views and the logged-in user map, and register or log in accounts; the tests then walk
 * registration, password reset and change, viewing and editing personal data, the zone tab
 * summary, cache clearing, logout and input-error handling. Each fresh account uses a phone number
 * from phone(), with "u" plus that number as user name.
 */
package com.torraria.jiandong;

import static com.torraria.jiandong.Backend.find;
import static com.torraria.jiandong.Backend.pref;
import static com.torraria.jiandong.Backend.toast;
import static com.torraria.jiandong.Backend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torraria.jiandong.R.id.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.frame.config.FrameConfig;
import android.frame.http.HttpClientHelper;
import android.frame.util.SharePreferenceUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torraria.jiandong.activity.*;
import com.torraria.jiandong.http.AppContext;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started per test; its codes and newPasswords maps expose what the app was sent, such as
	 * verification codes keyed by phone.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	static String phone() {
		// "139" plus eight digits from the microsecond clock, zero padded: 123456789012 µs gives
		// 56789012 and "13956789012", an 11-digit number.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, Object... idText) {
		// Arguments alternate view id and text; each id must name an EditText.
		for (int i = 0; i < idText.length; i += 2) ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	static List<String> texts(Activity a, int... ids) {
		String[] t = new String[ids.length];
		for (int i = 0; i < ids.length; i++) t[i] = ((TextView) a.findViewById(ids[i])).getText().toString();
		return Arrays.asList(t);
	}

	static List<Object> user(String... keys) {
		Object[] v = new Object[keys.length];
		// Reads the current AppContext user map; a missing key gives null.
		for (int i = 0; i < keys.length; i++) v[i] = AppContext.getInstance().getUserMap().get(keys[i]);
		return Arrays.asList(v);
	}

	/** A new account (password pw1, 李四, 男, 广东) through the app's own register call. */
	static String account(String phone) {
		// Sex "1", birthday "0" and province id "3"; the later screens show these as 男 and 广东.
		assertEquals(200, (int) AppContext.getInstance().register(null, "u" + phone, "pw1", phone, "李四", "1", "", "0", "3").getCode());
		return "u" + phone;
	}

	static LoginActivity loginScreen() {
		// The "activity"="load" extra matches what GuideActivity sends when it opens the login
		// screen.
		return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("activity", "load")).setup().get();
	}

	static LoginActivity loggedIn(String name, String password) throws Exception {
		LoginActivity login = LoginTest.login(name, password);
		// LoginActivity finishing is taken as the sign that login succeeded.
		Backend.waitFor(login::isFinishing);
		return login;
	}

	static ActivityController<MainActivity> zoneTab(String name, String password) throws Exception {
		// MainActivity is built from the intent the finished login screen started; the zone tab is
		// then selected and the main looper idled so posted work runs.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(loggedIn(name, password)).getNextStartedActivity()).setup();
		c.get().onTabClickMethod(c.get().findViewById(tab_zone));
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	void verifyPhone(CheckPhoneActivity c, String phone) throws Exception {
		type(c, check_phone_text_phone, phone);
		click(c, check_phone_send_btn);
		toast("获取成功");
		// The code the stub server issued for this phone is read back and typed into the code
		// field.
		type(c, check_phone_text_code, server.codes.get(phone));
		click(c, check_phone_save_btn);
		Backend.waitFor(c::isFinishing);
	}

	static void date(Activity a, int field, int y, int m, int d) {
		click(a, field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are 1-based here and 0-based in DatePicker, so date(..., 1990, 5, 6) becomes May
		// 6, shown later as 1990-05-06.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps a row of the ProvinceActivity that `from` opened for `request`, and hands its result back. */
	static void province(Activity from, int request, int row) throws Exception {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		// The request code and the picker's result code must match: ProvinceAdapter answers 9 for
		// register and 10 for modify.
		assertEquals(request, r.requestCode);
		ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class, r.intent).setup().get();
		ListView list = (ListView) p.findViewById(province_list_view);
		// Rows load after the screen opens, so wait until the tapped row exists.
		Backend.waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).performClick();
		assertEquals(request, shadowOf(p).getResultCode());
		// Hands the picker's result back to the opener as onActivityResult would receive it.
		shadowOf(from).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String phone = phone(), name = "u" + phone;
		LoginActivity login = loginScreen();
		click(login, login_btn_register);
		CheckPhoneActivity check = next(login, CheckPhoneActivity.class);
		verifyPhone(check, phone);
		RegisterActivity reg = next(check, RegisterActivity.class);
		assertEquals(phone, texts(reg, register_text_telphone).get(0));
		type(reg, register_text_user_name, name, register_text_password, "pw1", register_text_real_name, "赵六", register_text_email, "z@example.com");
		click(reg, register_radio_sex_woman);
		date(reg, register_text_birthday, 1990, 5, 6);
		click(reg, register_text_province);
		// Row 3 yields province id "4", 江苏, as the user-map check at the end shows.
		province(reg, 9, 3);
		click(reg, register_agree_text);
		Intent terms = shadowOf(reg).getNextStartedActivity();
		// The terms link opens the web page with POST data id=6; fetching it directly must return
		// the terms text.
		assertEquals("id=6", terms.getStringExtra("params"));
		assertTrue(HttpClientHelper.doPost(terms.getStringExtra("url"), Arrays.asList(new BasicNameValuePair("id", "6"))).contains("服务条款"));
		// Registration goes through only after the terms box is checked.
		click(reg, register_agree_checkbox);
		click(reg, register_btn_register);
		toast("注册成功");
		assertTrue(reg.isFinishing());

		loggedIn(name, "pw1");
		// Women are stored as sex "0"; the rest echoes the form and the chosen province.
		assertEquals(Arrays.asList("0", "赵六", phone, "z@example.com", "1990-05-06", "4", "江苏"),
				user("sex", "realName", "tel", "email", "birthday", "provice", "proviceName"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		String phone = phone(), name = account(phone);
		LoginActivity login = loginScreen();
		click(login, login_btn_new_password);
		NewPasswordActivity a = next(login, NewPasswordActivity.class);
		type(a, new_password_text_account, name, new_password_text_phone, phone);
		click(a, new_password_save_btn);
		Backend.waitFor(a::isFinishing);
		// The success toast quotes the phone number; the new password itself is taken from the
		// stub server by user name.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(phone));
		loggedIn(name, server.newPasswords.get(name));
	}

	@Test
	public void changePassword() throws Exception {
		String name = account(phone());
		MainActivity main = zoneTab(name, "pw1").get();
		click(main, zone_reset_password);
		PasswordActivity a = next(main, PasswordActivity.class);
		type(a, password_text_ori_password, "pw1", password_text_new_password, "pw2", password_text_confirm_password, "pw2");
		click(a, password_save_btn);
		toast("保存成功");
		assertTrue(a.isFinishing());
		// The saved login password follows the change; then the old password is refused and the
		// new one accepted.
		assertEquals("pw2", pref("password"));
		LoginTest.login(name, "pw1");
		toast("用户名或密码错误");
		loggedIn(name, "pw2");
	}

	@Test
	public void personalInformationShowsDefaultEducation() throws Exception {
		String phone = phone(), name = account(phone);
		loggedIn(name, "pw1");
		// Two education records are added directly; the screen shows the first-added one (本科) as
		// default.
		AppContext.getInstance().addEducation(null, "本科", "会计", "一中", "2010-07-01");
		AppContext.getInstance().addEducation(null, "硕士", "审计", "二中", "2013-07-01");
		PersonActivity p = Robolectric.setupActivity(PersonActivity.class);
		// Education data arrives after the screen opens, so wait for the grade field to fill.
		Backend.waitFor(() -> !texts(p, person_grade).get(0).isEmpty());
		assertEquals(Arrays.asList(name, "李四", phone, "男", "广东", "本科", "会计", "一中", "2010-07-01"), texts(p, person_account, person_name,
				person_phone, person_sex, person_province, person_grade, person_profession, person_school, person_time));
	}

	@Test
	public void editPersonalInformation() throws Exception {
		// A second phone() call supplies the new number for the phone change.
		String name = account(phone()), phone = phone();
		ActivityController<MainActivity> main = zoneTab(name, "pw1");
		click(main.get(), zone_person);
		ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		click(person.get(), person_edit_btn);
		ModifyInfoActivity m = next(person.get(), ModifyInfoActivity.class);
		assertEquals("李四", texts(m, modify_info_text_real_name).get(0));
		type(m, modify_info_text_real_name, "王五", modify_info_text_email, "w@example.com");
		click(m, modify_info_radio_sex_woman);
		date(m, modify_info_text_birthday, 1985, 1, 2);
		click(m, modify_info_text_province);
		// Row 4 gives 浙江, stored as province id "5".
		province(m, 10, 4);
		click(m, modify_info_text_telphone_modify);
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		// The phone change goes through CheckPhoneActivity under request code 12.
		assertEquals(12, r.requestCode);
		CheckPhoneActivity c = Robolectric.buildActivity(CheckPhoneActivity.class, r.intent).setup().get();
		verifyPhone(c, phone);
		shadowOf(m).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		click(m, modify_info_save_btn);
		toast("保存成功");
		assertTrue(m.isFinishing());

		// The person screen and, below, the zone tab are expected to show the edited data after a
		// pause and resume.
		person.pause().resume();
		assertEquals(Arrays.asList("王五", phone, "女", "w@example.com", "1985-01-02", "浙江"), texts(person.get(), person_name,
				person_phone, person_sex, person_email, person_birthday, person_province));
		main.pause().resume();
		assertEquals("浙江", texts(main.get(), zone_info).get(0));
		// Logging in again proves the server stored the change, not just the local map.
		loggedIn(name, "pw1");
		assertEquals(Arrays.asList("王五", phone, "0", "1985-01-02", "5"), user("realName", "tel", "sex", "birthday", "provice"));
	}

	@Test
	public void accountSummaryOnZoneTab() throws Exception {
		// Uses the seeded account test / 123456, whose province is 广东.
		MainActivity main = zoneTab("test", "123456").get();
		assertEquals(Arrays.asList("test", "广东"), texts(main, zone_name, zone_info));
		ImageView avatar = (ImageView) main.findViewById(zone_avatar);
		// the seeded photo upload/blue.png is 16 px wide, the placeholder 48
		Backend.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 16);
	}

	@Test
	public void clearCache() throws Exception {
		// External storage is reported mounted before the cache directory is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = zoneTab("test", "123456").get();
		File cached = new File(FrameConfig.getInstance().cacheImagePath(), "old.png");
		Files.write(cached.toPath(), new byte[] {1});
		ImageLoader.getInstance().getMemoryCache().put("old", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		int shown = ShadowToast.shownToastCount();
		click(main, zone_clear_cache);
		// The click raises two toasts, the last one confirming the clear; the planted file and
		// memory entry must be gone.
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertNull(ImageLoader.getInstance().getMemoryCache().get("old"));
	}

	static void logoutDialog(MainActivity main, String button) {
		click(main, zone_logout);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(find(d.getWindow().getDecorView(), "确定要退出登录吗?"));
		// The button is pressed by dispatching an ACTION_UP touch to it; the dialog must close for
		// either button.
		find(d.getWindow().getDecorView(), button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(d.isShowing());
	}

	@Test
	public void logOut() throws Exception {
		MainActivity main = zoneTab("test", "123456").get();
		click(main, zone_person);
		PersonActivity person = next(main, PersonActivity.class);
		logoutDialog(main, "取消");
		// Cancel keeps both screens and the saved user name.
		assertFalse(main.isFinishing() || person.isFinishing());
		assertEquals("test", pref("userName"));
		logoutDialog(main, "确定");
		assertTrue(main.isFinishing() && person.isFinishing());
		// Concatenating checks that both stored values are empty at once.
		assertEquals("", pref("userName") + pref("password"));
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals(Arrays.asList("", ""), texts(login, login_text_user_name, login_text_password));
		// The login screen opened by logout starts with empty fields and a visible back button.
		assertEquals(View.VISIBLE, login.findViewById(system_btn_back).getVisibility());
	}

	@Test
	public void harmlessMistakesGiveTheirChecks() throws Exception {
		String phone = phone();
		CheckPhoneActivity c = Robolectric.setupActivity(CheckPhoneActivity.class);
		// A 10-digit number is rejected with a field error and no code is requested.
		type(c, check_phone_text_phone, phone.substring(1));
		click(c, check_phone_send_btn);
		assertEquals("请输入11位手机号", ((EditText) c.findViewById(check_phone_text_phone)).getError().toString());
		assertFalse(server.codes.containsKey(phone.substring(1)));
		type(c, check_phone_text_phone, phone);
		click(c, check_phone_send_btn);
		toast("获取成功");
		// Types a code guaranteed to differ from the one sent.
		type(c, check_phone_text_code, server.codes.get(phone).equals("000000") ? "111111" : "000000");
		click(c, check_phone_save_btn);
		toast("验证码错误");
		assertFalse(c.isFinishing());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("phone", phone)).setup().get();
		type(reg, register_text_user_name, "u" + phone, register_text_password, "pw1");
		click(reg, register_btn_register);
		// Without ticking the terms box registration stops with a toast, and the account does not
		// exist (login returns 400).
		assertEquals("请阅读服务条款", ShadowToast.getTextOfLatestToast());
		assertEquals(400, (int) AppContext.getInstance().checkLogin(null, "u" + phone, "pw1").getCode());

		loggedIn(account(phone), "pw1");
		PasswordActivity p = Robolectric.setupActivity(PasswordActivity.class);
		type(p, password_text_ori_password, "wrong", password_text_new_password, "pw2", password_text_confirm_password, "pw2");
		click(p, password_save_btn);
		toast("原密码错误");
		assertFalse(p.isFinishing());
		// The stored password stays unchanged after the failed change.
		assertEquals("pw1", pref("password"));
	}
}

/*
 * Robolectric tests for the education records and advice lists, each run logged in through
 * LoginTest.loginSeeded, with AppContext used both to seed records and to read the server's state
 * back. A per-instance suffix u makes every grade and title unique, so rows left by other tests
 * cannot match. Row helpers build views straight from the list adapter instead of the laid-out
 * ListView, and submit checks the busy label, waits for the form to finish and checks the toast.
 * Paging tests sync with AsyncTask's serial executor through loaded and MainScreenTest.drain so
 * background work and main-looper delivery can be ordered on purpose.
 */
package com.torraria.jiandong;

import static com.torraria.jiandong.Backend.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torraria.jiandong.activity.*;
import com.torraria.jiandong.http.AppContext;

@RunWith(RobolectricTestRunner.class)
public class EducationAdviceTest {
	/**
	 * nanoTime modulo 100000000 gives at most eight digits, e.g. 123456789012 gives 56789012.
	 */
	private final String u = String.valueOf(System.nanoTime() % 100000000);
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		LoginTest.loginSeeded();
		app = AppContext.getInstance();
	}

	static <T extends Activity> T build(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/**
	 * Accepts either an activity or a row view, since rows are built outside any window.
	 */
	static TextView tv(Object v, int id) {
		return (TextView) (v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id));
	}

	static String text(Object v, int id) {
		return tv(v, id).getText().toString();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The row the screen's adapter builds for this grade / advice title, or null. */
	static View row(Activity a, String title) {
		// Picks the list and title field by screen: grades for the education screen, titles for
		// anything else.
		boolean e = a instanceof EducationActivity;
		ListView lv = (ListView) a.findViewById(e ? R.id.education_list_view : R.id.advice_list_view);
		Adapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount() - 1; i++) { // the last is the load-more footer
			// A null convertView makes the adapter build a fresh row from its current data each
			// time.
			View v = ad.getView(i, null, lv);
			if (title.equals(text(v, e ? R.id.item_education_grade : R.id.item_advice_title))) return v;
		}
		return null;
	}

	static View waitRow(Activity a, String title) throws Exception {
		Backend.waitFor(() -> row(a, title) != null);
		return row(a, title);
	}

	Map<String, Object> grade(String g) {
		// Reads the server's list with a null context; null when no record has that grade.
		for (Map<String, Object> m : app.queryEducationList(null).getData()) if (g.equals(m.get("grade"))) return m;
		return null;
	}

	boolean advice(String t) {
		// Looks only at page 1 of the advice list.
		for (Map<String, Object> m : app.queryAdviceList(null, 1).getData()) if (t.equals(m.get("title"))) return true;
		return false;
	}

	static void submit(Activity a, int btn, String label, String toast) throws Exception {
		a.findViewById(btn).performClick();
		// The busy label is checked right after the click, while the request is still running in
		// the background.
		assertEquals(label, text(a, btn));
		Backend.waitFor(a::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personMoreListsEducation() throws Exception {
		app.addEducation(null, "硕士" + u, "会计", "某大学", "2012-07-01");
		PersonActivity person = build(PersonActivity.class);
		person.findViewById(R.id.person_grade_more).performClick();
		View r = waitRow(next(person, EducationActivity.class), "硕士" + u);
		assertEquals("会计某大学2012-07-01", text(r, R.id.item_education_profession) + text(r, R.id.item_education_school) + text(r, R.id.item_education_time));
		// The server decides the default; the row shows either the default marker or the set
		// button, never both.
		boolean isDefault = "1".equals(grade("硕士" + u).get("isDefault"));
		assertEquals(isDefault, shown(r, R.id.item_education_is_default));
		assertEquals(!isDefault, shown(r, R.id.item_education_set_btn));
	}

	@Test
	public void addEducationWithDatePicker() throws Exception {
		ActivityController<EducationActivity> c = Robolectric.buildActivity(EducationActivity.class).setup();
		c.get().findViewById(R.id.education_add_education_btn).performClick();
		AddEducationActivity add = next(c.get(), AddEducationActivity.class);
		tv(add, R.id.add_education_text_grade).setText("本科" + u);
		add.findViewById(R.id.add_education_text_time).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 5 is June, shown zero-padded as 2015-06-03.
		d.updateDate(2015, 5, 3);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "2015-06-03".equals(text(add, R.id.add_education_text_time)));
		submit(add, R.id.add_education_btn, "提交中", "提交成功");
		assertEquals("2015-06-03", grade("本科" + u).get("addTime"));
		// Pausing and resuming makes the list reload and show the new row.
		c.pause().resume();
		waitRow(c.get(), "本科" + u);
	}

	@Test
	public void datePickerStartsOnFirstDayOf1970WestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone west of UTC, where epoch millisecond 0 falls on the last day of 1969; the
		// assertion requires the minimum date to read as 1970-1-1 in local time.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			AddEducationActivity add = build(AddEducationActivity.class);
			add.findViewById(R.id.add_education_text_time).performClick();
			Calendar min = Calendar.getInstance();
			min.setTimeInMillis(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
			assertEquals("1970-1-1", min.get(Calendar.YEAR) + "-" + (min.get(Calendar.MONTH) + 1) + "-" + min.get(Calendar.DAY_OF_MONTH));
		} finally {
			// Restores the default zone so later tests are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void rowOpensEditAndSaves() throws Exception {
		app.addEducation(null, "大专" + u, "机电", "职院", "2009-06-30");
		EducationActivity edu = build(EducationActivity.class);
		waitRow(edu, "大专" + u).performClick();
		EditEducationActivity edit = next(edu, EditEducationActivity.class);
		// The edit screen reuses the add layout but retitles it.
		assertEquals("修改学历", text(edit, R.id.system_text_title));
		tv(edit, R.id.add_education_text_profession).setText("数控");
		submit(edit, R.id.add_education_btn, "提交中", "提交成功");
		assertEquals("数控", grade("大专" + u).get("profession"));
	}

	@Test
	public void deleteEducation() throws Exception {
		app.addEducation(null, "高中" + u, "", "", "");
		EducationActivity edu = build(EducationActivity.class);
		waitRow(edu, "高中" + u).performClick();
		EditEducationActivity edit = next(edu, EditEducationActivity.class);
		edit.findViewById(R.id.add_education_remove_btn).performClick(); // the second tap below sends nothing
		submit(edit, R.id.add_education_remove_btn, "删除中", "删除成功");
		// Gives any reply from the first tap's request time to toast "记录不存在", which must not have
		// appeared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("记录不存在"));
		assertNull(grade("高中" + u));
	}

	@Test
	public void setDefaultShowsOnPerson() throws Exception {
		app.addEducation(null, "学士" + u, "", "", "");
		app.addEducation(null, "博士" + u, "物理", "研究院", "2020-01-01");
		EducationActivity edu = build(EducationActivity.class);
		// The second record is added last, so the test sets it as the default.
		TextView set = tv(waitRow(edu, "博士" + u), R.id.item_education_set_btn);
		set.performClick();
		assertEquals("设置中", set.getText().toString());
		Backend.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView lv = (ListView) edu.findViewById(R.id.education_list_view);
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			boolean mine = text(v, R.id.item_education_grade).equals("博士" + u);
			assertEquals(mine, shown(v, R.id.item_education_is_default));
			assertEquals(!mine, shown(v, R.id.item_education_set_btn));
		}
		int defaults = 0;
		// Counts across the whole server list, so exactly one record may be the default after
		// setting.
		for (Map<String, Object> m : app.queryEducationList(null).getData()) defaults += "1".equals(m.get("isDefault")) ? 1 : 0;
		assertEquals(1, defaults);
		PersonActivity person = build(PersonActivity.class);
		// The person screen shows the default record's grade and school.
		Backend.waitFor(() -> ("博士" + u).equals(text(person, R.id.person_grade)));
		assertEquals("研究院", text(person, R.id.person_school));
	}

	@Test
	public void zoneAdviceListsPages() throws Exception {
		// Eleven advices, 0 to 10, so the oldest is left off the first page while the newest is on
		// it.
		for (int i = 0; i <= 10; i++) app.addAdvice(null, "建议" + i + "-" + u, "内容" + i);
		MainActivity main = MainScreenTest.main();
		((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(3);
		main.findViewById(R.id.zone_advice).performClick();
		AdviceActivity a = next(main, AdviceActivity.class);
		View r = waitRow(a, "建议10-" + u);
		assertEquals("内容10", text(r, R.id.item_advice_content));
		assertTrue(text(r, R.id.item_advice_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertNull(row(a, "建议0-" + u));
		MainScreenTest.drain(); // onResume's load too
		// Reaching the bottom starts loading the next page.
		a.onScrollBottom(null, null);
		loaded(); // the next page is in, not yet shown
		a.onRefresh(null); // skipped while that load runs
		loaded();
		// Delivers the queued results, after which both the newest and oldest rows are present
		// once.
		MainScreenTest.drain();
		assertNotNull(row(a, "建议0-" + u));
		assertNotNull(row(a, "建议10-" + u));
	}

	/** Waits, without running the main looper, until the tasks started so far have done their background work. */
	static void loaded() throws InterruptedException {
		// The runnable runs only after every task queued before it on the serial executor finishes
		// its background work; busy-waiting without idling the main looper keeps their results
		// undelivered.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		while (!done.get()) Thread.sleep(10);
	}

	@Test
	public void scrollWhileAResumeRefreshRunsKeepsRowsOnce() throws Exception {
		app.addAdvice(null, "一次" + u, "");
		ActivityController<AdviceActivity> c = Robolectric.buildActivity(AdviceActivity.class).setup();
		waitRow(c.get(), "一次" + u);
		MainScreenTest.drain();
		// The resume starts a refresh and the scroll load is queued before it completes, so both
		// replies are delivered together below.
		c.pause().resume();
		c.get().onScrollBottom(null, null);
		MainScreenTest.drain();
		ListView lv = (ListView) c.get().findViewById(R.id.advice_list_view);
		int n = 0;
		// The title must appear in exactly one row.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) if (("一次" + u).equals(text(lv.getAdapter().getView(i, null, lv), R.id.item_advice_title))) n++;
		assertEquals(1, n);
	}

	@Test
	public void addAdvice() throws Exception {
		AdviceActivity list = build(AdviceActivity.class);
		list.findViewById(R.id.advice_add_advice_btn).performClick();
		AddAdviceActivity add = next(list, AddAdviceActivity.class);
		tv(add, R.id.add_advice_text_title).setText("意见" + u);
		tv(add, R.id.add_advice_text_content).setText("希望增加夜间模式");
		submit(add, R.id.add_advice_btn, "提交中", "提交成功");
		// The form's title field is cleared on success.
		assertEquals("", text(add, R.id.add_advice_text_title));
		assertTrue(advice("意见" + u));
	}

	@Test
	public void deleteAdviceRow() throws Exception {
		app.addAdvice(null, "删我" + u, "");
		AdviceActivity a = build(AdviceActivity.class);
		TextView del = tv(waitRow(a, "删我" + u), R.id.item_advice_remove);
		del.performClick();
		assertEquals("删除中", del.getText().toString());
		Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(row(a, "删我" + u));
		assertFalse(advice("删我" + u));
	}

	@Test
	public void emptyGradeOrTitleIsRefusedAndMissingIdCloses() throws Exception {
		AddEducationActivity add = build(AddEducationActivity.class);
		tv(add, R.id.add_education_text_school).setText("无学历" + u);
		add.findViewById(R.id.add_education_btn).performClick();
		// An empty grade is refused with a field error and the button keeps its idle label, so
		// nothing was sent.
		assertEquals("请输入学历", tv(add, R.id.add_education_text_grade).getError().toString());
		assertEquals("提交", text(add, R.id.add_education_btn));

		// An id with an empty grade opens the edit form, which applies the same check.
		Intent i = new Intent().putExtra("id", "1").putExtra("grade", "");
		EditEducationActivity edit = Robolectric.buildActivity(EditEducationActivity.class, i).setup().get();
		edit.findViewById(R.id.add_education_btn).performClick();
		assertEquals("请输入学历", tv(edit, R.id.add_education_text_grade).getError().toString());
		assertEquals("提交", text(edit, R.id.add_education_btn));

		AddAdviceActivity adv = build(AddAdviceActivity.class);
		tv(adv, R.id.add_advice_text_content).setText("无标题" + u);
		adv.findViewById(R.id.add_advice_btn).performClick();
		assertEquals("请输入标题", tv(adv, R.id.add_advice_text_title).getError().toString());
		assertEquals("提交", text(adv, R.id.add_advice_btn));

		// Without an id extra the edit screen finishes during setup and shows a toast.
		EditEducationActivity none = build(EditEducationActivity.class);
		assertTrue(none.isFinishing());
		assertEquals("信息读取失败,关闭该页面", ShadowToast.getTextOfLatestToast());
	}
}

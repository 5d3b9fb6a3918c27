/*
 * Robolectric tests of the news tab, the help list and the about page, checked against fixed
 * backend data. The helpers chain together: newsTabs opens the tab and waits for its class
 * buttons, and openTab checks one of them by its text and returns the ListView of the page the
 * ViewPager then shows. rows flattens that list into "title|content|visibility" strings, tapRow
 * clicks a row and starts the WebViewActivity it requests, and page() posts that intent's params
 * to its url to fetch the HTML. The last test switches the Backend offline and must switch it back
 * in finally.
 */
package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torraria.jiandong.activity.HelpActivity;
import com.torraria.jiandong.activity.MainActivity;
import com.torraria.jiandong.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** The 资讯 tab once its class tabs are there. */
	static RadioGroup newsTabs(MainActivity main) throws Exception {
		main.onTabClickMethod(main.findViewById(R.id.tab_news));
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.news_radio_group);
		// Returns only once at least one class button exists, so openTab can index the children
		// without failing on an empty group.
		Backend.waitFor(() -> tabs.getChildCount() > 0);
		return tabs;
	}

	/** Taps the tab named name and returns the list of the page it shows, once loaded. */
	static ListView openTab(MainActivity main, RadioGroup tabs, String name) throws Exception {
		// There is no break, so every button with that text is clicked; if none matches, nothing
		// is clicked and the assertion below fails unless the current page already has that name.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((RadioButton) tabs.getChildAt(i)).getText().toString().equals(name)) {
				tabs.getChildAt(i).performClick();
			}
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.news_viewpager);
		// Assumes button i and pager page i are the same class, so this checks that the click
		// moved the pager to the named page.
		assertEquals(name, ((RadioButton) tabs.getChildAt(pager.getCurrentItem())).getText().toString());
		// getView is null for a fragment that is not attached, so this needs the adapter's getItem
		// to return the fragment already on screen.
		View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		ListView list = (ListView) page.findViewById(R.id.news_list_view);
		// A count above 1 means at least one row beyond a single footer; a class with no rows
		// never reaches that, so a shown message also ends the wait. The list's parent is the page
		// that messageOf expects.
		Backend.waitFor(() -> list.getAdapter() != null && (list.getAdapter().getCount() > 1 || messageOf((View) list.getParent()) != null));
		return list;
	}

	/** The LayoutRefreshView message ("暂无数据"), or null while the list is shown. */
	static String messageOf(View page) {
		// Child 1 of the page is the message view, and its text is in the first child of its first
		// child, so a change to that layout breaks these casts.
		ViewGroup message = (ViewGroup) ((ViewGroup) page).getChildAt(1);
		if (message.getVisibility() != View.VISIBLE) return null;
		return ((Button) ((ViewGroup) message.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		// Footers are left out, so a list holding only its footer gives []. The third field is the
		// image's visibility as an int: 0 for VISIBLE and 8 for GONE, as in "…九月举行。|8".
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			l.add(((TextView) row.findViewById(R.id.item_news_title)).getText() + "|" + ((TextView) row.findViewById(R.id.item_news_content)).getText()
					+ "|" + row.findViewById(R.id.item_news_image).getVisibility());
		}
		return l;
	}

	/** Taps row i and returns the WebViewActivity intent it starts, after checking it opens. */
	static Intent tapRow(Activity activity, ListView list, int i) {
		// The click goes to the row view itself, not through the ListView's item clicks, so it
		// starts an activity only if the adapter put a click listener on the row.
		list.getAdapter().getView(i, null, list).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		Robolectric.buildActivity(WebViewActivity.class, web).setup();
		return web;
	}

	/** The page the WebView would show: a POST of params to url. */
	static String page(Intent web) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(web.getStringExtra("url")).openConnection();
		// With output enabled, writing the body turns the request into a POST; params is sent as
		// the raw body, for example "id=3".
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(web.getStringExtra("params").getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void newsTabListsEachClassAndOpensArticle() throws Exception {
		MainActivity main = MainScreenTest.main();
		RadioGroup tabs = newsTabs(main);
		ListView list = openTab(main, tabs, "考试动态");
		assertEquals("[会计从业资格网上报名通知|报名时间为每月一日至十五日。|0, 一级建造师考试安排公布|考试将于九月举行。|8]", rows(list).toString());
		Intent web = tapRow(main, list, 1);
		assertEquals("http://news.example/mobile/Newsi/info", web.getStringExtra("url"));
		assertEquals("id=3", web.getStringExtra("params"));
		assertTrue(page(web).contains("考试将于九月举行。"));
		assertEquals("[职业资格目录清单|目录之外一律不得许可和认定职业资格。|8]", rows(openTab(main, tabs, "政策法规")).toString());
	}

	@Test
	public void swipeChecksItsTabAndTheOldTabGoesBack() throws Exception {
		MainActivity main = MainScreenTest.main();
		RadioGroup tabs = newsTabs(main);
		// Button ids equal their index here, so 0 is the first class and, after the swipe, 1 is
		// the second: the pager's page drives the checked button.
		assertEquals(0, tabs.getCheckedRadioButtonId());
		((ViewPager) main.findViewById(R.id.news_viewpager)).setCurrentItem(1);
		assertEquals(1, tabs.getCheckedRadioButtonId());
		float[] toSecond = cursorSlide(main);
		assertEquals(0, toSecond[0], 0);
		openTab(main, tabs, "行业新闻");
		// The next slide must begin where the last one ended, not back at the origin.
		assertEquals(toSecond[1], cursorSlide(main)[0], 0);
	}

	/** The cursor's x at the start and at the end of its last slide. */
	static float[] cursorSlide(MainActivity main) {
		Animation slide = main.findViewById(R.id.news_cursor).getAnimation();
		// An animation must be initialized before getTransformation; the 1-pixel sizes matter only
		// for deltas relative to the view or its parent.
		slide.initialize(1, 1, 1, 1);
		// With start time 0, i = 0 samples the start of the slide and i = 1 samples its end, at a
		// time equal to the duration.
		slide.setStartTime(0);
		float[] x = new float[2], m = new float[9];
		for (int i = 0; i < 2; i++) {
			Transformation t = new Transformation();
			slide.getTransformation(i * slide.getDuration(), t);
			t.getMatrix().getValues(m);
			x[i] = m[Matrix.MTRANS_X];
		}
		return x;
	}

	@Test
	public void classWithoutArticlesShowsNoData() throws Exception {
		MainActivity main = MainScreenTest.main();
		ListView list = openTab(main, newsTabs(main), "招聘信息");
		assertEquals("暂无数据", messageOf((View) list.getParent()));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void helpListsClassFourAndOpensArticle() throws Exception {
		MainActivity main = MainScreenTest.main();
		main.onTabClickMethod(main.findViewById(R.id.tab_zone));
		main.findViewById(R.id.zone_help).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.help_list_view);
		Backend.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("[如何关注证书|在证书列表中点击“关注”即可。|8, 如何修改密码|在“我的”页面进入修改密码。|8]", rows(list).toString());
		Intent web = tapRow(activity, list, 1);
		assertEquals("id=6", web.getStringExtra("params"));
		assertTrue(page(web).contains("如何修改密码"));
	}

	@Test
	public void aboutOpensClassFivePage() throws Exception {
		MainActivity main = MainScreenTest.main();
		main.onTabClickMethod(main.findViewById(R.id.tab_zone));
		main.findViewById(R.id.zone_about).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://portal.example/mobile/Newsi/getClassFirst", web.getStringExtra("url"));
		assertEquals("id=5", web.getStringExtra("params"));
		Robolectric.buildActivity(WebViewActivity.class, web).setup();
		assertTrue(page(web).contains("本应用提供职业资格证书资讯。"));
	}

	@Test
	public void withoutClassesTheMessageButtonRetries() throws Exception {
		Intent intent = LoginTest.loginSeeded();
		Backend.offline(true);
		MainActivity main;
		TextView message;
		try {
			main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			main.onTabClickMethod(main.findViewById(R.id.tab_news));
			message = (TextView) main.findViewById(R.id.news_message_btn);
			Backend.waitFor(() -> "暂无数据".equals(message.getText().toString()));
			assertEquals(View.VISIBLE, main.findViewById(R.id.news_message_ui).getVisibility());
		} finally {
			// Runs even when an assertion above fails, so no later test is left offline.
			Backend.offline(false);
		}
		message.performClick();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.news_radio_group);
		Backend.waitFor(() -> tabs.getChildCount() > 0);
		assertEquals(View.GONE, main.findViewById(R.id.news_message_ui).getVisibility());
	}
}

/*
 * Robolectric tests that drive the certificate screens (banner, notice line, class list, search,
 * follow and unfollow, info types and the web page's share dialog) against the stub backend, with
 * Backend supplying looper waits, view lookup by text and the proxy switch. Most tests find a view
 * by its exact shown text, click the nearest ancestor that has a click listener, wait for the next
 * started activity's intent, check its extras, and build that screen with open to carry on. Server
 * state is read back synchronously through AppContext, for example isAttention, rather than
 * trusted from the UI. Login and the main screen come from the LoginTest and MainScreenTest
 * helpers; one test calls Backend.start itself.
 */
package com.torraria.jiandong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.frame.adapter.SlideImageAdapter;
import android.frame.http.HttpClientHelper;
import android.frame.util.SharePreferenceUtil;
import android.frame.view.SlideImageView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torraria.jiandong.activity.CertificateActivity;
import com.torraria.jiandong.activity.CertificateDataActivity;
import com.torraria.jiandong.activity.CertificateDetailActivity;
import com.torraria.jiandong.activity.MainActivity;
import com.torraria.jiandong.activity.WebViewActivity;
import com.torraria.jiandong.adapter.CertificateDetailAdapter;
import com.torraria.jiandong.http.AppContext;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	/**
	 * Searches only this activity's decor view and returns a shown TextView whose whole text
	 * equals the given text, or null.
	 */
	static View find(Activity a, String text) {
		return Backend.find(a.getWindow().getDecorView(), text);
	}

	/**
	 * Each poll also advances the main looper clock by 50 ms, so delayed posts such as flipper
	 * steps and list refills run; waitFor fails the test after 20 seconds without a match.
	 */
	static View shown(Activity a, String text) throws Exception {
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return find(a, text) != null;
		});
		return find(a, text);
	}

	/** Taps the row or tile showing the text. */
	static void tap(Activity a, String text) throws Exception {
		// The matching TextView usually has no listener of its own, so the loop climbs parents
		// until it reaches the clickable row or tile.
		View v = shown(a, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Unlike Backend.next this polls, because the screen is often started from an async reply; the
	 * one-slot array lets the lambda store the intent, which is returned unbuilt so extras can be
	 * checked first.
	 */
	static Intent next(Activity a, Class<?> cls) throws Exception {
		Intent[] i = new Intent[1];
		Backend.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/**
	 * setup runs create, start and resume, so the screen's first loads are already queued.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The button of the list row showing the text. */
	static TextView button(Activity a, String row, int id) {
		// Assumes the row's text view and its button share a direct parent; throws if the row text
		// is not shown.
		return (TextView) ((View) find(a, row).getParent()).findViewById(id);
	}

	/**
	 * Calls the backend with a null context and returns the map's isAttention entry, which these
	 * tests compare with "true" and "false".
	 */
	static String isAttention(String id) {
		return (String) AppContext.getInstance().isAttention(null, id).getMap().get("isAttention");
	}

	@Test
	public void bannerScrollsAndOpensItsOwnPage() throws Exception {
		MainActivity main = MainScreenTest.main();
		Backend.waitFor(() -> main.findViewById(R.id.swtich_image_ui) != null);
		ViewPager pager = ((SlideImageView) main.findViewById(R.id.swtich_image_ui)).getViewPager();
		// Waits for the auto-scroll to reach page 2, the real first banner in the orange, green,
		// orange, green layout.
		Backend.waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
		// One more second lets the scroll settle so one child's left edge equals the pager's
		// scrollX.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Clicks only the page currently on screen, identified by its left edge matching the
		// scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
		Intent web = next(main, WebViewActivity.class);
		assertEquals("一级建造师考试安排", web.getStringExtra("title"));
		assertEquals("http://app.example/upload/orange.png", web.getStringExtra("imageUrl"));
		SlideImageAdapter pages = (SlideImageAdapter) pager.getAdapter(); // orange, green, orange, green: the end pages are copies
		((View) pages.instantiateItem(pager, 0)).performClick();
		assertEquals("一级建造师考试安排", next(main, WebViewActivity.class).getStringExtra("title"));
		((View) pages.instantiateItem(pager, 3)).performClick();
		assertEquals("职业资格证书改革", next(main, WebViewActivity.class).getStringExtra("title"));
	}

	@Test
	public void noticeLineFlipsAndOpensArticle() throws Exception {
		MainActivity main = MainScreenTest.main();
		// What the window manager does on a device: Robolectric leaves the window's visibility GONE, which stops flippers.
		main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// The first notice must sit directly inside a ViewFlipper; the next notice only becomes
		// findable after a flip.
		assertTrue(shown(main, "今年考试报名即将开始").getParent() instanceof ViewFlipper);
		tap(main, "新版本已发布"); // shown once the line flips
		Intent web = next(main, WebViewActivity.class);
		assertEquals("http://news.example/mobile/Newsi/info", web.getStringExtra("url"));
		assertEquals("id=10", web.getStringExtra("params"));
	}

	@Test
	public void browseClassesDownToLeaf() throws Exception {
		MainActivity main = MainScreenTest.main();
		tap(main, "建筑类");
		CertificateActivity list = open(CertificateActivity.class, next(main, CertificateActivity.class));
		// While browsing classes no follow button is shown anywhere in the window.
		assertNull(Backend.find(shown(list, "建造师").getRootView(), "关注"));
		tap(list, "建造师");
		// Tapping a class refills the same screen in place, so the parent class row disappears
		// rather than a new activity starting.
		shown(list, "二级建造师");
		assertNull(find(list, "建造师"));
		tap(list, "一级建造师");
		Intent detail = next(list, CertificateDetailActivity.class);
		// The leaf row passes its own id and name to the detail screen.
		assertEquals("211", detail.getStringExtra("id"));
		assertEquals("一级建造师", detail.getStringExtra("name"));
	}

	@Test
	public void searchNarrowsListOrShowsNoData() throws Exception {
		MainActivity main = MainScreenTest.main();
		// The search bar opens the same list screen, which first shows the full class list.
		main.findViewById(R.id.index_search_layout).performClick();
		CertificateActivity list = open(CertificateActivity.class, next(main, CertificateActivity.class));
		shown(list, "会计类");
		EditText keyword = (EditText) list.findViewById(R.id.certificate_keyword);
		keyword.setText("建造师");
		list.findViewById(R.id.certificate_keyword_btn).performClick();
		shown(list, "二级建造师");
		// A keyword search replaces the class rows with matching certificates only.
		assertNull(find(list, "会计类"));
		keyword.setText("无此证书");
		list.findViewById(R.id.certificate_keyword_btn).performClick();
		shown(list, "暂无数据");
	}

	@Test
	public void followFromListThenUnfollowFromDetail() throws Exception {
		LoginTest.loginSeeded();
		// Opened directly with class id 1, so no main screen is needed.
		CertificateActivity list = open(CertificateActivity.class, new Intent().putExtra("id", "1").putExtra("name", "会计类"));
		shown(list, "初级会计职称");
		TextView btn = button(list, "初级会计职称", R.id.item_certificate_btn);
		// Count taken before the clicks so the check below can prove the double tap produced
		// exactly one toast.
		int toasts = ShadowToast.shownToastCount();
		btn.performClick();
		btn.performClick(); // ignored while the request runs
		assertEquals("关注中", btn.getText().toString());
		Backend.waitFor(() -> "取消关注".equals(btn.getText().toString()));
		// Sleeping then idling gives any second follow reply time to arrive and toast before the
		// count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true", isAttention("12"));

		tap(list, "初级会计职称");
		CertificateDetailActivity detail = open(CertificateDetailActivity.class, next(list, CertificateDetailActivity.class));
		TextView detailBtn = (TextView) shown(detail, "取消关注"); // once isAttention answers
		detailBtn.performClick();
		assertEquals("取消中", detailBtn.getText().toString());
		Backend.waitFor(() -> "关注".equals(detailBtn.getText().toString()));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("false", isAttention("12"));
		Backend.waitFor(() -> "关注".equals(button(list, "初级会计职称", R.id.item_certificate_btn).getText().toString())); // broadcast
	}

	@Test
	public void followRepliesAfterParentRowOpensMarkTheFollowedItem() throws Exception {
		LoginTest.loginSeeded();
		// Id 0 lists the top level, which holds both class rows and followable certificates.
		CertificateActivity list = open(CertificateActivity.class, new Intent().putExtra("id", "0"));
		shown(list, "教师资格证");
		View parent = find(list, "建筑类");
		while (!parent.hasOnClickListeners()) parent = (View) parent.getParent();
		button(list, "教师资格证", R.id.item_certificate_btn).performClick();
		parent.performClick(); // before the follow reply: the list is cleared and refilled
		Backend.toast("关注成功");
		// The refill shows the tapped class's children, and the earlier follow still reaches the
		// server.
		shown(list, "建造师");
		assertEquals("true", isAttention("4"));
		// Restores the server's follow state for certificate 4 so later tests start unfollowed.
		AppContext.getInstance().unAttentionCertificate(null, "4");
	}

	@Test
	public void followTabListsOpensAndUnfollows() throws Exception {
		MainActivity main = MainScreenTest.main();
		// Follows through AppContext before switching tabs, so the follow tab's load includes
		// certificate 31.
		AppContext.getInstance().attentionCertificate(main, "31");
		main.onTabClickMethod(main.findViewById(R.id.tab_follow));
		tap(main, "软件设计师");
		Intent detail = next(main, CertificateDetailActivity.class);
		assertEquals("31", detail.getStringExtra("id"));
		// The follow tab marks the detail screen as already followed.
		assertEquals("1", detail.getStringExtra("attention"));
		TextView btn = button(main, "软件设计师", R.id.item_follow_btn);
		btn.performClick();
		assertEquals("取消中", btn.getText().toString());
		Backend.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The extra 300 ms lets the list remove the unfollowed row after the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(find(main, "软件设计师"));
		assertEquals("false", isAttention("31"));
	}

	@Test
	public void infoTypeOpensPageLinkOrList() throws Exception {
		LoginTest.loginSeeded();
		CertificateDetailActivity detail = open(CertificateDetailActivity.class,
				new Intent().putExtra("id", "11").putExtra("name", "会计从业资格").putExtra("attention", "0"));
		tap(detail, "考试时间"); // saved province 3: one row
		// A progress text is shown while the info query runs, checked before waiting on the
		// started page.
		assertNotNull(find(detail, "正在跳转"));
		Intent web = next(detail, WebViewActivity.class);
		assertEquals("http://app.example/mobile/Certificate/info", web.getStringExtra("url"));
		assertEquals("id=2", web.getStringExtra("params"));
		tap(detail, "报名入口"); // infoType 2: summary is the URL
		assertEquals("http://news.example/mobile/Newsi/info?id=2", next(detail, WebViewActivity.class).getStringExtra("url"));

		// An empty saved province makes the query return rows for every province, here two.
		SharePreferenceUtil.getInstance().saveValue(detail, "CURRENT_PROVINCE_ID", "");
		tap(detail, "考试时间"); // every province: two rows
		// With more than one row the detail opens the data list instead of a page.
		CertificateDataActivity data = open(CertificateDataActivity.class, next(detail, CertificateDataActivity.class));
		shown(data, "广东考区每年三月、九月各考一次。");
		tap(data, "北京会计从业资格考试时间");
		web = next(data, WebViewActivity.class);
		// The row's own URL and id are used, not the one opened earlier from the detail screen.
		assertEquals("http://portal.example/mobile/Certificate/info", web.getStringExtra("url"));
		assertEquals("id=3", web.getStringExtra("params"));
	}

	@Test
	public void failedQueryOpensTheTappedItemNotTheLastPage() throws Exception {
		LoginTest.loginSeeded();
		CertificateDetailActivity detail = open(CertificateDetailActivity.class,
				new Intent().putExtra("id", "11").putExtra("name", "会计从业资格").putExtra("attention", "0"));
		tap(detail, "考试时间"); // one row: its page
		next(detail, WebViewActivity.class);
		// Points the proxy at port 1 so every request fails; finally restores it even if an
		// assertion throws.
		Backend.offline(true);
		try {
			tap(detail, "报名入口");
			// With the query failing, the data list opens for the tapped item's typeId 3 instead
			// of reopening the previously opened page.
			assertEquals("3", next(detail, CertificateDataActivity.class).getStringExtra("typeId"));
		} finally {
			Backend.offline(false);
		}
	}

	@Test
	public void recycledTileWithoutPictureHidesTheImage() throws Exception {
		// A bare activity is enough as the adapter's context; no backend is used.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		items.add(new HashMap<String, Object>(Map.of("title", "报考条件", "path", "upload/red.png")));
		items.add(new HashMap<String, Object>(Map.of("title", "其他")));
		CertificateDetailAdapter adapter = new CertificateDetailAdapter(a, items, "11");
		// The tile built for the item with a path is passed back as convertView for the item
		// without one, whose icon must end up GONE.
		View tile = adapter.getView(0, null, null);
		assertEquals(View.GONE, adapter.getView(1, tile, null).findViewById(R.id.item_certificate_detail_icon).getVisibility());
	}

	/**
	 * Shadow that records the last postUrl call in static fields so the test can read what
	 * WebViewActivity posted.
	 */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static String url, body;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			PostingWebView.url = url;
			body = new String(data, UTF_8);
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webPagePostsSharesAndCloses() throws Exception {
		// Started directly because no login helper runs in this test.
		Backend.start();
		String url = "http://app.example/mobile/Certificate/info";
		WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("title", "广东会计从业资格考试时间").putExtra("url", url)
				.putExtra("params", "id=2").putExtra("imageUrl", "http://app.example/upload/green.png"));
		// The page is loaded by posting params as the body to url.
		assertEquals(url, PostingWebView.url);
		assertEquals("id=2", PostingWebView.body);
		// the page the server gives for that post
		assertTrue(HttpClientHelper.doPost(url, URLEncodedUtils.parse(PostingWebView.body, UTF_8)).contains("<h3>广东会计从业资格考试时间</h3>"));

		// Buttons and expected toast prefixes are paired by index; the close button's entry
		// repeats the previous toast because closing shows none.
		int[] ids = {R.id.share_layout_wechat, R.id.share_layout_wxcircle, R.id.share_layout_qq, R.id.share_layout_qzone, R.id.share_btn_close};
		String[] toasts = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "QZONE"};
		for (int i = 0; i < ids.length; i++) {
			int shown = ShadowToast.shownToastCount();
			web.findViewById(R.id.system_share_btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(ids[i]).performClick();
			// Every choice, close included, must dismiss the dialog.
			assertTrue(!dialog.isShowing());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts[i] + "分享成功啦", ShadowToast.getTextOfLatestToast());
			// The count rises by one for the four share targets and stays put for close.
			assertEquals(shown + (i < 4 ? 1 : 0), ShadowToast.shownToastCount()); // close shares nothing
		}
		// The fourth ShareAction log entry, from the last share, carries the url joined to params
		// with ? and the image URL.
		assertTrue(ShadowLog.getLogsForTag("ShareAction").get(3).msg.endsWith("url=" + url + "?id=2 image=http://app.example/upload/green.png"));
		web.findViewById(R.id.system_btn_back).performClick();
		// Back finishes the web screen.
		assertTrue(web.isFinishing());
	}
}

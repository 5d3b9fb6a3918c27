/*
 * Robolectric tests of the avatar upload and the certificate screens: list paging, detail with
 * image gallery, add, edit and delete, and the checks on empty input. The Album provider answers
 * the app's MediaStore queries with three pictures that setUp copies into DCIM. The album helper
 * picks them through the app's picker dialog, where tile 0 is the camera and tile n is pics.get(n
 * - 1). Each test starts logged in as the seeded account. seed creates certificates through
 * AppContext's own upload and add calls, and info reads one back, so server state can be checked
 * after UI actions. toast waits for a message and then clears the toast record.
 */
package com.torraria.jiandong;

import static com.torraria.jiandong.Backend.text;
import static com.torraria.jiandong.Backend.next;
import static com.torraria.jiandong.Backend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.*;
import android.content.*;
import android.database.*;
import android.frame.zoom.ZoomImageView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.torraria.jiandong.activity.*;
import com.torraria.jiandong.http.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MyCertificateTest {
	/**
	 * Shared between the static Album provider and the tests. setUp refills it, so queries return
	 * the current test's files.
	 */
	static final List<File> pics = new ArrayList<File>();

	/** The device's MediaStore: the album's pictures. */
	public static class Album extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Each row fills the requested projection's columns in order with the file path, the file
		 * name, 1 and the row's index. MatrixCursor.addRow therefore needs a projection of exactly
		 * four columns.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (File f : pics) c.addRow(new Object[] {f.getPath(), f.getName(), 1, c.getCount()});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the authority "media", the one MediaStore content URIs use, so the
		// app's album queries reach this provider.
		Robolectric.buildContentProvider(Album.class).create("media");
		pics.clear();
		// The three files are red, green and blue in that order, so pics.get(0) is red.
		for (String n : "red green blue".split(" ")) pics.add(copy(n, new File(Environment.getExternalStorageDirectory(), "DCIM/" + n + ".png")));
		// Every test starts logged in, so AppContext calls act for the seeded account.
		LoginTest.loginSeeded();
	}

	static File copy(String seeded, File to) throws Exception {
		to.getParentFile().mkdirs();
		// Source paths are relative to the working directory. REPLACE_EXISTING lets a test copy
		// over a file left by an earlier run.
		Files.copy(Paths.get("stubs/server/images/upload/" + seeded + ".png"), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing after the match means a later toast() or getLatestToast sees only toasts shown
		// afterwards. deleteFromSwipedRowAndFromDetail relies on this to check that a second
		// delete shows nothing.
		ShadowToast.reset();
	}

	static List<View> views(View v, List<View> out) {
		out.add(v);
		// Walks depth first, each parent before its children, so out lists the whole tree under v.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The album dialog: taps the tiles (0 is 拍照), then 确定 if ok. */
	static Dialog album(boolean ok, int... tiles) throws Exception {
		List<View> all = new ArrayList<View>();
		// The list is cleared on each poll, so once the wait ends all holds only the latest
		// dialog's views.
		waitFor(() -> all.removeAll(all) | ShadowDialog.getLatestDialog() != null && views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all).stream().anyMatch(v -> v instanceof GridView));
		GridView grid = (GridView) all.stream().filter(v -> v instanceof GridView).findFirst().get();
		// Tile views are built from the adapter and clicked. With tile 0 the camera, album(true,
		// 2) picks pics.get(1), as avatarFromAlbumIsCroppedAndUploaded checks.
		for (int t : tiles) grid.getAdapter().getView(t, null, grid).performClick();
		// The 确定 text sits inside its parent, which is the view clicked. With ok false the dialog
		// is left open.
		for (View v : all) if (ok && v instanceof TextView && ((TextView) v).getText().toString().startsWith("确定")) ((View) v.getParent()).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static Map<String, Object> info(String id) {
		// Tests read an empty map here as the certificate being gone.
		return AppContext.getInstance().queryMyCertificate(null, id).getMap();
	}

	static MyCertificateDetailActivity detail(String id) {
		return Robolectric.buildActivity(MyCertificateDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	/** One of my certificates, made through the app's calls. */
	static String seed(String title, int images) {
		AppContext app = AppContext.getInstance();
		String ids = "";
		// Uploads the first images pictures and joins the returned ids with a comma after each, so
		// two images give "a,b," for ids a and b. With zero images the id string stays empty.
		for (Map<String, Object> m : app.uploadMyCertificateImage(null, pics.subList(0, images)).getData()) ids += m.get("imageId") + ",";
		app.addMyCertificate(null, title, "about " + title, ids);
		// The new certificate is taken as the first row of page 1, which holds the newest entry,
		// as page11 on top in listPagesAndOpensDetail shows.
		return (String) app.queryMyCertificateList(null, 1).getData().get(0).get("id");
	}

	@Test
	public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
		String user = "av" + System.nanoTime();
		// A fresh account per run keeps the avatar change off the seeded account.
		AppContext.getInstance().register(null, user, "pw", "138", "A", "1", "", "0", "3");
		LoginActivity login = LoginTest.login(user, "pw");
		waitFor(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(3);
		main.findViewById(R.id.zone_avatar).performClick();
		album(true, 2);
		// Picking a picture starts the system crop action for a result, with request code 3 and
		// the picked file as data.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(pics.get(1)), crop.intent.getData());
		// The cropper's result is given as a 300 by 300 bitmap in the data extra, which the app
		// then uploads.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		toast("上传成功");
		// The stored picture path must point into the avatar upload folder and be fetchable from
		// the server.
		String photo = AppContext.getInstance().queryPic();
		assertTrue(photo, photo.startsWith("upload/avatar/"));
		assertTrue(new URL("http://portal.example/" + photo).openStream().readAllBytes().length > 0);
	}

	@Test
	public void avatarWithoutCropperSaysSo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(3);
		main.findViewById(R.id.zone_avatar).performClick();
		// This is set after the picker opens and before a picture is picked, so starting the crop
		// intent fails and the app shows its failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no activity here takes the crop action
		album(true, 2);
		toast("图片读取失败,无法裁剪");
	}

	@Test
	public void listPagesAndOpensDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// i / 11 is 0 for pages 1 to 10 and 1 for page 11, so only page11 has an image. It is
		// seeded last and so heads the list.
		for (int i = 1; i <= 11; i++) seed("page" + i, i / 11);
		((ViewPager) main.findViewById(R.id.fragment_container)).setCurrentItem(3);
		main.findViewById(R.id.zone_my_certificate).performClick();
		MyCertificateActivity list = next(main, MyCertificateActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.my_certificate_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 11); // ten rows and the footer
		View row = rows.getAdapter().getView(0, null, rows);
		// Newer rows come first, so the last seed shows at row 0 with its image visible.
		assertEquals("page11", ((TextView) row.findViewById(R.id.item_my_certificate_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_my_certificate_image).getVisibility());
		MainScreenTest.drain(); // onResume's load too: a scroll during a load is skipped
		// Scrolling to the bottom asks for the second page.
		list.onScrollBottom(null, null);
		waitFor(() -> rows.getAdapter().getCount() > 11);
		// The first page held page11 down to page2, so page1 is the first row of the second page,
		// at index 10.
		assertEquals("page1", ((Map<?, ?>) rows.getAdapter().getItem(10)).get("title"));
		row.findViewById(R.id.item_left).performClick();
		// Tapping a row opens the detail screen with that row's id.
		assertEquals(((Map<?, ?>) rows.getAdapter().getItem(0)).get("id"), shadowOf(list).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void detailShowsImagesAndGallery() throws Exception {
		String id = seed("detail" + System.nanoTime(), 2);
		MyCertificateDetailActivity detail = detail(id);
		GridView grid = (GridView) detail.findViewById(R.id.my_certificate_detail_grid_view);
		// Waits until both images are laid out in the grid before the second is tapped.
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals(info(id).get("title"), text(detail, R.id.system_text_title));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Idling the main looper lets the gallery dialog appear after the item click.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog gallery = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_image_page);
		TextView title = (TextView) gallery.findViewById(R.id.system_text_title);
		// The gallery opens on the tapped image, and its title counts from one, so index 1 of 2
		// shows "2/2".
		assertEquals("2/2", title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0).findViewById(R.id.image) instanceof ZoomImageView);
		pager.setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page settles
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0))); // below the 320 px threshold the move decides
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 400, 0))); // rightward on the first page: left to the picture
		gallery.findViewById(R.id.system_btn_back).performClick();
		// Back closes the gallery dialog.
		assertFalse(gallery.isShowing());
	}

	@Test
	public void addWithAlbumImages() throws Exception {
		MyCertificateActivity list = Robolectric.buildActivity(MyCertificateActivity.class).setup().get();
		// Calls the add button's handler directly.
		list.goAddMethod(null);
		AddMyCertificateActivity add = next(list, AddMyCertificateActivity.class);
		String title = "add" + System.nanoTime();
		((EditText) add.findViewById(R.id.add_my_certificate_text_title)).setText(title);
		add.findViewById(R.id.add_my_certificate_btn_image).performClick();
		// Tiles 1 and 3 pick red and blue, and both are uploaded before the grid shows two images.
		album(true, 1, 3);
		toast("上传成功");
		assertEquals(2, ((GridView) add.findViewById(R.id.add_my_certificate_grid_view)).getAdapter().getCount());
		add.findViewById(R.id.add_my_certificate_save_btn).performClick();
		// The button reads 提交中 while submitting. It goes back to 提交 after a failure, as
		// failedEditCanBeSavedAgain checks.
		assertEquals("提交中", text(add, R.id.add_my_certificate_save_btn));
		toast("提交成功");
		assertTrue(add.isFinishing());
		Map<String, Object> row = AppContext.getInstance().queryMyCertificateList(null, 1).getData().get(0);
		assertEquals(title, row.get("title"));
		List<Map<String, Object>> images = (List<Map<String, Object>>) row.get("imageList");
		assertEquals(2, images.size());
		// The first image's file path is fetched to check that it is stored on the image server.
		assertTrue(new URL("http://images.example/" + images.get(0).get("filePath")).openStream().readAllBytes().length > 0);
	}

	@Test
	public void editDropsAnImageAndAddsAPhoto() throws Exception {
		String id = seed("edit" + System.nanoTime(), 2);
		MyCertificateDetailActivity detail = detail(id);
		detail.goEditMethod(null);
		EditMyCertificateActivity edit = next(detail, EditMyCertificateActivity.class);
		GridView grid = (GridView) edit.findViewById(R.id.add_my_certificate_grid_view);
		EditText title = (EditText) edit.findViewById(R.id.add_my_certificate_text_title);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(info(id).get("title"), title.getText().toString());
		// Image 1's id is kept. After image 0 is removed it must become the first image of the
		// saved certificate.
		Object kept = ((Map<?, ?>) grid.getAdapter().getItem(1)).get("imageId");
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image_manage_remove).performClick();
		// Removing an image in the edit screen changes the server at once, before any save.
		waitFor(() -> ((List<?>) info(id).get("imageList")).size() == 1);
		edit.findViewById(R.id.add_my_certificate_btn_image).performClick();
		// Tile 0 opens the camera instead of picking, so no confirm is pressed.
		album(false, 0);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		// Writes a picture to the camera intent's EXTRA_OUTPUT file, as a camera app would, before
		// the result comes back.
		copy("orange", new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		toast("上传成功");
		title.setText("edited" + id);
		edit.findViewById(R.id.add_my_certificate_save_btn).performClick();
		toast("编辑成功");
		assertTrue(edit.isFinishing());
		assertEquals("edited" + id, info(id).get("title"));
		List<Map<String, Object>> images = (List<Map<String, Object>>) info(id).get("imageList");
		// The saved certificate has the one kept image plus the new photo.
		assertEquals(2, images.size());
		assertEquals(kept, images.get(0).get("imageId"));
	}

	@Test
	public void scrollWhileAResumeRefreshRunsKeepsRowsOnce() throws Exception {
		String title = "once" + System.nanoTime();
		seed(title, 0);
		// Both list activity classes are held to the same rule.
		for (Class<? extends Activity> cls : Arrays.asList(MyCertificateActivity.class, MyCertificateActivity1.class)) {
			org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
			ListView rows = (ListView) c.get().findViewById(R.id.my_certificate_list_view);
			waitFor(() -> titled(rows, title) == 1);
			MainScreenTest.drain();
			// Pausing and resuming starts a refresh. The scroll that follows lands while it runs,
			// and the row must still appear only once.
			c.pause().resume();
			((android.frame.view.LayoutRefreshView.RefreshListener) c.get()).onScrollBottom(null, null);
			MainScreenTest.drain();
			assertEquals(1, titled(rows, title));
		}
	}

	static int titled(ListView rows, String title) {
		int n = 0;
		// Footer items are not maps, so only data rows are counted.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) if (rows.getAdapter().getItem(i) instanceof Map && title.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("title"))) n++;
		return n;
	}

	@Test
	public void failedEditCanBeSavedAgain() throws Exception {
		String id = seed("gone" + System.nanoTime(), 1);
		MyCertificateDetailActivity detail = detail(id);
		detail.goEditMethod(null);
		EditMyCertificateActivity edit = next(detail, EditMyCertificateActivity.class);
		waitFor(() -> text(edit, R.id.add_my_certificate_text_title).startsWith("gone"));
		// The certificate is deleted on the server behind the open edit screen, so the save fails.
		AppContext.getInstance().removeCertificate(edit, id);
		edit.findViewById(R.id.add_my_certificate_save_btn).performClick();
		toast("证书不存在");
		// After the failure the button shows 提交 again and the screen stays open, so the user can
		// save once more.
		assertEquals("提交", text(edit, R.id.add_my_certificate_save_btn));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void deleteFromSwipedRowAndFromDetail() throws Exception {
		String fromDetail = seed("del" + System.nanoTime(), 0), fromList = seed("del" + System.nanoTime(), 0);
		MyCertificateActivity list = Robolectric.buildActivity(MyCertificateActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.my_certificate_list_view);
		// More than one child means at least one data row and the footer have been laid out.
		waitFor(() -> rows.getChildCount() > 1);
		rows.setSelection(0); // the footer's button took the focus (not in touch mode): back to the top
		shadowOf(Looper.getMainLooper()).idle();
		View row = rows.getChildAt(0);
		// The swipe starts 10 px inside the list's right edge at the row's middle and moves 150 px
		// left.
		int y = row.getTop() + row.getHeight() / 2, x = rows.getWidth() - 10;
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 150}, {MotionEvent.ACTION_UP, x - 150}})
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		// After the swipe the row is scrolled by exactly the slider width, uncovering its remove
		// button.
		assertEquals(AppContext.getInstance().getSliderViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_my_certificate_remove).performClick();
		toast("删除成功");
		// The deleted row is gone from the top of the list and from the server.
		assertNotEquals(fromList, ((Map<?, ?>) rows.getAdapter().getItem(0)).get("id"));
		assertTrue(info(fromList).isEmpty());
		MyCertificateDetailActivity detail = detail(fromDetail);
		detail.findViewById(R.id.remove_my_certificate_btn).performClick();
		detail.findViewById(R.id.remove_my_certificate_btn).performClick(); // sends nothing while deleting
		// The button reads 删除中 while the delete runs.
		assertEquals("删除中", text(detail, R.id.remove_my_certificate_btn));
		toast("删除成功");
		MainScreenTest.drain();
		// toast() cleared the first 删除成功, so the absence of any new toast means the second click
		// sent no second delete.
		assertNull(ShadowToast.getLatestToast());
		assertTrue(detail.isFinishing());
		assertTrue(info(fromDetail).isEmpty());
	}

	@Test
	public void emptyTitleAndEmptyPickAreRefused() throws Exception {
		AddMyCertificateActivity add = Robolectric.buildActivity(AddMyCertificateActivity.class).setup().get();
		add.findViewById(R.id.add_my_certificate_save_btn).performClick();
		// An empty title is refused with a field error and nothing is submitted, so the button
		// still reads 提交.
		assertEquals("请输入名称", ((EditText) add.findViewById(R.id.add_my_certificate_text_title)).getError().toString());
		assertEquals("提交", text(add, R.id.add_my_certificate_save_btn));
		add.findViewById(R.id.add_my_certificate_btn_image).performClick();
		// No tiles are picked and 确定 is pressed, so the app asks for at least one image and keeps
		// the dialog open.
		Dialog d = album(true);
		toast("请至少选择一张图片");
		assertTrue(d.isShowing());
	}
}

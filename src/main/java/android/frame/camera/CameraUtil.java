/*
 * Lets an Activity take a photo with the camera app, crop an image to a square, or pick several
 * images from the device's MediaStore in a full-screen dialog built in code. Picking starts at
 * doPickPhotoAction, which restarts a cursor loader. onLoadFinished turns the rows into AlbumImage
 * entries grouped by parent folder in mResultFolder, and alertDialogBuilder then builds the dialog
 * and fills an AlbumAdapter grid from imageList. The header's OK button collects the adapter's
 * selected values and hands them to the CameraCallBack through doCall, while camera and crop
 * results return to the caller's onActivityResult under the two request codes.
 */
package android.frame.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 拍照和获取相册插件 1拍照 2相册获取 3裁剪图片
 * 
 */
@SuppressLint("NewApi")
public class CameraUtil implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so the path chosen by doTakePhoto outlives the instance; the caller reads it after a
	 * CAMERA_REQUEST_TAKEPHOTO result, because the camera writes the image to this file.
	 */
	public static String DO_TAKE_PHOTO_FILE_PATH = "";
	public static final int CAMERA_REQUEST_CUT = 3;
	public static final int CAMERA_REQUEST_TAKEPHOTO = 1;
	private static final int LOADER_ALL = 0;
	private static final int LOADER_CATEGORY = 2;
	/**
	 * Holds the most recently created instance; alertDialogBuilder passes this reference to the
	 * adapter.
	 */
	private static CameraUtil cameraUtil;

	/**
	 * Creates a new instance on every call, so each picker session starts with an empty folder
	 * list and no dialog.
	 */
	public static CameraUtil getInstance() {
		cameraUtil = new CameraUtil();
		return cameraUtil;
	}

	/**
	 * The context must be an Activity, because it is cast for its LoaderManager. The fields are
	 * set before the restart because onCreateLoader reads context. restartLoader drops any loader
	 * with this id and delivers fresh rows to onLoadFinished.
	 */
	public void doPickPhotoAction(Context context, int selectedTotal,
			CameraCallBack cameraCallBack) {
		this.context = context;
		this.selectedTotal = selectedTotal;
		this.cameraCallBack = cameraCallBack;
		((Activity) context).getLoaderManager().restartLoader(LOADER_ALL, null,
				this);
	}

	private Context context;
	private CameraCallBack cameraCallBack;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Rows are sorted by date added, newest first. The category query keeps rows whose file
		// path contains args' "path" value, so it needs non-null args.
		if (id == LOADER_ALL)
			return new CursorLoader(context,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");
		else if (id == LOADER_CATEGORY)
			return new CursorLoader(context,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_PROJECTION, IMAGE_PROJECTION[0] + " like ?",
					new String[] { "%" + args.getString("path") + "%" },
					IMAGE_PROJECTION[2] + " DESC");

		// Any other loader id gets no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		List<AlbumImage> listTmp = new ArrayList<AlbumImage>();
		// A placeholder with an empty path and name always goes first, ahead of the query rows.
		AlbumImage image_take_photo = new AlbumImage("", "",
				System.currentTimeMillis());
		listTmp.add(image_take_photo);
		if (data != null) {
			int count = data.getCount();
			if (count > 0) {
				// Needed before reading, since a new cursor is positioned before its first row.
				data.moveToFirst();
				do {
					String path = data.getString(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
					String name = data.getString(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
					long dateTime = data.getLong(data
							.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

					AlbumImage image = new AlbumImage(path, name, dateTime);
					listTmp.add(image);
					// Folders are built only on the first load for this instance, so a later
					// reload cannot add the same images to mResultFolder twice.
					if (!hasFolderGened) {
						File imageFile = new File(path);
						File folderFile = imageFile.getParentFile();

						AlbumFolder folder = new AlbumFolder();
						folder.name = folderFile.getName();
						folder.path = folderFile.getAbsolutePath();
						folder.cover = image;
						// Matching an existing folder relies on AlbumFolder's equals. A hit
						// appends the image to that folder's list; a miss makes this image the new
						// folder's cover and first entry.
						if (!mResultFolder.contains(folder)) {
							List<AlbumImage> imageList = new ArrayList<AlbumImage>();
							imageList.add(image);
							folder.images = imageList;
							mResultFolder.add(folder);
						} else {
							AlbumFolder f = mResultFolder.get(mResultFolder
									.indexOf(folder));
							f.images.add(image);
						}
					}

				} while (data.moveToNext());

				hasFolderGened = true;
			}
		}
		// Runs even for a null or empty cursor, in which case the grid holds only the placeholder.
		alertDialogBuilder();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	AlbumAdapter adapter;
	LoaderManager manager = null;
	AlertDialog alertDialog = null;

	@SuppressWarnings("deprecation")
	private void alertDialogBuilder() {
		// Only the first call builds and shows the dialog; later loads on the same instance change
		// nothing on screen.
		if (alertDialog == null) {
			Integer anim = FrameConfig.getInstance().getDialogAnimation();
			alertDialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window is sized and given content, so the full-screen
			// layout below is applied to the live window.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
			Window window = alertDialog.getWindow();
			if (anim != null) {
				window.setWindowAnimations(anim);
			}

			window.setGravity(Gravity.TOP);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int height = (dm.heightPixels / 11);

			final ShapeDrawable shapeDrawable = new ShapeDrawable(true);
			LayoutParams paramsUiContent = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LinearLayout layoutUI = new LinearLayout(context);
			layoutUI.setOrientation(LinearLayout.VERTICAL);
			layoutUI.setBackgroundColor(Color.WHITE);
			window.addContentView(layoutUI, paramsUiContent);

			LayoutParams headerParamsLayout = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			RelativeLayout headerLayout = new RelativeLayout(context);
			headerLayout.setLayoutParams(headerParamsLayout);
			layoutUI.addView(headerLayout, headerParamsLayout);
			RelativeLayout.LayoutParams paramsRelativeLayoutCenter = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// For the ALIGN_PARENT verbs, any non-zero second argument means true, so the BOTTOM
			// constant here only switches on the LEFT rule.
			paramsRelativeLayoutCenter.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout.LayoutParams paramsRelativeLayoutRight = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			paramsRelativeLayoutRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout.LayoutParams paramsRelativeLayoutOk = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// Aligned to both left and right, the album label spans the whole header, so its
			// centered text sits in the middle of the bar.
			paramsRelativeLayoutOk.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_PARENT_TOP);
			paramsRelativeLayoutOk.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_PARENT_BOTTOM);

			
			
			TextView albumBtn = new TextView(context);
			albumBtn.setTextSize(16);
			albumBtn.setText("全部");
			albumBtn.setTextColor(Color.GRAY);
			albumBtn.setGravity(Gravity.CENTER);
			albumBtn.setPadding(20, 0, 20, 0);
			headerLayout.addView(albumBtn, paramsRelativeLayoutOk);
			
			TextView cancelBtn = new TextView(context);
			cancelBtn.setTextSize(16);
			cancelBtn.setText("取消");
			cancelBtn.setTextColor(Color.GRAY);
			cancelBtn.setGravity(Gravity.CENTER);
			cancelBtn.setPadding(20, 0, 20, 0);
			cancelBtn.setBackgroundColor(Color.WHITE);
			headerLayout.addView(cancelBtn, paramsRelativeLayoutCenter);

			final TextView okBtn = new TextView(context);
			okBtn.setTextSize(16);
			okBtn.setText("确定");
			okBtn.setTextColor(Color.WHITE);
			okBtn.setGravity(Gravity.CENTER);
			okBtn.setPadding(20, 10, 20, 10);
			okBtn.setBackgroundColor(Color.WHITE);
			okBtn.setBackgroundDrawable(shapeDrawable);
			// Measuring with unspecified specs (0, 0) gives the button's natural size, padding
			// included.
			okBtn.measure(0, 0);
			int btnHeight = okBtn.getMeasuredHeight();

			LinearLayout.LayoutParams layoutHeaderHeight = (LinearLayout.LayoutParams) headerLayout
					.getLayoutParams();
			// The header is sized to fit the OK button with 20 px above and below. For example, a
			// 60 px button gives a 100 px header.
			layoutHeaderHeight.height = btnHeight + 40;
			headerLayout.setLayoutParams(layoutHeaderHeight);

			RelativeLayout.LayoutParams okLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			okLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout okLayout = new RelativeLayout(context);
			okLayout.addView(okBtn, okLayoutParams);
			paramsRelativeLayoutRight.setMargins(0,0,20,0);
			headerLayout.addView(okLayout, paramsRelativeLayoutRight);

			LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			LinearLayout lineLayout = new LinearLayout(context);
			lineLayout.setBackgroundColor(0xffebebeb);
			layoutUI.addView(lineLayout, paramsLine);

			LinearLayout.LayoutParams paramsUIGrid = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsUIGrid.setMargins(10, 10, 10, 10);
			GridView gridView = new GridView(context);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10);
			gridView.setVerticalSpacing(10);
			gridView.setClipToPadding(false);
			layoutUI.addView(gridView, paramsUIGrid);

			// The "all" view is the placeholder followed by each folder's images in turn. The grid
			// is therefore grouped by folder, in the order the folders first appeared, and newest
			// first within each folder.
			AlbumImage image_take_photo = new AlbumImage("", "",
					System.currentTimeMillis());
			imageList.add(image_take_photo);
			for (AlbumFolder floderItem : mResultFolder) {
				imageList.addAll(floderItem.images);
			}
			// The adapter gets the OK button, the dialog, the grid and the limit selectedTotal,
			// and it keeps the selection in selectMap.
			adapter = new AlbumAdapter(context, imageList, okBtn, alertDialog,
					cameraUtil, selectedTotal,gridView);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

			okLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the map's values are sent, in the map's key iteration order.
					Map<String, String> map = adapter.selectMap;
					List<String> dataList = new ArrayList<String>();
					for (String key : map.keySet()) {
						dataList.add(map.get(key));
					}

					System.out.println(dataList.size());

					if (dataList.size() > 0) {

						// The dialog is closed before the callback runs. With nothing selected it
						// stays open and a toast asks for at least one image.
						alertDialog.dismiss();
						doCall(dataList);

					} else {
						UIHelper.getInstance().showToast(context, "请至少选择一张图片");
					}
				}
			});
			
			
			albumBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Builder  builder = new AlertDialog.Builder(context);
					builder.setTitle("选择一个相册");
					int len = mResultFolder.size();
					String[] albumList = new String[len];
					int index = 0;
					for (AlbumFolder album:mResultFolder) {
						// Each label is the folder name with its image count, for example
						// "Pictures (12)". The index matches the folder's position in
						// mResultFolder, which the item click relies on.
						albumList[index] = album.name + " ("+album.images.size()+")";
						index++;
					}
					
					
				
					builder.setItems(albumList, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rebuilds the shared list in place, with the placeholder followed by
							// the chosen folder's images, so the adapter holding this list sees
							// the change.
							imageList.clear();
							AlbumImage image_take_photo = new AlbumImage("", "",
									System.currentTimeMillis());
							imageList.add(image_take_photo);
							AlbumFolder floderItem = mResultFolder.get(which);
							imageList.addAll(floderItem.images);
							// The flag is set before the refresh so the adapter redraws in its
							// first-entry state.
							adapter.isFirstEnterThisActivity = true;
							adapter.notifyDataSetChanged();
							// The header label then shows the chosen folder's name.
							albumBtn.setText(floderItem.name);
						}
					});
					
					builder.show();
				}
			});
		}
	}

	public static void doCropPhoto(Activity context, String filePath) {
		try {
			File file = new File(filePath);
			if (file != null) {
				Uri uri = Uri.fromFile(file);

				// Asks the system crop activity for a 1:1 crop scaled to 300 x 300. return-data
				// makes it return the bitmap in the "data" extra, which returnCropPhoto reads.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("return-data", true);
				intent.putExtra("noFaceDetection", true);
				context.startActivityForResult(intent, CAMERA_REQUEST_CUT);
			} else {
				UIHelper.getInstance().showToast(context, "图片读取失败,无法裁剪");
			}
		} catch (Exception e) {
			// Starting the cropper failed, for example with no activity for the crop action.
			UIHelper.getInstance().showToast(context, "图片读取失败,无法裁剪");
		}
	}

	/**
	 * The result intent must be non-null. With no extras the method returns null; otherwise it
	 * wraps the returned bitmap.
	 */
	public static Drawable returnCropPhoto(Intent data) {
		Bundle extras = data.getExtras();
		Drawable cropPhoto = null;
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			cropPhoto = new BitmapDrawable(photo);
		}
		return cropPhoto;
	}

	public void doTakePhoto(Activity context) {
		// The photo file lives on external storage, so the camera is not launched unless that
		// storage is mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			UIHelper.getInstance().showToast(context,
					"没有找到SD卡或者正在使用请关闭usb连接模式");
		} else {
			// Set before launching, and kept even if the launch fails.
			DO_TAKE_PHOTO_FILE_PATH = getPhotoFileName();
			try {
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(DO_TAKE_PHOTO_FILE_PATH)));
				context.startActivityForResult(cameraintent,
						CAMERA_REQUEST_TAKEPHOTO);
			} catch (Exception e) {
				UIHelper.getInstance().showToast(context, "找不到照相设备");
			}
		}
	}

	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		// The quoted IMG is literal text, and the time has one-second resolution, so two calls
		// within the same second produce the same path.
		return Environment.getExternalStorageDirectory() + "/"
				+ dateFormat.format(date) + ".jpg";
	}

	/**
	 * Set after the first non-empty load; stops onLoadFinished from regrouping folders.
	 */
	private boolean hasFolderGened = false;

	/**
	 * Folders in order of first appearance in the date-sorted rows, each with the images found for
	 * it.
	 */
	private ArrayList<AlbumFolder> mResultFolder = new ArrayList<AlbumFolder>();

	/**
	 * Backing list for the grid. Its first entry is always the placeholder, followed by either all
	 * folders or one chosen folder.
	 */
	private List<AlbumImage> imageList = new ArrayList<AlbumImage>();
	/**
	 * 查询图片的列
	 */
	private final String[] IMAGE_PROJECTION = { Media.DATA,
			Media.DISPLAY_NAME, Media.DATE_ADDED, Media._ID };
	/**
	 * 已选择图片总数
	 */
	private int selectedTotal = 6;

	/**
	 * cameraCallBack is set only by doPickPhotoAction, so it must be called first.
	 */
	public void doCall(List<String> dataList) {
		cameraCallBack.method(dataList);
	}
}

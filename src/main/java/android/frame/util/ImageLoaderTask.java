package android.frame.util;

import android.frame.config.FrameConfig;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片加载
 * 
 */
public class ImageLoaderTask extends AsyncTask<Void, Void, File> {
	private String path = "";
	private ImageView imageView;
	private Bitmap bm;

	public ImageLoaderTask(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {

	}

	/**
	 * Returns null when there is no usable cache directory or the lookup throws. The file is
	 * decoded here, off the main thread; when that fails too, onPostExecute leaves the view
	 * unchanged.
	 */
	@Override
	protected File doInBackground(Void... params) {
		File file = null;
		try {
			String cachePath = FrameConfig.getInstance().cacheImagePath();
			if (!cachePath.equals("")) {
				file = FileUtil.getImageURI(path, new File(cachePath));
				// Subsampled only while both sides stay at least 1024 px, the most compressSize
				// keeps, then reduced through compressSize before display.
				Bitmap bitmap = BitmapUtil.decodeBitmap(file.getAbsolutePath(), 1024);
				bm = new BitmapUtil().compressSize(bitmap);
			}
		} catch (Exception e) {

		}
		return file;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(File file) {
		if (imageView != null && bm != null) {
			imageView.setImageBitmap(bm);
			imageView.setVisibility(View.VISIBLE);
		}
		super.onPostExecute(file);
	}
}

package android.frame.util;

import android.frame.config.FrameConfig;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

	public ImageLoaderTask(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {

	}

	/**
	 * Returns null when there is no usable cache directory or the lookup throws. onPostExecute
	 * then leaves the view unchanged.
	 */
	@Override
	protected File doInBackground(Void... params) {
		File file = null;
		try {
			String cachePath = FrameConfig.getInstance().cacheImagePath();
			if (!cachePath.equals("")) {
				file = FileUtil.getImageURI(path, new File(cachePath));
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
		if (imageView != null && file != null && file.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes the full bitmap and not only its bounds, then reduces it through
				// compressSize before display.
				options.inJustDecodeBounds = false;
				String filePath = file.getAbsolutePath();
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				Bitmap bm = new BitmapUtil().compressSize(bitmap);
				imageView.setImageBitmap(bm);
				imageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(file);
	}
}

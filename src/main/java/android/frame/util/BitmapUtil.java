package android.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片压缩
 */
public class BitmapUtil {
	private static final int MAX_SIZE = 1024;

	/**
	 * Always returns a new bitmap (longest side at most 1024 px), so the caller may recycle the
	 * input.
	 */
	public Bitmap compressSize(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(w, h));
		int nw = Math.max(1, Math.round(w * scale)), nh = Math.max(1, Math.round(h * scale));
		Bitmap result = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, nw, nh), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	public static Bitmap decodeBitmap(String path) {
		return decodeBitmap(path, 300);
	}

	/**
	 * Subsamples by powers of two while the shorter side stays at least size px.
	 */
	public static Bitmap decodeBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int min = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (min / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

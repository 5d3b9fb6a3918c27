package android.frame.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占用上限为最大内存的1/8
 */
public class MemoryCacheUtil {
	private static MemoryCacheUtil util;
	private LruCache<String, Bitmap> cache;

	private MemoryCacheUtil() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized MemoryCacheUtil getInstance() {
		if (util == null) {
			util = new MemoryCacheUtil();
		}
		return util;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}

package android.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片文件缓存
 */
public class FileUtil {

	/**
	 * Returns the cached copy of url in cacheDir (file name: MD5 of the url), downloading it first
	 * when absent. A null cacheDir uses the temporary directory.
	 */
	public static File getImageURI(String url, File cacheDir) throws Exception {
		File dir = cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		File file = new File(dir, MD5.getMD5(url));
		if (file.exists()) {
			return file;
		}
		File tmp = new File(dir, file.getName() + ".tmp");
		download(url, tmp);
		tmp.renameTo(file);
		return file;
	}

	/**
	 * Saves what the url serves into file.
	 */
	public static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}

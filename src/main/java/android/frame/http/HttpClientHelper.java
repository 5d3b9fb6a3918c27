package android.frame.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP requests over HttpURLConnection; each returns the response body as UTF-8 text.
 */
public class HttpClientHelper {
	private static final int TIMEOUT = 15000;

	/**
	 * POST of a UTF-8 urlencoded form.
	 */
	public static String doPost(String url, List<NameValuePair> params) throws IOException {
		return send(url, "application/x-www-form-urlencoded",
				URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"), null);
	}

	/**
	 * GET with the map appended as query parameters.
	 */
	public static String doGet(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			sep = '&';
		}
		HttpURLConnection conn = open(sb.toString());
		return read(conn);
	}

	/**
	 * POST of a multipart entity (file uploads).
	 */
	public static String doData(String url, MultipartEntity entity) throws IOException {
		return send(url, entity.getContentType().getValue(), null, entity);
	}

	private static String send(String url, String contentType, byte[] body, MultipartEntity entity) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		if (entity != null) {
			entity.writeTo(out);
		} else {
			out.write(body);
		}
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

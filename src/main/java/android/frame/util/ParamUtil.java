package android.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 参数转换
 */
public class ParamUtil {

	/**
	 * null and the text "null" give "".
	 */
	public static String parseString(String value) {
		if (value == null || value.equals("null")) {
			return "";
		}
		return value;
	}

	/**
	 * null, blank or non-numeric text gives defaultValue.
	 */
	public static Integer parseInteger(String value, int defaultValue) {
		try {
			return Integer.valueOf(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Milliseconds to "yyyy-MM-dd HH:mm" in the default time zone; unparsable input gives "".
	 */
	public static String parseDateTime(String millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Milliseconds to "yyyy-MM-dd" in the default time zone; unparsable input gives "".
	 */
	public static String parseTime(String millis) {
		return format(millis, "yyyy-MM-dd");
	}

	private static String format(String millis, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis.trim())));
		} catch (Exception e) {
			return "";
		}
	}
}

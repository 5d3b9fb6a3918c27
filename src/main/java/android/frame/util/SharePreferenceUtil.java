package android.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value strings kept in the shared preferences file "frame_config".
 */
public class SharePreferenceUtil {
	private static final String NAME = "frame_config";
	private static SharePreferenceUtil util;

	public static synchronized SharePreferenceUtil getInstance() {
		if (util == null) {
			util = new SharePreferenceUtil();
		}
		return util;
	}

	/**
	 * Returns "" for a key never saved.
	 */
	public String getValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public void saveValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}

/*
 * Holds app-wide settings in one lazily created shared instance: theme colour, dialog animation, a
 * network-connected flag and the Context passed to initialize. initialize must run before the
 * version, package, path and cache methods, because they all read the stored Context. The path
 * methods build directories under external storage named after the package and create them when
 * absent, while clearCache deletes files under that package directory. The setters return the
 * shared static instance rather than this, so calls can be chained from getInstance().
 */
package android.frame.config;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.frame.exception.FrameException;
import android.frame.receiver.NetworkStateReceiver;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class FrameConfig {
	private static FrameConfig config;
	private Integer themeColor = Color.GRAY;
	private Integer dialogAnimation = null;
	/**
	 * Seeded by initialize from the current availability and afterwards changed only through
	 * setNetworkConnected.
	 */
	private boolean isNetworkConnected = false;
	private Context context = null;

	public static FrameConfig getInstance() {
		if (config == null) {
			config = new FrameConfig();
		}
		return config;
	}

	public FrameConfig initialize(Context context) {
		this.context = context;
		this.isNetworkConnected = NetworkStateReceiver
				.isNetworkAvailable(this.context);
		// Every call registers one more NetworkStateReceiver on the given context, so repeated
		// calls add repeated receivers.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.context.registerReceiver(new NetworkStateReceiver(), mFilter);
		return config;
	}

	public FrameConfig setThemeColor(Integer themeColor) {
		this.themeColor = themeColor;
		return config;
	}

	/**
	 * Passes the stored Context, so this needs initialize to have run first.
	 */
	public FrameConfig setHandleException() {
		FrameException.getInstance().init(this.context);
		return config;
	}

	public FrameConfig setDialogAnimation(Integer dialogAnimation) {
		this.dialogAnimation = dialogAnimation;
		return config;
	}

	public Integer getThemeColor() {
		return themeColor;
	}

	public boolean isNetworkConnected() {
		return isNetworkConnected;
	}

	public Integer getDialogAnimation() {
		return dialogAnimation;
	}

	public void setNetworkConnected(boolean isNetworkConnected) {
		this.isNetworkConnected = isNetworkConnected;
	}

	/**
	 * 返回当前程序版本号
	 */
	public int getVersionCode() {
		// Stays -1 when the lookup throws, including when initialize was never called and the
		// context is null.
		int verCode = -1;
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.context.getPackageName(), 0);
			verCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 返回当前程序版本名
	 */
	public String getVersionName() {
		// An empty string is returned when the lookup throws.
		String verName = "";
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.context.getPackageName(), 0);
			verName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * 返回包名
	 * 
	 * @return
	 */
	public String getPackageName() {
		String packageName = "";
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(
					this.context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ParamUtil.parseString(packageName);
	}

	/**
	 * APK下载路径
	 * 
	 * @return
	 */
	public String apkDownLoadPath() {
		return basePath("download");
	}

	/**
	 * Image缓存路径
	 * 
	 * @return
	 */
	public String cacheImagePath() {
		return basePath("cache/image");
	}

	/**
	 * LOG文件路径
	 * 
	 * @return
	 */
	public String logPath() {
		return basePath("log");
	}

	/**
	 * For package "com.x.app", storage "/sdcard" and dirPath "log", this returns
	 * "/sdcard/com.x.app/log/" after creating the directories. It returns "" when storage is not
	 * mounted or any step throws, and callers test for that empty value.
	 */
	private String basePath(String dirPath) {
		String path = "";
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String packageName = getPackageName();
				String sdPath = Environment.getExternalStorageDirectory()
						.getPath();
				if (!"".equals(packageName)) {
					path = sdPath + "/" + packageName + "/" + dirPath + "/";
				}
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				// The toast is skipped when no context is stored, since it needs one.
				if (this.context != null) {
					UIHelper.getInstance().showToast(context,
							"SD卡不存在或没有读写权限");
				}
			}
		} catch (Exception e) {

		}
		return path;
	}

	public void clearCache() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				UIHelper.getInstance().showToast(context, "正在清除缓存");
				String sdPath = Environment.getExternalStorageDirectory()
						.getPath();
				String packageName = getPackageName();
				// Without a package name the target would be the storage root itself, so the
				// deletion is skipped.
				if (!packageName.equals("")) {
					this.deleteFile(new File(sdPath + "/" + packageName));
				}
				UIHelper.getInstance().showToast(context, "缓存已清除");
			} else {
				if (this.context != null) {
					UIHelper.getInstance().showToast(context,
							"SD卡不存在或没有读写权限");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes regular files and recurses into each child of a directory, so the recursion depth
	 * follows the nesting. A null listFiles result throws, and that exception is swallowed here.
	 */
	private void deleteFile(File file) {
		try {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

}

package android.frame.util;

import android.app.Activity;
import android.content.Intent;
import android.frame.config.FrameConfig;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;

/**
 * 版本更新：服务器版本号大于当前版本时提示下载并安装
 */
public class VersionUtil {
	private static VersionUtil versionUtil;

	public static synchronized VersionUtil getInstance() {
		if (versionUtil == null) {
			versionUtil = new VersionUtil();
		}
		return versionUtil;
	}

	/**
	 * Same, older or unknown (-1) versions do nothing.
	 */
	public void checkVersion(final Activity activity, int newVersionCode, final String apkUrl, final String apkFileName) {
		if (newVersionCode <= FrameConfig.getInstance().getVersionCode()) {
			return;
		}
		UIHelper.getInstance().showDialog(activity, "发现新版本，是否更新？", new DialogCallBack() {
			@Override
			public void method(View view) {
				new DownloadTask(activity, apkUrl, apkFileName).execute();
			}
		});
	}

	/**
	 * Downloads the apk into apkDownLoadPath, then hands it to the installer.
	 */
	class DownloadTask extends AsyncTask<Void, Void, File> {
		private Activity activity;
		private String apkUrl;
		private String apkFileName;
		private String dir;

		DownloadTask(Activity activity, String apkUrl, String apkFileName) {
			this.activity = activity;
			this.apkUrl = apkUrl;
			this.apkFileName = apkFileName;
		}

		@Override
		protected void onPreExecute() {
			dir = FrameConfig.getInstance().apkDownLoadPath();
			UIHelper.getInstance().showToast(activity, "正在下载新版本");
			UIHelper.getInstance().showProgress(activity);
		}

		@Override
		protected File doInBackground(Void... params) {
			if (dir.equals("")) {
				return null;
			}
			try {
				File file = new File(dir, apkFileName);
				FileUtil.download(apkUrl, file);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			UIHelper.getInstance().dismissProgress(activity);
			if (file == null) {
				UIHelper.getInstance().showToast(activity, "下载失败");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				UIHelper.getInstance().showToast(activity, "无法安装新版本");
			}
		}
	}
}

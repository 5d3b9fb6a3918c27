/*
 * Shows app prompts from one shared instance: a reusable toast, a dialog built from a layout, a
 * confirm/cancel dialog built in code, and a waiting dialog per activity. The confirm dialog gives
 * each button a DialogTouchListener, which dismisses the dialog and, for confirm, calls back.
 * Waiting dialogs are pooled in a static map keyed by context, so showProgress and dismissProgress
 * must be given the same context. Every method swallows its exceptions, so a failure shows nothing
 * rather than crashing.
 */
package android.frame.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * app 提示操作封装
 */
public class UIHelper {

	private static UIHelper uiHelper;

	/**
	 * Keyed by the context passed to showProgress. An entry stays until dismissProgress is called
	 * with that same context, even if the user cancelled the dialog.
	 */
	private static Map<Context, AlertDialog> progressDialogMap = new HashMap<Context, AlertDialog>();

	/**
	 * Layout id of the cached customDialog; it is 0 before any dialog is built.
	 */
	private Integer currentLayoutId = 0;

	/**
	 * Reused across calls, so it keeps the context of the first call, and later messages replace
	 * its text instead of stacking new toasts.
	 */
	private Toast toast = null;
	private CustomDialog customDialog = null;

	/**
	 * 初始化单例
	 * 
	 * @return UIHelper
	 */
	public static UIHelper getInstance() {
		if (uiHelper == null) {
			uiHelper = new UIHelper();
		}
		return uiHelper;
	}

	public void showToast(Context context, String msg) {
		try {
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 弹出外部View
	 * 
	 * @param context
	 * @param layoutId
	 *            绑定的LayoutID
	 */
	public CustomDialog showDialog(Context context, Integer layoutId) {
		try {
			// Builds a new dialog when none exists, when the cached one belongs to another
			// activity, or when the layout differs. For example, two calls with the same activity
			// and layout id reshow one instance.
			if (customDialog == null || !customDialog.activity.equals(context) || !layoutId.equals(currentLayoutId)) {
				customDialog = new CustomDialog(context, layoutId);
				currentLayoutId = layoutId;
			}
			customDialog.show();
		} catch (Exception e) {
		}
		// If construction throws, the exception is swallowed and the previous dialog, or null, is
		// returned. The layout id stays that dialog's, so it is not reshown later for the layout
		// that failed.
		return customDialog;
	}

	/**
	 * 确定、取消对话框
	 * 
	 * @param context
	 */
	public void showDialog(Context context, String msg, DialogCallBack dialogCallBack) {
		try {
			final int themeColor = FrameConfig.getInstance().getThemeColor();// 样式颜色
			Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();// 动画

			// The cast below needs an Activity context. Any other context throws, the exception is
			// swallowed, and no dialog appears.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int vheight = dm.heightPixels / 9;
			// The dialog is 70% of the screen width; for example, 1080 px wide gives 756 px.
			int vwidth = dm.widthPixels * 7 / 10;// 对话框宽度

			// An activity embedded in a parent activity builds the dialog on the parent, otherwise
			// on itself.
			Context context_ = ((Activity) context).getParent();
			context_ = context_ == null ? context : context_;

			AlertDialog alertDialog = new AlertDialog.Builder(context_).create();
			// The dialog is shown before its window is sized and filled below. It cannot be
			// dismissed by back or by outside taps, only by its buttons.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);// 点击其他区域无作用！

			Window window = alertDialog.getWindow();
			if (dialogAnimation != null) {
				window.setWindowAnimations(dialogAnimation);// 动画关联
			}

			window.setGravity(Gravity.CENTER);
			window.setLayout(vwidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout dialogUI = new LinearLayout(context);
			LinearLayout.LayoutParams dialogUILayout = new LinearLayout.LayoutParams(vwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogUI.setPadding(40, 0, 40, 40);
			dialogUI.setOrientation(LinearLayout.VERTICAL);
			dialogUI.setBackgroundColor(Color.WHITE);
			dialogUILayout.gravity = Gravity.CENTER;// 居中

			// 定义按钮布局
			RelativeLayout dialogButtonLayout = new RelativeLayout(context);

			// Each button is half the dialog width less 55 px; for example, 756 / 2 - 55 = 323 px.
			RelativeLayout.LayoutParams buttonLayout1 = new RelativeLayout.LayoutParams(vwidth / 2 - 55, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayout1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout.LayoutParams buttonLayout2 = new RelativeLayout.LayoutParams(vwidth / 2 - 55, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);

			ShapeDrawable backgroundShapeDrawable = new ShapeDrawable();
			ShapeDrawable normalShapeDrawable = new ShapeDrawable(false);
			ShapeDrawable pressedShapeDrawable = new ShapeDrawable(true);

			TextView txtHelpInfo = new TextView(context);
			txtHelpInfo.setTextSize(16);
			txtHelpInfo.setText(msg);
			txtHelpInfo.setTextColor(0xFF525252);
			txtHelpInfo.setGravity(Gravity.CENTER);
			txtHelpInfo.setPadding(0, 40, 0, 50);

			dialogUI.addView(txtHelpInfo);

			Button btnSave = new Button(context);
			btnSave.setTextSize(14);
			btnSave.setText("确定");
			btnSave.setTextColor(themeColor);
			dialogButtonLayout.addView(btnSave, buttonLayout1);

			Button btnQuit = new Button(context);
			btnQuit.setTextSize(14);
			btnQuit.setText("取消");
			btnQuit.setTextColor(themeColor);
			dialogButtonLayout.addView(btnQuit, buttonLayout2);

			// Measuring with unspecified size gives the button's natural height. The button row is
			// 4/5 of it; for example, 120 px gives 96 px.
			btnQuit.measure(0, 0);// 测量并获取高度
			int height = btnQuit.getMeasuredHeight();
			RelativeLayout.LayoutParams dialogButtonLayout_ = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height * 4 / 5);
			dialogButtonLayout.setLayoutParams(dialogButtonLayout_);

			dialogUI.setBackgroundDrawable(backgroundShapeDrawable);

			btnSave.setBackgroundDrawable(normalShapeDrawable);
			btnQuit.setBackgroundDrawable(normalShapeDrawable);

			dialogUI.addView(dialogButtonLayout, dialogButtonLayout_);
			window.addContentView(dialogUI, dialogUILayout);

			// Type 1 makes the confirm button run dialogCallBack after dismissing, while the
			// cancel button (type 0) only dismisses. Both buttons share the same normal and
			// pressed drawables.
			btnSave.setOnTouchListener(new DialogTouchListener(themeColor, 1, alertDialog, btnSave, normalShapeDrawable, pressedShapeDrawable, dialogCallBack));
			btnQuit.setOnTouchListener(new DialogTouchListener(themeColor, 0, alertDialog, btnQuit, normalShapeDrawable, pressedShapeDrawable, dialogCallBack));
		} catch (Exception e) {
		}
	}

	/**
	 * 等待框
	 * 
	 * @param context
	 */
	public void showProgress(Context context) {
		try {
			// 池化处理
			AlertDialog alertDialog = progressDialogMap.get(context);
			if (alertDialog == null) {
				ShapeDrawable backgroundShapeDrawable = new ShapeDrawable();
				Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();// 动画
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				// The width is a quarter of the screen; for example, 1080 px gives 270 px. The
				// spinner is that width less the 20 px padding on each side, so 230 px square.
				int vwidth = screenWidth * 1 / 4;

				Context context_ = ((Activity) context).getParent();
				context_ = context_ == null ? context : context_;

				alertDialog = new AlertDialog.Builder(context_).create();
				alertDialog.show();
				// Unlike the confirm dialog, this one can be cancelled by back or an outside tap.
				// A cancelled dialog stays in the map and is reshown by the next call.
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.setCancelable(true);

				Window window = alertDialog.getWindow();
				if (dialogAnimation != null) {
					window.setWindowAnimations(dialogAnimation);// 动画关联
				}

				window.setGravity(Gravity.CENTER);
				window.setLayout(vwidth, LinearLayout.LayoutParams.WRAP_CONTENT);

				LinearLayout dialogUI = new LinearLayout(context);
				LinearLayout.LayoutParams dialogUILayout = new LinearLayout.LayoutParams(vwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogUI.setPadding(20, 20, 20, 20);
				dialogUI.setOrientation(LinearLayout.VERTICAL);
				dialogUI.setBackgroundColor(Color.WHITE);
				dialogUILayout.gravity = Gravity.CENTER;// 居中

				ProgressBar bar = new ProgressBar(context);
				LinearLayout.LayoutParams bar_ = new LinearLayout.LayoutParams(vwidth - 40, vwidth - 40, 1.0F);
				bar.setLayoutParams(bar_);
				dialogUI.addView(bar);

				dialogUI.setBackgroundDrawable(backgroundShapeDrawable);
				dialogUI.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				window.addContentView(dialogUI, dialogUILayout);

				// 池化处理
				progressDialogMap.put(context, alertDialog);
			} else {
				alertDialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭等待框
	 */
	public void dismissProgress(Context context) {
		try {
			AlertDialog alertDialog = progressDialogMap.get(context);
			if (alertDialog != null) {
				alertDialog.dismiss();
				// Removing the entry makes the next showProgress for this context build a fresh
				// dialog.
				progressDialogMap.remove(context);// 移除
			}
		} catch (Exception e) {
		}
	}

}

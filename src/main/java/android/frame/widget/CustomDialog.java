package android.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.view.Window;

/**
 * Dialog showing a layout; its views are found through getCurrentWindow().
 */
public class CustomDialog extends Dialog {
	Context activity;

	public CustomDialog(Context context, int layoutId) {
		super(context);
		this.activity = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();
		if (dialogAnimation != null) {
			getWindow().setWindowAnimations(dialogAnimation);
		}
	}

	public Window getCurrentWindow() {
		return getWindow();
	}
}

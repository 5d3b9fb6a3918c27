/*
 * Activity base that wraps its window in a SwipeBackLayout and plays the configured dialog
 * animation when it starts another activity or leaves by Back.
 */
package android.frame.base;

import android.app.Activity;
import android.content.Intent;
import android.frame.config.FrameConfig;
import android.frame.view.SwipeBackLayout;
import android.os.Bundle;
import android.widget.LinearLayout;

public class BaseSwipeBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		SwipeBackLayout layout = new SwipeBackLayout(this, null);
		layout.setLayoutParams(layoutParams);
		layout.attachToActivity(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();
		overridePendingTransition(dialogAnimation, dialogAnimation);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Enter animation 0 leaves the revealed activity still while this one leaves with the
		// configured animation. overridePendingTransition must follow the finish that
		// super.onBackPressed performs.
		Integer dialogAnimation = FrameConfig.getInstance().getDialogAnimation();
		overridePendingTransition(0, dialogAnimation);
	}
	
}

/*
 * Callback interface that hands a dialog's View to its single method.
 */
package android.frame.widget;

import android.view.View;

public interface DialogCallBack {
	public void method(View view);
}

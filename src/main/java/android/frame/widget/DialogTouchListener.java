/*
 * Gives a dialog button pressed-state feedback and closes the dialog when the button is released.
 * On press it swaps in the pressed drawable with white text. On release it restores the normal
 * drawable and theme color, then dismisses the dialog. Only for a confirm button does it then run
 * the callback with the touched view.
 */
package android.frame.widget;

import android.app.AlertDialog;
import android.frame.drawable.ShapeDrawable;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class DialogTouchListener implements View.OnTouchListener {

	private AlertDialog alertDialog;
	private Button btn;
	private ShapeDrawable normalShapeDrawable;
	private ShapeDrawable pressedShapeDrawable;

	private DialogCallBack dialogCallBack;

	private int themeColor;

	private int type = 0;// 0 为取消，1为确定

	public DialogTouchListener(int themeColor, int type, AlertDialog alertDialog, Button btn, ShapeDrawable normalShapeDrawable, ShapeDrawable pressedShapeDrawable, DialogCallBack dialogCallBack) {
		this.alertDialog = alertDialog;
		this.btn = btn;
		this.normalShapeDrawable = normalShapeDrawable;
		this.pressedShapeDrawable = pressedShapeDrawable;
		this.dialogCallBack = dialogCallBack;
		this.themeColor = themeColor;
		this.type = type;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int eventAction = event.getAction();
		System.out.println("arg1 : " + eventAction);
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			btn.setBackgroundDrawable(pressedShapeDrawable);
			btn.setTextColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_UP:
			btn.setBackgroundDrawable(normalShapeDrawable);
			btn.setTextColor(themeColor);
			alertDialog.dismiss();
			if (type == 1) {
				dialogCallBack.method(view);// 确定，返回一个点击执行方法
			}
			break;
		}
		// Returning false leaves the event to the button's own touch handling as well.
		return false;
	}

}

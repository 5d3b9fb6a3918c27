package android.frame.view;

import android.content.Context;
import android.frame.config.FrameConfig;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Round check mark (勾): filled with the theme colour when selected, an empty ring otherwise.
 */
public class DrawHookView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public DrawHookView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float r = size / 2 - 2;
		paint.setStrokeWidth(size / 14 + 1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isSelected() ? FrameConfig.getInstance().getThemeColor() : 0x55000000);
		canvas.drawCircle(size / 2, size / 2, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(size / 2, size / 2, r, paint);
		if (isSelected()) {
			path.reset();
			path.moveTo(size * 0.27f, size * 0.52f);
			path.lineTo(size * 0.44f, size * 0.68f);
			path.lineTo(size * 0.74f, size * 0.36f);
			canvas.drawPath(path, paint);
		}
	}
}

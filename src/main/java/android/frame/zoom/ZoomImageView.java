/*
 * Shows a drawable fitted and centred, zooms it by pinch within 1x to 4x of that fit or by double
 * tap, and pans it while zoomed. One Matrix and a fit-relative scale move together: fit() resets
 * both, zoom() multiplies both, and each change ends in center(), which clamps the translation and
 * applies the matrix.
 */
package android.frame.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView fitted to its bounds that zooms by pinch (1x to 4x) or double tap (1x/2x) and pans
 * while zoomed.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, not to the drawable's pixels; 1 means exactly fitted.
	 */
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Turns the raw pinch factor into one that lands scale inside [1, 4]: at scale 3.5
				// with a factor of 1.5, 5.25 is clamped to 4, so the applied factor is 4 / 3.5,
				// about 1.14.
				float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
				zoom(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: any zoom snaps back to fit, otherwise zoom 2x about the tap
				// point.
				if (scale > 1f) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					center();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may call this before this class's field initializers run,
		// while matrix is still null.
		if (matrix != null) {
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Taps and scrolls are ignored during a pinch so a two-finger gesture does not also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// While zoomed, parents such as a pager may not take over the drag used for panning.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}

	private void zoom(float factor, float x, float y) {
		scale *= factor;
		matrix.postScale(factor, factor, x, y);
		center();
	}

	/**
	 * Scales the drawable to fit the view, centred.
	 */
	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
			float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			matrix.setScale(s, s);
			matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
		}
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the image centred when smaller than the view and its edges on screen otherwise.
	 */
	private void center() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			// With a 1000 px wide view and the image spanning 50 to 2050, dx is -50 and closes the
			// left gap; spanning -300 to 900, dx is 100 and closes the right gap.
			float dx = rect.width() <= getWidth() ? getWidth() / 2f - rect.centerX() : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
			float dy = rect.height() <= getHeight() ? getHeight() / 2f - rect.centerY() : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}
}

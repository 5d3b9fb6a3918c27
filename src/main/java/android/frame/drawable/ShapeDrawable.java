package android.frame.drawable;

import android.frame.config.FrameConfig;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded background in the theme colour: no argument gives the white dialog panel, true the
 * pressed look (theme fill), false the normal look (white fill, theme outline).
 */
public class ShapeDrawable extends GradientDrawable {

	public ShapeDrawable() {
		setCornerRadius(10);
		setColor(Color.WHITE);
	}

	public ShapeDrawable(boolean pressed) {
		int themeColor = FrameConfig.getInstance().getThemeColor();
		setCornerRadius(10);
		setColor(pressed ? themeColor : Color.WHITE);
		setStroke(2, themeColor);
	}
}

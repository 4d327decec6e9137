/*
 * Builds a solid-colour rounded-rectangle drawable for use as a view background.
 */
package sms.purchasesdk.cartoon.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class RoundedBackground {

	/**
	 * A background filled with the colour, its corners rounded by rx and ry.
	 */
	public static Drawable create(int color, int rx, int ry) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// Eight radii, an x and y pair for each of the four corners, so every corner gets the same
		// rx and ry.
		drawable.setCornerRadii(new float[] { rx, ry, rx, ry, rx, ry, rx, ry });
		return drawable;
	}
}

/*
 * Static layout values and an asset bitmap loader shared by the dialog code. The fields are public
 * and mutable, so every dialog reads whatever was last set, and landscape is overwritten on each
 * AppContext.setContext.
 */
package sms.purchasesdk.cartoon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The dialogs' images, read from the app's assets, and their sizes.
 */
public class UiResources {

	public static boolean landscape = false; // AppContext.setContext sets it
	public static boolean useScaledWidth = false;
	public static int topMargin = 10;
	public static int resultAreaHeight = 200;
	public static int dialogTopMargin = 20;
	public static int titlePaddingTop = 5;
	public static int titlePaddingBottom = 5;
	public static int dualButtonHeight = 80;
	public static int dualButtonTopMargin = 20;
	public static float textSize = 16;
	public static float buttonTextSize = 18;
	public static float titleTextSize = 16;

	/**
	 * @return the decoded asset, or null when it is missing
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		// Try-with-resources closes the asset stream whether decoding works or not.
		try (InputStream in = context.getAssets().open(path)) {
			// decodeStream also returns null for data it cannot decode, so null can mean a bad
			// image as well as a missing one.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// A missing asset yields null instead of an exception, so callers must check before
			// drawing.
			return null;
		}
	}
}

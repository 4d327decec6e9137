/*
 * Static holder for the current activity, its screen metrics and the payment settings read across
 * the library. setContext must run before any telephony, preferences or dialog call, because
 * getTelephony and other classes use the stored context and fail with a NullPointerException while
 * it is null. Calling setContext again replaces the context and recomputes the screen values,
 * which is how a new activity takes over later dialogs.
 */
package sms.purchasesdk.cartoon.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import sms.purchasesdk.cartoon.ui.UiResources;

/**
 * The caller's current activity and settings, shared by the whole library.
 */
public class AppContext {

	/**
	 * Set only by setContext; they stay 0 until it runs.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static float screenScale;
	/**
	 * Public as well as reachable through getPayType and setPayType, so direct writes skip the
	 * setter.
	 */
	public static int payType;

	private static Context context;
	private static String appId;
	private static String productId;
	private static String serviceNumber;
	private static int timeout = 300; // 计时次数，每次100ms
	private static boolean testMode;

	public static Context getContext() {
		return context;
	}

	/**
	 * Keeps the activity and reads its screen size, which decides the dialogs' layout.
	 */
	public static void setContext(Context ctx) {
		context = ctx;
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		// Scale against a 480-pixel reference width: a 720-pixel-wide screen gives 1.5.
		screenScale = screenWidth / 480f;
		// A square screen, with width equal to height, counts as portrait.
		UiResources.landscape = screenWidth > screenHeight;
	}

	/**
	 * Package-private so NetworkUtils can read the SIM operator.
	 */
	static TelephonyManager getTelephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getImei() {
		// Reading the IMEI or IMSI needs the READ_PHONE_STATE permission, which the tests grant
		// before building the activity.
		return getTelephony().getDeviceId();
	}

	public static String getImsi() {
		return getTelephony().getSubscriberId();
	}

	public static boolean isSimReady() {
		// Any other state, absent or locked among them, counts as not ready.
		return getTelephony().getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static String getProductId() {
		return productId;
	}

	public static void setProductId(String id) {
		productId = id;
	}

	public static String getServiceNumber() {
		return serviceNumber;
	}

	public static void setServiceNumber(String number) {
		serviceNumber = number;
	}

	public static int getPayType() {
		return payType;
	}

	public static void setPayType(int type) {
		payType = type;
	}

	public static int getTimeout() {
		return timeout;
	}

	public static void setTimeout(int ticks) {
		timeout = ticks;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}
}

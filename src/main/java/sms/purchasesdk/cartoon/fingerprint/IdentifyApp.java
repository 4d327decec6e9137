/*
 * Keeps a persistent flag for each app, IMEI, IMSI, product and pay type in a private
 * SharedPreferences file, so a later check can tell whether that payment SMS was recorded. saveSMS
 * writes the flag and checkSMS only tests whether the key exists. Both read the preferences
 * through AppContext's stored context, so AppContext.setContext must have run first.
 */
package sms.purchasesdk.cartoon.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

import sms.purchasesdk.cartoon.util.AppContext;

/**
 * Records the payment SMS sent for an app, user and product in the app's SharedPreferences.
 */
public class IdentifyApp {

	private static final String PREFS = "sms_record";

	private static SharedPreferences getPreferences() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Joins the five values with '|', for example
	 * 300001|860000000000001|460001234567890|30000100001|0; a null value becomes the text null.
	 */
	private static String key(String appId, String imei, String imsi, String productId, int payType) {
		return appId + "|" + imei + "|" + imsi + "|" + productId + "|" + payType;
	}

	public static void saveSMS(String appId, String imei, String imsi, String productId, int payType) {
		// commit writes synchronously, so the record is stored before saveSMS returns.
		getPreferences().edit().putBoolean(key(appId, imei, imsi, productId, payType), true).commit();
	}

	/**
	 * @return 0 when the record exists, -3 when not
	 */
	public static int checkSMS(String appId, String imei, String imsi, String productId, int payType) {
		// Only the key's presence counts; the stored boolean is never read.
		return getPreferences().contains(key(appId, imei, imsi, productId, payType)) ? 0 : -3;
	}
}

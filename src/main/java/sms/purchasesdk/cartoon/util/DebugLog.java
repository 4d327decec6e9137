/*
 * Forwards to Log.d only while AppContext's test mode is on; otherwise the message is dropped.
 */
package sms.purchasesdk.cartoon.util;

import android.util.Log;

/**
 * Debug output, written only in test mode.
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		if (AppContext.isTestMode()) {
			Log.d(tag, msg);
		}
	}
}

/*
 * Sorts the SIM by its MCC+MNC operator string into one of three fixed groups of codes, or a
 * catch-all.
 */
package sms.purchasesdk.cartoon.util;

public class NetworkUtils {

	/**
	 * The SIM's operator: 100001, 100002 or 100003, and 100000 for any other.
	 */
	public static int getNetworkType() {
		// An empty or null operator matches none of the groups below and yields 100000.
		String operator = AppContext.getTelephony().getSimOperator();
		if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			return 100001;
		}
		if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
			return 100002;
		}
		if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			return 100003;
		}
		return 100000;
	}
}

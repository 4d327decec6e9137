/*
 * Maps the library's numeric result codes to the Chinese reason text shown to the user.
 */
package sms.purchasesdk.cartoon;

public class PurchaseCode {

	/**
	 * The reason shown for a result code.
	 */
	public static String getReason(int code) {
		switch (code) {
		case 1000:
			return "订购成功";
		case 1001:
			return "支付成功";
		case 1110:
			return "短信发送失败";
		case 1114:
			return "短信发送超时";
		case 1201:
			return "用户取消支付";
		case 1213:
			return "短信发送失败，支付未完成";
		case 1214:
			return "短信已发出，请等待扣费确认";
		// Every code not listed above, 1002 for example, gets the generic payment-failed text.
		default:
			return "支付失败";
		}
	}
}

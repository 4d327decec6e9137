/*
 * Turns the platform's sent and delivered SMS broadcasts into a result code, written into a shared
 * Message and sent to its handler. SMSTimer clears the static finished flag while it counts and
 * sets it on timeout, so reports that arrive after a timeout are dropped. In turn, the receiver
 * stops the timer with SMSTimer.setFinished(true). setResultMessage must be called before any
 * broadcast arrives, since both branches write into resultMessage.
 */
package sms.purchasesdk.cartoon.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;

import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.util.AppContext;
import sms.purchasesdk.cartoon.util.DebugLog;

public class SMSReceiver extends BroadcastReceiver {
	private final String TAG = "SMSReceiver";

	public static String SEND_ACTION = "aspire.iap.SMS_SEND_ACTIOIN";
	public static String DELIVERED_ACTION = "aspire.iap.SMS_DELIVERED_ACTION";
	/**
	 * SMSTimer's thread writes this flag and onReceive reads it on the broadcast thread.
	 */
	public static Boolean finished = false; // 为true时不再处理短信回执

	private static Message resultMessage;

	public static void setResultMessage(Message msg) {
		resultMessage = msg;
	}

	/**
	 * 接受两个Action消息，SEND_ACTION表示已发送短信，DELIVERED_ACTION表示短信已送达。
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "is receiver finished：" + finished);

		if (finished) {
			return;
		} else if (intent.getAction() != null) {
			if (intent.getAction().equals(SEND_ACTION)) {// 已发送消息
				Log.d(TAG, "getAction().equals(SMS_SEND_ACTIOIN)");
				try {
					// Only RESULT_OK and RESULT_ERROR_GENERIC_FAILURE are handled. Any other
					// result code leaves the timer running, so it can still report a timeout.
					switch (getResultCode()) {
					case Activity.RESULT_OK:// 发送成功
						SMSTimer.setFinished(true);
						// The send is recorded through IdentifyApp only when the SIM is ready. The
						// result message is sent either way.
						if (AppContext.isSimReady()) {
							IdentifyApp.saveSMS(AppContext.getAppId(),
									AppContext.getImei(), AppContext.getImsi(),
									AppContext.getProductId(),
									AppContext.getPayType());
						}
						resultMessage.arg1 = getResult();
						resultMessage.sendToTarget();

						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:// 发送失败
						SMSTimer.setFinished(true);
						resultMessage.arg1 = getFailResult();
						resultMessage.sendToTarget();

						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else if (intent.getAction().equals(DELIVERED_ACTION)) {// 已送达
				Log.d(TAG, "getAction().equals(SMS_DELIVERED_ACTION)");
				try {
					DebugLog.log(TAG, "SMS_DELIVERED_ACTION");
					SMSTimer.setFinished(true);
					if (AppContext.isSimReady()) {
						IdentifyApp.saveSMS(AppContext.getAppId(),
								AppContext.getImei(), AppContext.getImsi(),
								AppContext.getProductId(),
								AppContext.getPayType());
					}

					DebugLog.log(TAG, "Before getResult");
					resultMessage.arg1 = getResult();
					DebugLog.log(TAG, "Before sendToTarget");
					resultMessage.sendToTarget();
					DebugLog.log(TAG, "After sendToTarget");
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}
	}

	/**
	 * Success code by payType: 0 gives 1000 and 2 gives 1001. A payType of 1, or any other value,
	 * leaves -1.
	 */
	private int getResult() {

		int result = -1;

		switch (AppContext.payType) {
		case 0:
			result = 1000;
			break;
		case 1:
			break;
		case 2:
			result = 1001;
			break;
		}

		return result;

	}

	/**
	 * Failure code by payType: 0 gives 1110 and 2 gives 1213. A payType of 1, or any other value,
	 * leaves -1.
	 */
	private int getFailResult() {

		int result = -1;

		switch (AppContext.payType) {
		case 0:
			result = 1110;
			break;
		case 1:
			break;
		case 2:
			result = 1213;
			break;
		}

		return result;

	}
}

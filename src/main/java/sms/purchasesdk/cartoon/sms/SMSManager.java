/*
 * Sends a purchase SMS, starts a countdown that watches for its result, and turns an app check
 * into a status code. sendMessage picks the destination number and attaches sent and delivered
 * broadcasts for SMSReceiver to handle. It then starts an SMSTimer that holds the caller's
 * Message. Whichever finishes first, the receiver or the timer, writes a code into a Message and
 * sends it.
 */
package sms.purchasesdk.cartoon.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import sms.purchasesdk.cartoon.AddressProvider;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.util.AppContext;
import sms.purchasesdk.cartoon.util.DebugLog;
import sms.purchasesdk.cartoon.util.NetworkUtils;

public class SMSManager {

	private String TAG = "SMSManager";

	/**
	 * 发送短信
	 */
	public void sendMessage(String msg, Message msgSMS) {

		String address = AppContext.getServiceNumber();
		// The service number from AppContext is the default. It is replaced by the AddressProvider
		// address only when NetworkUtils reports network type 100003.
		if (100003 == NetworkUtils.getNetworkType()) {

			address = AddressProvider.getAddress();

		}

		Log.d(TAG, "send message address:" + address);
		DebugLog.log(TAG, "send message address:" + address);
		Log.d(TAG, "send message:" + msg);
		DebugLog.log(TAG, "send message:" + msg);
		SmsManager manager = SmsManager.getDefault();
		PendingIntent sentPI = null;
		PendingIntent deliveredPI = null;

		try {

			Intent sentIntent = new Intent(SMSReceiver.SEND_ACTION);

			Intent deliveryIntent = new Intent(SMSReceiver.DELIVERED_ACTION);

			// Both PendingIntents use request code 0 and flags 0. They stay distinct because their
			// intents carry different actions.
			sentPI = PendingIntent.getBroadcast(AppContext.getContext()
					.getApplicationContext(), 0, sentIntent, 0);

			deliveredPI = PendingIntent
					.getBroadcast(AppContext.getContext()
							.getApplicationContext(), 0,
							deliveryIntent, 0);

			manager.sendTextMessage(address, null, msg, sentPI,
					deliveredPI);

			// The timer starts only after sendTextMessage returns. If any earlier step throws, the
			// exception is only printed, and this path produces no timer and no result message.
			SMSTimer smsTimer = new SMSTimer(AppContext.getTimeout(), msgSMS);
			smsTimer.start(); // 开始计时

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 检查短信
	 * 
	 * @return
	 */
	public int checkSms() {

		int smsResult = IdentifyApp.checkSMS(AppContext.getAppId(), AppContext
				.getImei(), AppContext.getImsi(), AppContext.getProductId(),
				AppContext.getPayType());
		int result;
		// Every smsResult value ends as 1000, whether or not it is one of the listed cases.
		switch (smsResult) {

		case -11:
		case -10:
		case -9:
		case -8:
		case -3:
			result = 1000;
			break;
		default:
			result = 1000;
		}

		return result;
	}
}

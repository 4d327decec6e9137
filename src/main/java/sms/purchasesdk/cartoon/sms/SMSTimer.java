/*
 * A background countdown that reports a timeout for a sent SMS unless SMSReceiver stops it first.
 * The stop flag is static, so setFinished stops whichever timer is running.
 */
package sms.purchasesdk.cartoon.sms;

import android.os.Message;
import android.util.Log;

import sms.purchasesdk.cartoon.util.AppContext;

public class SMSTimer extends Thread {

	private final String TAG = "Timer";

	private static Boolean finished = false;

	/**
	 * For example, a timeout of 30 gives about 3 seconds.
	 */
	private int remaining; // 剩余计时次数，每次100ms
	private Message resultMessage;

	public SMSTimer(int timeout, Message msgResult) {
		// Clears the flag shared by every timer, so a stop left over from an earlier send does not
		// end this countdown at once.
		SMSTimer.finished = false;
		this.remaining = timeout;
		this.resultMessage = msgResult;
	}

	public static void setFinished(Boolean finished) {
		SMSTimer.finished = finished;
	}

	@Override
	public void run() {
		super.run();
		while (!finished && remaining > 0) {
			SMSReceiver.finished = false; // 计时未结束时保持接收器可用
			try {
				// An interrupt skips the decrement, so that tick adds to the wait rather than
				// shortening it.
				sleep(100);
				remaining--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// remaining is 0 here only after a full countdown. When the receiver ends the loop early,
		// remaining is still positive and nothing is sent; a negative starting value also sends
		// nothing.
		if (remaining == 0) {
			Log.d(TAG, "send message failed,is timeout ");
			SMSReceiver.finished = true;
			resultMessage.arg1 = getResult();
			resultMessage.sendToTarget();
		}
	}

	/**
	 * Timeout code by payType: 0 gives 1114 and 2 gives 1214. Any other value leaves -1.
	 */
	private int getResult() {

		int result = -1;

		switch (AppContext.payType) {
		case 0:
			result = 1114;
			break;
		case 1:
			break;
		case 2:
			result = 1214;
			break;
		}

		return result;

	}
}

/*
 * Robolectric tests that drive SMSManager.sendMessage and check the text captured by the shadow
 * SmsManager, the codes posted to a main-looper handler, and the IdentifyApp record. setUp builds
 * a fresh activity with a fixed telephony identity, and each report reaches the code under test by
 * firing the sent or delivery PendingIntent taken from the shadow and then idling the main looper.
 * SMSReceiver and SMSTimer keep static state, so setUp clears the receiver's finished flag and
 * tearDown stops the timer, keeping one test's payment from leaking into the next.
 */
package sms.purchasesdk.cartoon.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowTelephonyManager;

import sms.purchasesdk.cartoon.AddressProvider;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SMSManagerTest {

	private final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so posted codes arrive only when a test idles that looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the result code each test asserts on.
			codes.add(msg.arg1);
		}
	};
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		// Granted before the activity exists so the IMEI and IMSI reads succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must come before the shadow lookups and sends, since AppContext reaches telephony
		// through this context.
		AppContext.setContext(activity);
		telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// These identity values must match the ones saved() passes to IdentifyApp, or every record
		// lookup would miss.
		telephony.setDeviceId("860000000000001");
		telephony.setSubscriberId("460001234567890");
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		AppContext.setAppId("300001");
		AppContext.setProductId("30000100001");
		AppContext.setServiceNumber("10658");
		AppContext.setPayType(0);
		AppContext.setTimeout(300);
		// Static flag shared by all tests; an earlier test may have left it set.
		SMSReceiver.finished = false;
	}

	@After
	public void tearDown() throws InterruptedException {
		// lets the timer of a test that ends without a report stop before the next test
		SMSTimer.setFinished(true);
		Thread.sleep(150);
	}

	private TextSmsParams send(String text) {
		Message msg = handler.obtainMessage();
		// The same message goes to the receiver and the manager before sending, and each test
		// expects its code to arrive through handler.
		SMSReceiver.setResultMessage(msg);
		new SMSManager().sendMessage(text, msg);
		// The shadow captures the text and its intents; nothing is actually sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private int saved() {
		// Same ids as setUp with the current pay type, so 0 means the payment was recorded and -3
		// that it was not.
		return IdentifyApp.checkSMS("300001", "860000000000001", "460001234567890", "30000100001",
				AppContext.getPayType());
	}

	@Test
	public void sendsToTheServiceNumberAndSavesTheSentReport() throws Exception {
		TextSmsParams sms = send("PAY#1");
		assertEquals("10658", sms.getDestinationAddress());
		assertEquals("PAY#1", sms.getText());
		assertNotNull(sms.getDeliveryIntent());
		// Nothing is recorded at send time.
		assertEquals(-3, saved());

		// Fires the sent intent as the radio would, with RESULT_OK as its result code; only then
		// is the payment recorded and 1000 posted.
		sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1000), codes);
		assertEquals(0, saved());
		assertEquals(1000, new SMSManager().checkSms());
	}

	@Test
	public void deliveredReportGivesThePayTypesCode() throws Exception {
		// With pay type 2 and no SIM ready, the delivery report alone yields 1001 and nothing is
		// recorded.
		AppContext.setPayType(2);
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		send("PAY#2").getDeliveryIntent().send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1001), codes);
		assertEquals(-3, saved());
	}

	@Test
	public void failedSendGivesTheFailureCode() throws Exception {
		// Result code 1 is SmsManager.RESULT_ERROR_GENERIC_FAILURE, not RESULT_OK, and maps to the
		// send-failure code 1110.
		send("PAY#3").getSentIntent().send(RuntimeEnvironment.getApplication(), 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1110), codes);
		assertEquals(-3, saved());
	}

	@Test
	public void timeoutEndsThePaymentAndLaterReportsAreIgnored() throws Exception {
		// Three ticks let the timer run out well inside the polling window below.
		AppContext.setTimeout(3);
		TextSmsParams sms = send("PAY#4");
		// Polls up to 100 times at 20 ms, about 2 seconds, idling the looper each round so the
		// timer's posted code is handled.
		for (int i = 0; i < 100 && codes.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(1114), codes);

		// A delivery report after the timeout must add no code and record nothing.
		sms.getDeliveryIntent().send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(1114), codes);
		assertEquals(-3, saved());
	}

	@Test
	public void simOfNetworkType100003SendsToTheProvidedAddress() {
		// Operator 46003 maps to network type 100003 and sends to the provided address; 46000 maps
		// to 100001 and keeps the service number 10658.
		AddressProvider.setAddress("10659");
		telephony.setSimOperator("46003");
		assertEquals("10659", send("PAY#5").getDestinationAddress());
		telephony.setSimOperator("46000");
		assertEquals("10658", send("PAY#6").getDestinationAddress());
	}
}

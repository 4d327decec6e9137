/*
 * Robolectric tests for the shared PurchaseDialogManager and the purchase, loading and result
 * dialogs it shows. Each test builds a fresh activity, stores it in AppContext and fills an
 * OrderInfo with three rows; tearDown dismisses every dialog and clears test mode, since the
 * manager and AppContext are static and would carry state between tests. Assertions walk each
 * dialog's view tree by position (scroll view, content column, title bar) and by visible text, and
 * read the messages the manager posts to two recording handlers once the main looper is idled.
 */
package sms.purchasesdk.cartoon.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import sms.purchasesdk.cartoon.PurchaseOrder;
import sms.purchasesdk.cartoon.order.OrderInfo;
import sms.purchasesdk.cartoon.util.AppContext;

/**
 * Native graphics mode makes Robolectric draw real bitmaps, which the centre-pixel colour checks
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseDialogManagerTest {

	/** Keeps a copy of every message it handles. */
	static class Recorder extends Handler {
		final List<Message> got = new ArrayList<Message>();

		Recorder() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message because the looper recycles the original once
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}

		/**
		 * Idles the looper first so posted messages are handled, then demands exactly one.
		 */
		Message only() {
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, got.size());
			return got.get(0);
		}
	}

	/**
	 * getInstance returns the same manager to every test, so dismissAll in tearDown keeps one
	 * test's dialogs from reaching the next.
	 */
	private final PurchaseDialogManager manager = PurchaseDialogManager.getInstance();
	private final Recorder orderHandler = new Recorder();
	private final Recorder callbackHandler = new Recorder();
	private final PurchaseOrder order = new PurchaseOrder();
	private OrderInfo info;
	private Activity activity;

	@Before
	public void setUp() {
		activity = newActivity();
		info = new OrderInfo();
		// Rows go in as name, price, count; the listing test expects them in this order, label
		// before value.
		info.getInfoList().add("name", new ProductItem("商品名称:", Color.BLACK, "金币", Color.RED));
		info.getInfoList().add("price", new ProductItem("资费:", Color.BLACK, "2.00元", Color.RED));
		info.getInfoList().add("count", new ProductItem("数量:", Color.BLACK, "1", Color.RED));
		info.setInfoText("客服电话");
		// Count 3 and the flag reappear in the confirm message's data.
		info.setOrderCount(3);
		info.setMultiSubs(true);
	}

	@After
	public void tearDown() {
		manager.dismissAll();
		// Test mode lives in static AppContext and changes the title, so it is reset for the next
		// test.
		AppContext.setTestMode(false);
	}

	private static Activity newActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Replacing the stored context makes this the activity that later dialogs belong to.
		AppContext.setContext(activity);
		return activity;
	}

	private void showPurchase() {
		manager.showPurchase(orderHandler, callbackHandler, order, info);
	}

	/**
	 * Depth-first with parents before children, so texts are collected in view-tree order.
	 */
	private static List<TextView> texts(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<String> strings(Dialog dialog) {
		List<String> strings = new ArrayList<String>();
		for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
			strings.add(view.getText().toString());
		}
		return strings;
	}

	private static TextView find(Dialog dialog, String text) {
		for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
			// Trimmed match, so labels padded with spaces are still found.
			if (view.getText().toString().trim().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	private static ScrollView scroll(Dialog dialog) {
		// Relies on the dialog's content view being a ScrollView as its first child; every
		// positional helper breaks if that layout changes.
		return (ScrollView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The dialog's rows, from the title bar to the footer. */
	private static ViewGroup content(Dialog dialog) {
		return (ViewGroup) scroll(dialog).getChildAt(0);
	}

	/** The close icon on the left of the title bar. */
	private static ImageView closeIcon(Dialog dialog) {
		return (ImageView) ((ViewGroup) content(dialog).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void showPurchaseListsTheOrderOverTheActivity() {
		// Test mode adds the self-test suffix checked in the title below.
		AppContext.setTestMode(true);
		// A loading dialog is open first so the test can show that the purchase dialog replaces
		// it.
		manager.showPayment();
		Dialog loading = ShadowDialog.getLatestDialog();
		info.setLink("http://example.com/help");
		showPurchase();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PurchaseDialog);
		assertTrue(dialog.isShowing());
		assertFalse(loading.isShowing());
		List<String> strings = strings(dialog);
		assertEquals("手机话费支付(自测试)", strings.get(0));
		// Finds the first row label and checks the six texts from there: label then value for each
		// row, in insertion order.
		int name = strings.indexOf("商品名称:");
		assertEquals(List.of("商品名称:", "金币", "资费:", "2.00元", "数量:", "1"), strings.subList(name, name + 6));
		assertTrue(strings.containsAll(List.of("确 定", "取 消", "净网 2014 • 拒绝淫秽色情")));
		// With a link set, the info text becomes Spanned and carries a URLSpan pointing at that
		// link.
		Spanned link = (Spanned) find(dialog, "客服电话").getText();
		assertEquals("http://example.com/help",
				link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
		// title, rows, buttons, info block, footer; the footer stands lower in portrait
		assertEquals(5, content(dialog).getChildCount());
		assertTrue(content(dialog).getChildAt(4).getPaddingTop() > 0);

		// shown again over the same activity: the same dialog, with the new order info
		info.getInfoList().add("total", new ProductItem("合计:", Color.BLACK, "6.00元", Color.RED));
		showPurchase();
		// Same activity, so the manager reuses the dialog instead of creating another.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(strings(dialog).contains("6.00元"));
	}

	@Test
	public void infoTextLinkAndOrientationShapeTheDialog() {
		// Blank info text drops the info block, leaving four children instead of five, and with
		// test mode off the title has no suffix.
		info.setInfoText("  ");
		showPurchase();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("手机话费支付", strings(dialog).get(0));
		assertEquals(4, content(dialog).getChildCount());

		info.setInfoText("客服电话");
		// A blank link leaves the info text plain rather than Spanned.
		info.setLink(" ");
		showPurchase();
		assertFalse(find(ShadowDialog.getLatestDialog(), "客服电话").getText() instanceof Spanned);

		// Landscape qualifiers only affect activities built afterwards, so a new activity is made
		// and setContext recomputes landscape.
		RuntimeEnvironment.setQualifiers("+land");
		activity = newActivity();
		assertTrue(UiResources.landscape);
		showPurchase();
		ViewGroup content = content(ShadowDialog.getLatestDialog());
		// In landscape the footer gets no top padding.
		assertEquals(0, content.getChildAt(content.getChildCount() - 1).getPaddingTop());
	}

	@Test
	public void cancelButtonAndCloseIconCancelThePurchase() {
		// A return object set beforehand shows that cancelling clears it.
		order.setReturnObject(new HashMap<String, String>());
		showPurchase();
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog, "取 消").performClick();
		assertFalse(dialog.isShowing());
		Message msg = callbackHandler.only();
		// Cancelling posts what 5 with the order to the callback handler, stores 1201, the
		// user-cancelled code, and sends nothing to the order handler.
		assertEquals(5, msg.what);
		assertSame(order, msg.obj);
		assertEquals(1201, order.getResultCode());
		assertNull(order.getReturnObject());
		assertTrue(orderHandler.got.isEmpty());

		// A second purchase, closed through the title-bar icon, must post another callback.
		showPurchase();
		dialog = ShadowDialog.getLatestDialog();
		closeIcon(dialog).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, callbackHandler.got.size());
	}

	@Test
	public void confirmButtonShowsLoadingAndSendsTheOrder() {
		showPurchase();
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog, "确 定").performClick();

		// Confirming opens a loading dialog on top while the purchase dialog stays showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialog.isShowing());
		Message msg = orderHandler.only();
		// The order handler gets what 2, arg1 1 and the order, with OrderCount and multiSubs
		// copied from the OrderInfo into the message data.
		assertEquals(2, msg.what);
		assertEquals(1, msg.arg1);
		assertSame(order, msg.obj);
		assertEquals(3, msg.getData().getInt("OrderCount"));
		assertTrue(msg.getData().getBoolean("multiSubs"));
		// Confirming posts nothing to the callback handler.
		assertTrue(callbackHandler.got.isEmpty());
	}

	@Test
	public void loadingDialogBelongsToTheCurrentActivity() {
		manager.showPayment();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// The loading dialog is owned by the activity held in AppContext when it is shown.
		assertSame(activity, first.getOwnerActivity());
		// A second showPayment on the same activity reuses the open dialog instead of stacking a
		// new one.
		manager.showPayment();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// After the switch, dismissPayment leaves the old activity's dialog open and the next
		// showPayment builds one owned by the new activity.
		Activity second = newActivity();
		manager.dismissPayment();
		assertTrue(first.isShowing());
		manager.showPayment();
		Dialog other = ShadowDialog.getLatestDialog();
		assertNotSame(first, other);
		assertSame(second, other.getOwnerActivity());
		manager.dismissPayment();
		assertFalse(other.isShowing());
	}

	@Test
	public void resultDialogShowsTheCodeAndHandsItBack() {
		showPurchase();
		Dialog purchase = ShadowDialog.getLatestDialog();
		HashMap<String, String> returned = new HashMap<String, String>();
		// Code 1214 counts as success: the dialog shows the success heading plus PurchaseCode's
		// reason for 1214.
		manager.showResult(1214, order, orderHandler, callbackHandler, returned);
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(strings(result).contains("支付成功"));
		assertTrue(strings(result).contains("短信已发出，请等待扣费确认"));

		// Confirming the result closes both the result and the purchase dialog, posts what 5 to
		// the callback handler and stores the code and the returned map on the order.
		find(result, "确 定").performClick();
		assertFalse(result.isShowing());
		assertFalse(purchase.isShowing());
		Message msg = callbackHandler.only();
		assertEquals(5, msg.what);
		assertEquals(1214, order.getResultCode());
		assertSame(returned, order.getReturnObject());

		manager.showPayment();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Failure code 1110 with a null map shows the failure heading and its reason; closing by
		// the icon also closes the loading dialog.
		manager.showResult(1110, order, orderHandler, callbackHandler, null);
		result = ShadowDialog.getLatestDialog();
		assertTrue(strings(result).containsAll(List.of("支 付 失 败", "短信发送失败")));
		closeIcon(result).performClick();
		assertFalse(result.isShowing());
		assertFalse(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1110, order.getResultCode());
		assertNull(order.getReturnObject());
		assertEquals(2, callbackHandler.got.size());
		// The result dialog never posts to the order handler.
		assertTrue(orderHandler.got.isEmpty());
	}

	@Test
	public void dismissAllClosesEveryDialog() {
		manager.showPayment();
		Dialog loading = ShadowDialog.getLatestDialog();
		showPurchase();
		// Loading, purchase and result dialogs are all open before dismissAll.
		manager.showPayment();
		manager.showResult(1001, order, orderHandler, callbackHandler, null);
		manager.dismissAll();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// dismissAll also drops the kept loading dialog, so the next showPayment builds a new one.
		manager.showPayment();
		assertNotSame(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void nothingHappensWhileTheActivityIsFinishing() {
		showPurchase();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Once the activity is finishing, clicks and show calls do nothing: no new dialog, the old
		// one stays showing and no message is posted.
		activity.finish();
		find(dialog, "取 消").performClick();
		find(dialog, "确 定").performClick();
		manager.showPayment();
		showPurchase();
		manager.showResult(1001, order, orderHandler, callbackHandler, null);

		assertTrue(dialog.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(orderHandler.got.isEmpty());
		assertTrue(callbackHandler.got.isEmpty());
	}

	@Test
	public void keyListenerClearsTheField() {
		showPurchase();
		EditText field = new EditText(activity);
		field.setText("13800000000");
		// Attaches the purchase dialog's keyListener to a stand-alone field, so only the
		// listener's behaviour is checked.
		field.setOnKeyListener(((PurchaseDialog) ShadowDialog.getLatestDialog()).keyListener);
		// The dispatch returns false, so the event counts as unconsumed, yet the field is emptied.
		assertFalse(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CLEAR)));
		assertEquals("", field.getText().toString());
	}

	/**
	 * Works only for BitmapDrawable; any other drawable fails the cast and the test.
	 */
	private static int color(Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Samples the centre pixel, so rounded corners and borders do not affect the colour
		// compared.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void purchaseDialogShowsItsImages() {
		showPurchase();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Colours are exact ARGB values, so any change to these images must update them.
		assertEquals(0xFFF4F4F4, color(scroll(dialog).getBackground()));
		assertEquals(0xFFBFD9F2, color(content(dialog).getChildAt(0).getBackground()));
		assertNotNull(closeIcon(dialog).getDrawable());
		ViewGroup rows = (ViewGroup) content(dialog).getChildAt(1);
		// Three rows give six children; indices 1 and 3 share one image and index 5 has another,
		// and the second showPurchase must rebuild the same pattern.
		assertEquals(6, rows.getChildCount());
		assertEquals(0xFFCCCCCC, color(rows.getChildAt(1).getBackground()));
		assertEquals(0xFFCCCCCC, color(rows.getChildAt(3).getBackground()));
		assertEquals(0xFFFF8C00, color(rows.getChildAt(5).getBackground()));
		showPurchase();
		rows = (ViewGroup) content(dialog).getChildAt(1);
		assertEquals(0xFFCCCCCC, color(rows.getChildAt(1).getBackground()));
		assertEquals(0xFFFF8C00, color(rows.getChildAt(5).getBackground()));

		for (String label : List.of("确 定", "取 消")) {
			TextView button = find(dialog, label);
			Drawable face = button.getBackground();
			assertTrue(face instanceof NinePatchDrawable);
			// A touch down swaps in a different nine-patch, so the pressed state has a face of its
			// own.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			assertTrue(button.getBackground() instanceof NinePatchDrawable);
			assertNotSame(face, button.getBackground());
		}
	}

	@Test
	public void resultIconTellsTheOutcome() {
		manager.showResult(1001, order, orderHandler, callbackHandler, null);
		manager.showResult(1110, order, orderHandler, callbackHandler, null);
		manager.showResult(1110, order, orderHandler, callbackHandler, new HashMap<String, String>());
		// Expected icon colours in show order: 1001, then 1110 with a null map, then 1110 with a
		// non-null map, which gets a third icon.
		int[] colors = { 0xFF2E9E3E, 0xFF1E78C8, 0xFFD32F2F };
		for (int i = 0; i < 3; i++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			ViewGroup message = (ViewGroup) content(dialog).getChildAt(1);
			// The icon is the first child of the message block's first child.
			ImageView icon = (ImageView) ((ViewGroup) message.getChildAt(0)).getChildAt(0);
			assertEquals(colors[i], color(icon.getDrawable()));
			assertTrue(find(dialog, "确 定").getBackground() instanceof NinePatchDrawable);
		}
	}
}

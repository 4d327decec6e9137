/*
 * Keeps the SDK's loading, purchase and result dialogs in one lazily created instance, so any code
 * can show or dismiss them by role. Every show method returns without doing anything while
 * AppContext's activity is finishing. The loading dialog is reused while it belongs to that
 * activity, the purchase dialog only while it also still shows, and a new result dialog is built
 * on each call. dismissAll closes whatever is showing and drops all three references, so the next
 * show of each role builds a fresh dialog.
 */
package sms.purchasesdk.cartoon.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import sms.purchasesdk.cartoon.PurchaseOrder;
import sms.purchasesdk.cartoon.order.OrderInfo;
import sms.purchasesdk.cartoon.util.AppContext;

public class PurchaseDialogManager {

	private LoadingDialog paymentDialog = null;
	private PurchaseDialog purchaseDialog = null;
	private ResultDialog resultDialog = null;
	private static PurchaseDialogManager instance = null;

	/**
	 * The instance is static, so its dialog references can outlive the activity that made them
	 * until dismissAll clears them.
	 */
	public static PurchaseDialogManager getInstance() {
		if (instance == null) {
			instance = new PurchaseDialogManager();
		}
		return instance;
	}

	private PurchaseDialogManager() {

	}

	public void showPayment() {
		if (((Activity) AppContext.getContext()).isFinishing()) {
			return;
		}
		if (paymentDialog == null
				|| paymentDialog.getOwnerActivity() != AppContext.getContext()) {
			paymentDialog = new LoadingDialog(AppContext.getContext());
		}
		// If the loading dialog is already visible, it is not shown again.
		if (!paymentDialog.isShowing()) {
			paymentDialog.show();
		}
	}

	public void showPurchase(Handler purchaseHandler, Handler handler,
			PurchaseOrder purchase, OrderInfo orderInfo) {
		if (((Activity) AppContext.getContext()).isFinishing()) {
			return;
		}
		// Reused only while it still shows over this activity; a finished purchase's dialog would
		// hand a new order's outcome to its old handlers.
		if (purchaseDialog == null || !purchaseDialog.isShowing()
				|| purchaseDialog.getOwnerActivity() != AppContext.getContext()) {
			purchaseDialog = new PurchaseDialog(AppContext.getContext(),
					purchaseHandler, handler, purchase, orderInfo);
		} else {
			// Only the order info is replaced; the showing dialog keeps its handlers and order,
			// and show() below rebuilds its content from the new info.
			purchaseDialog.setOrderInfo(orderInfo);
		}
		purchaseDialog.show();

		// The loading dialog is dismissed only after the purchase dialog has been shown, so it
		// stays up until then.
		dismissPayment();
	}

	@SuppressWarnings("rawtypes")
	public void showResult(int resultCode, PurchaseOrder purchase,
			Handler purchaseHandler, Handler callbackHandler,
			HashMap returnObject) {
		if (((Activity) AppContext.getContext()).isFinishing()) {
			return;
		}

		// Each call builds a new result dialog and replaces the reference without dismissing an
		// earlier one.
		resultDialog = new ResultDialog(AppContext.getContext(), purchase,
				purchaseHandler, callbackHandler, resultCode, returnObject);
		resultDialog.show();

	}

	public void dismissPayment() {
		if (paymentDialog != null && paymentDialog.isShowing()) {
			paymentDialog.dismiss();
		}
	}

	public void dismissPurchase() {
		if (purchaseDialog != null && purchaseDialog.isShowing()) {
			purchaseDialog.dismiss();
		}
	}

	public void dismissAll() {
		if (paymentDialog != null && paymentDialog.isShowing()) {
			paymentDialog.dismiss();
		}
		if (purchaseDialog != null && purchaseDialog.isShowing()) {
			purchaseDialog.dismiss();
		}
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}

		paymentDialog = null;
		purchaseDialog = null;
		resultDialog = null;
	}

}

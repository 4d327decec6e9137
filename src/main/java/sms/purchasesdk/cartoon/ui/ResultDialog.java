/*
 * Shows the non-cancelable outcome screen of a purchase: an icon and title for success or failure,
 * the reason text for the result code, one action button and a footer. The constructor fixes the
 * texts, colours and icon from the result code and return object, and show() builds the views from
 * them. Closing the dialog or pressing the action button dismisses it, and through the dismiss
 * override the purchase dialog beneath it. The order, with its result code and return object, then
 * goes to the callback handler; a button carrying the retry label sends the order back to the
 * purchase handler instead.
 */
package sms.purchasesdk.cartoon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import sms.purchasesdk.cartoon.PurchaseCode;
import sms.purchasesdk.cartoon.PurchaseOrder;
import sms.purchasesdk.cartoon.util.AppContext;
import sms.purchasesdk.cartoon.util.DebugLog;

@SuppressWarnings({ "rawtypes", "deprecation" })
public class ResultDialog extends SmsPaymentDialog {

	private final String TAG = "ResultDialog";
	private ScrollView scrollView = null;
	private ImageView closeIcon;
	private TextView messageView = null;
	private Button actionButton = null;
	private String titleText = "";
	private String actionLabel = "";
	private String reasonText = "";

	private Handler purchaseHandler = null;
	private Handler callbackHandler = null;
	private Bitmap iconBitmap = null;
	// Set on the order as its return object when the outcome is reported. For failures, whether it
	// is null also selects the icon.
	private HashMap returnObject = null;
	private Boolean success = true;
	private int resultCode;
	private PurchaseOrder purchase;
	private Drawable backgroundDrawable = null;
	private int titleColor;

	// Branches on the button's label. The retry label posts what 0 with arg1 0 to the purchase
	// handler and sets no result; any other label reports the outcome. init sets the label to the
	// confirm text for both outcomes.
	private View.OnClickListener actionListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (actionButton.getText().equals("重 新 购 买")) {
				if (((Activity) AppContext.getContext()).isFinishing()) {
					DebugLog.log(TAG, "Activity is finished!");
					return;
				}
				dismiss();
				Message msg = purchaseHandler.obtainMessage();
				msg.what = 0;
				msg.obj = purchase;
				msg.arg1 = 0;
				msg.sendToTarget();
			} else {
				if (((Activity) AppContext.getContext()).isFinishing()) {
					DebugLog.log(TAG, "Activity is finished!");
					return;
				}
				dismiss();
				// The result code and return object are put on the order before it is posted as
				// what 5, the same message shape PurchaseDialog sends on cancel.
				purchase.setResultCode(resultCode);
				purchase.setReturnObject(returnObject);
				Message msg = callbackHandler.obtainMessage();
				msg.what = 5;
				msg.obj = purchase;
				msg.sendToTarget();
			}
		}
	};
	// Reports the outcome like the non-retry path of actionListener, and also closes the loading
	// dialog if it is showing.
	private View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (((Activity) AppContext.getContext()).isFinishing()) {
				DebugLog.log(TAG, "Activity is finished!");
				return;
			}
			// Remove the dialog from its screen

			dismiss();
			PurchaseDialogManager.getInstance().dismissPayment();
			purchase.setResultCode(resultCode);
			purchase.setReturnObject(returnObject);
			Message msg = callbackHandler.obtainMessage();
			msg.what = 5;
			msg.obj = purchase;
			msg.sendToTarget();
		}
	};

	// The context must be an Activity because it is cast. returnObject is stored before init runs,
	// because init reads it to choose the failure icon. When AppContext is null or holds another
	// activity, it is pointed at this context first, so the button and images are created on it.
	public ResultDialog(Context context, PurchaseOrder purchase, Handler purchaseHandler, Handler callbackHandler,
			int resultCode, HashMap returnObject) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (AppContext.getContext() == null || AppContext.getContext() != getOwnerActivity()) {
			AppContext.setContext(context);
		}

		this.resultCode = resultCode;
		this.purchaseHandler = purchaseHandler;
		this.callbackHandler = callbackHandler;
		this.purchase = purchase;
		this.returnObject = returnObject;
		actionButton = new Button(AppContext.getContext());
		init(resultCode);
		// The background is loaded once here; show() does not reload it.
		loadImages();
	}

	private void loadImages() {
		Bitmap bitmap = null;

		if (backgroundDrawable == null) {
			if ((bitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/bg.png")) != null) {
				backgroundDrawable = new BitmapDrawable(bitmap);
			}
			bitmap = null;
		}
	}

	// Codes 1001 and 1214 count as success and every other code as failure. Both outcomes take
	// their reason from PurchaseCode.getReason and use the same button label.
	private void init(int resultCode) {
		if (resultCode == 1001 || resultCode == 1214) {// 支付成功
			titleText = "支付成功";
			actionLabel = "确 定";
			iconBitmap = UiResources.loadBitmap(AppContext.getContext(),
					"dmiap/smsimage/vertical/icon_success.png");
			titleColor = -11037110;
			reasonText = PurchaseCode.getReason(resultCode);
			success = true;
		} else {// 支付失败
			titleText = "支 付 失 败";
			success = false;
			titleColor = -4703429;
			// A null return object selects the icon_info image; otherwise the icon_false image is
			// used.
			if (returnObject == null) {
				DebugLog.log(TAG, "mReturnObject null order fail ="
						+ resultCode);
				iconBitmap = UiResources.loadBitmap(AppContext.getContext(),
						"dmiap/smsimage/vertical/icon_info.png");
			} else {
				DebugLog.log(TAG, "mReturnObject order fail =" + resultCode);
				iconBitmap = UiResources.loadBitmap(AppContext.getContext(),
						"dmiap/smsimage/vertical/icon_false.png");
			}
			reasonText = PurchaseCode.getReason(resultCode);
			actionLabel = "确 定";
		}
	}

	@Override
	public void show() {
		// The content is built at show time from the fields the constructor set.
		setContentView(createContentView());
		setCancelable(false);
		super.show();
	}

	// Stacks the title bar, message area, single button and footer, wrapped in a filling scroll
	// view with the cached background.
	public View createContentView() {
		LinearLayout contentLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(mParams);

		View titleBar = createTitleBar(AppContext.getContext(), closeIcon, closeListener);
		contentLayout.addView(titleBar);

		View resultlayout = createMessageLayout();

		contentLayout.addView(resultlayout);

		View linearLayout = createButton(actionButton, actionListener, actionLabel);
		contentLayout.addView(linearLayout);

		View detailLayout = createFooter(AppContext.getContext(), 0.2f);
		contentLayout.addView(detailLayout);

		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView = new ScrollView(AppContext.getContext());
		scrollView.setLayoutParams(mParams);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundDrawable(backgroundDrawable);
		scrollView.addView(contentLayout);

		return scrollView;
	}

	/**
	 * Message area
	 */
	private View createMessageLayout() {
		// The area is 95 percent of the screen width and UiResources.resultAreaHeight tall; for
		// example, a 720 pixel screen gives a width of 684.
		LinearLayout rowLayout = new LinearLayout(AppContext.getContext());
		int areaWidth = (int) (AppContext.screenWidth * 0.95);

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(areaWidth, UiResources.resultAreaHeight);
		mParams.gravity = Gravity.CENTER_HORIZONTAL;
		mParams.topMargin = UiResources.topMargin;
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setLayoutParams(mParams);

		// Worked example: with resultAreaHeight 200 at density 1.5, the icon row gets 140 and the
		// message keeps 200 - 140 - 2 = 58, the 2 being the divider height; at density 0.75 the
		// row gets 130.
		int iconHeight = 0;
		// Pick the icon row height by screen density
		if (AppContext.density < 1f)
			iconHeight = (int) (UiResources.resultAreaHeight * 0.65);
		else
			iconHeight = (int) (UiResources.resultAreaHeight * 0.7);

		LinearLayout resultLayout = new LinearLayout(AppContext.getContext());
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconHeight);

		resultLayout.setOrientation(LinearLayout.HORIZONTAL);
		resultLayout.setLayoutParams(mParams);
		resultLayout.setGravity(Gravity.CENTER);

		ImageView iconView = new ImageView(AppContext.getContext());
		iconView.setImageBitmap(iconBitmap);
		resultLayout.addView(iconView);

		TextView titleView = new TextView(AppContext.getContext());
		titleView.setTextSize(25);
		titleView.setTextColor(titleColor);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(titleText);
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.leftMargin = 10;
		mParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(mParams);
		resultLayout.addView(titleView);

		rowLayout.addView(resultLayout);

		// A 2 pixel row, with the line image as its background, separates the icon row from the
		// message; its height is subtracted below.
		TextView mDivider = new TextView(AppContext.getContext());
		mDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
		mDivider.setBackgroundDrawable(new BitmapDrawable(
				UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/line.png")));
		rowLayout.addView(mDivider);

		messageView = new TextView(AppContext.getContext());
		// iconHeight is reused for the message height, which is what remains of the area after the
		// icon row and the divider.
		iconHeight = UiResources.resultAreaHeight - iconHeight - 2;
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconHeight);
		mParams.gravity = Gravity.CENTER;
		messageView.setPadding(10, 0, 10, 10);
		messageView.setGravity(Gravity.CENTER);
		messageView.setLayoutParams(mParams);

		messageView.setTextColor(-8289919);
		messageView.setText(reasonText);

		if (reasonText.length() > 20) {
			messageView.setTextSize(12);
		} else {
			messageView.setTextSize(15);
		}
		rowLayout.addView(messageView);

		return rowLayout;
	}

	@Override
	public void dismiss() {
		// Also dismisses the purchase dialog through the manager, so both listeners close the
		// purchase dialog before they post their message.
		PurchaseDialogManager.getInstance().dismissPurchase();
		super.dismiss();
	}
}

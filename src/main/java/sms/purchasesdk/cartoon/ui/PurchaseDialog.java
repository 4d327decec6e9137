/*
 * Shows a non-cancelable order confirmation dialog with the order's product rows, a confirm and a
 * cancel button, an optional notice block and a footer. Each show() rebuilds the whole view tree
 * from the current OrderInfo and picks a portrait or landscape layout from UiResources.landscape,
 * so info swapped in through setOrderInfo appears on the next show. Cancel, and the title bar's
 * close control, dismiss the dialog and post the order to the callback handler. Confirm leaves the
 * dialog up, raises the loading dialog through PurchaseDialogManager and asks the order handler to
 * proceed. All views are built on the context held by AppContext.
 */
package sms.purchasesdk.cartoon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import sms.purchasesdk.cartoon.PurchaseOrder;
import sms.purchasesdk.cartoon.order.OrderInfo;
import sms.purchasesdk.cartoon.util.AppContext;
import sms.purchasesdk.cartoon.util.DebugLog;

public class PurchaseDialog extends SmsPaymentDialog {

	private final String TAG = "PurchaseDialog";

	/**
	 * Copied from UiResources.landscape on every content build; true selects the landscape layout.
	 */
	private Boolean landscape = false;

	/**
	 * Receives the outcome as message what 5 when the user cancels; it is set from the
	 * constructor's handler argument.
	 */
	private Handler callbackHandler = null;
	/**
	 * Receives the proceed request as message what 2 on confirm; it is set from the constructor's
	 * purchaseHandler argument.
	 */
	private Handler orderHandler = null;
	private OrderInfo orderInfo = null;
	private ScrollView scrollView = null;
	private ImageView closeIcon;
	private LinearLayout contentLayout = null;

	private View infoView = null;
	/**
	 * Background for the scroll view, loaded by loadImages and kept across shows.
	 */
	private Drawable backgroundDrawable = null;
	/**
	 * One drawable shared by consecutive separator lines; createLine fills it and the info list
	 * builders reset it.
	 */
	private Drawable lineDrawable = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private String cancelText = "";
	private String confirmText = "";

	private PurchaseOrder purchase;

	/**
	 * Clears the view's text on the clear key. The view is cast to EditText, so attach this only
	 * to EditText instances. Returning false lets the key event go on to other handlers.
	 */
	public View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_CLEAR) {
				((EditText) view).setText("");
			}
			return false;
		}
	};

	/**
	 * The cancel button and the title bar close control both use this listener, so both end the
	 * purchase the same way.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Once the current activity is finishing, nothing is dismissed or sent.
			if (((Activity) AppContext.getContext()).isFinishing()) {
				DebugLog.log(TAG, "Activity is finished!");
				return;
			}

			// Dismisses first, then reports result code 1201 with no return object, passing the
			// order as msg.obj to the callback handler.
			dismiss();
			purchase.setResultCode(1201);
			purchase.setReturnObject(null);
			Message msg = callbackHandler.obtainMessage();
			msg.what = 5;
			msg.obj = purchase;
			msg.sendToTarget();
		}

	};

	/**
	 * This dialog stays open underneath the loading dialog. It closes when a ResultDialog is
	 * dismissed, because that dismiss calls dismissPurchase.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (((Activity) AppContext.getContext()).isFinishing()) {
				DebugLog.log(TAG, "Activity is finished!");
				return;
			}

			// The loading dialog goes up before the request is posted, so it is visible while the
			// order handler works.
			PurchaseDialogManager.getInstance().showPayment();
			// The bundle carries the order count and the multi-subscription flag; the order itself
			// travels in msg.obj, with arg1 set to 1.
			Bundle mBundle = new Bundle();
			mBundle.putInt("OrderCount", orderInfo.getOrderCount());
			mBundle.putBoolean("multiSubs", orderInfo.isMultiSubs());
			Message msg = orderHandler.obtainMessage();
			msg.what = 2;
			msg.obj = purchase;
			msg.arg1 = 1;
			msg.setData(mBundle);
			msg.sendToTarget();
		}
	};

	/**
	 * The context must be an Activity because it is cast for setOwnerActivity. The buttons and all
	 * later views are built on AppContext's context, not on this argument.
	 */
	public PurchaseDialog(Context context, Handler purchaseHandler, Handler handler,
			PurchaseOrder purchase, OrderInfo info) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
		// requestFeature must run before any content is set, and show() sets the content later.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.purchase = purchase;
		callbackHandler = handler;
		orderHandler = purchaseHandler;

		if (context == null || context != getOwnerActivity()) {
			AppContext.setContext(getOwnerActivity());
		}
		setOrderInfo(info);
		cancelButton = new Button(AppContext.getContext());
		confirmButton = new Button(AppContext.getContext());
		cancelText = "取 消";
		confirmText = "确 定";
	}

	/**
	 * Only replaces the info for the next content build; the current views stay as they are until
	 * show() runs again.
	 */
	public void setOrderInfo(OrderInfo info) {

		orderInfo = info;
	}

	/**
	 * Loads the background only while none is cached. A failed load leaves it null, so the next
	 * show tries again and the scroll view has no background meanwhile.
	 */
	private void loadImages() {
		Bitmap bitmap = null;

		if (backgroundDrawable == null) {
			if ((bitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/bg.png")) != null) {
				backgroundDrawable = new BitmapDrawable(bitmap);
			}
			bitmap = null;
		}
	}

	@Override
	public void show() {
		// The background is loaded before the content is rebuilt, so the new scroll view can use
		// it.
		loadImages();
		setContentView(createContentView());
		// Because the dialog is not cancelable, the back key does not close it; the user leaves
		// through the buttons or the close control.
		setCancelable(false);
		super.show();
	}

	private View createContentView() {

		// Read again on each build, so a change to UiResources.landscape between shows switches
		// the layout.
		landscape = UiResources.landscape;
		if (landscape) {
			return createLandscapeContent();
		} else {
			return createPortraitContent();
		}
	}

	/**
	 * Stacks the title bar, product list, button pair, optional notice and footer vertically, then
	 * wraps them in a scroll view so tall content can scroll.
	 */
	private View createPortraitContent() {
		contentLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(mParams);

		View titleBar = createTitleBar(AppContext.getContext(), closeIcon, cancelListener);
		contentLayout.addView(titleBar);

		infoView = createInfoList();

		contentLayout.addView(infoView);

		View linearLayout = createDualButtons(cancelButton, confirmButton, confirmListener, cancelListener,
				cancelText, confirmText);

		contentLayout.addView(linearLayout);

		String infoTitle = orderInfo.getInfoText();
		// The notice block is added only for non-blank text; null, empty or whitespace-only text
		// adds nothing.
		if (infoTitle != null && infoTitle.trim().length() != 0) {
			contentLayout.addView(createInfoBlock(infoTitle, orderInfo.getLink()));
		}

		// Portrait passes 0.3 to createFooter, where landscape passes 0.0.
		View detailLayout = createFooter(AppContext.getContext(), 0.3f);

		contentLayout.addView(detailLayout);

		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView = new ScrollView(AppContext.getContext());
		scrollView.setLayoutParams(mParams);
		// fillViewport stretches content shorter than the scroll view to its full height.
		scrollView.setFillViewport(true);
		scrollView.setBackgroundDrawable(backgroundDrawable);
		scrollView.addView(contentLayout);
		return scrollView;
	}

	/**
	 * Same stacking as the portrait layout, except that it uses createLandscapeInfoList and passes
	 * 0.0 to the footer.
	 */
	public View createLandscapeContent() {
		contentLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(mParams);

		View titleBar = createTitleBar(AppContext.getContext(), closeIcon, cancelListener);
		contentLayout.addView(titleBar);

		infoView = createLandscapeInfoList();

		contentLayout.addView(infoView);

		View linearLayout = createDualButtons(cancelButton, confirmButton, confirmListener, cancelListener,
				cancelText, confirmText);

		contentLayout.addView(linearLayout);

		String infoTitle = orderInfo.getInfoText();
		if (infoTitle != null && infoTitle.trim().length() != 0) {
			contentLayout.addView(createInfoBlock(infoTitle, orderInfo.getLink()));
		}

		View detailLayout = createFooter(AppContext.getContext(), 0.0f);

		contentLayout.addView(detailLayout);
		scrollView = new ScrollView(AppContext.getContext());

		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(mParams);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundDrawable(backgroundDrawable);
		scrollView.addView(contentLayout);
		return scrollView;
	}

	/**
	 * Builds one row per item in key-list order, with a line after each row and the orange line
	 * after the last. Three items give row, line, row, line, row, orange line; one item gives a
	 * single row and the orange line; none gives an empty layout. The key list must hold at least
	 * as many keys as the map has items, and each key must name an item in the map.
	 */
	private View createInfoList() {
		LinearLayout infoLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// UiResources.topMargin spaces the list below the title bar; the 5 pixel margins and
		// padding inset it from the edges.
		mParams.topMargin = UiResources.topMargin;
		mParams.leftMargin = 5;
		mParams.rightMargin = 5;
		infoLayout.setLayoutParams(mParams);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setPadding(5, 0, 5, 0);
		Bitmap bitmap = null;
		Bitmap orangeBitmap = null;
		bitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/infoline.png");
		orangeBitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/infoorangeline.png");

		InfoList list = orderInfo.getInfoList();
		HashMap<String, ProductItem> map = list.getItems();
		ArrayList<String> keys = orderInfo.getInfoList().getKeys();
		int number = map.size();
		// The previous show left the orange drawable cached.
		lineDrawable = null;
		for (int i = 0; i < number; i++) {
			infoLayout.addView(createProductRow(map.get(keys.get(i))));
			// The first line in this loop caches its drawable in lineDrawable, and every later
			// plain line reuses it.
			if (i < number - 1) {
				infoLayout.addView(createLine(bitmap));
			} else if (i == number - 1) {
				// add the orange line
				if (lineDrawable != null) {
					// Cleared so that createLine builds a new drawable from the orange bitmap
					// instead of reusing the plain line's cached one.
					lineDrawable = null;
				}

				infoLayout.addView(createLine(orangeBitmap));
			}
		}
		return infoLayout;
	}

	/**
	 * The drawable is cached in lineDrawable on the first call and reused until an info list clears
	 * it, whatever bitmap is passed. A null bitmap gives an image with no background.
	 */
	private ImageView createLine(Bitmap bitmap) {
		ImageView image = new ImageView(AppContext.getContext());
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (bitmap != null) {
			if (lineDrawable == null) {
				lineDrawable = new BitmapDrawable(bitmap);
			}
			image.setBackgroundDrawable(lineDrawable);
		}
		return image;
	}

	/**
	 * Lays out a fixed label followed by the value, and takes the colour of each from the item.
	 */
	private View createProductRow(ProductItem item) {
		LinearLayout row = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(10, 5, 10, 5);
		row.setLayoutParams(mParams);
		TextView mText = new TextView(AppContext.getContext());
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.rightMargin = 3;
		mText.setLayoutParams(mParams);
		mText.setText(item.label);
		mText.setTextColor(item.labelColor);
		mText.setTextSize(UiResources.textSize);
		row.addView(mText);

		ProductItemView mMarqueeTextView = new ProductItemView(AppContext.getContext());
		mMarqueeTextView.setTextSize(UiResources.textSize);
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mMarqueeTextView.setLayoutParams(mParams);
		mMarqueeTextView.setText(item.mValue);

		// A single line with MARQUEE ellipsizing makes long values scroll sideways instead of
		// wrapping; a repeat limit of -1 repeats the scroll without end.
		mMarqueeTextView.setSingleLine();
		mMarqueeTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mMarqueeTextView.setMarqueeRepeatLimit(-1);
		mMarqueeTextView.setTextColor(item.valueColor);
		row.addView(mMarqueeTextView);

		return row;
	}

	/**
	 * Builds the same rows and lines as createInfoList and loads the same vertical line images.
	 */
	private View createLandscapeInfoList() {
		LinearLayout infoLayout = new LinearLayout(AppContext.getContext());

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.topMargin = UiResources.topMargin;
		mParams.leftMargin = 5;
		mParams.rightMargin = 5;
		infoLayout.setLayoutParams(mParams);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setPadding(5, 0, 5, 0);
		Bitmap bitmap = null;
		Bitmap orangeBitmap = null;

		bitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/infoline.png");
		orangeBitmap = UiResources.loadBitmap(AppContext.getContext(), "dmiap/smsimage/vertical/infoorangeline.png");

		InfoList list = orderInfo.getInfoList();
		HashMap<String, ProductItem> map = list.getItems();
		ArrayList<String> keys = orderInfo.getInfoList().getKeys();
		int number = map.size();
		// The previous show left the orange drawable cached.
		lineDrawable = null;
		for (int i = 0; i < number; i++) {
			infoLayout.addView(createProductRow(map.get(keys.get(i))));
			if (i < number - 1) {
				infoLayout.addView(createLine(bitmap));
			} else if (i == number - 1) {
				// add the orange line

				if (lineDrawable != null) {
					// Same reset as in createInfoList, so the last line uses the orange bitmap.
					lineDrawable = null;
				}

				infoLayout.addView(createLine(orangeBitmap));
			}
		}
		return infoLayout;
	}

	/**
	 * Wraps the notice text in a padded box with a white RoundedBackground, inset 10 pixels on
	 * every side.
	 */
	private View createInfoBlock(String feedback, String url) {
		LinearLayout infoLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		mParams.leftMargin = 10;
		mParams.rightMargin = 10;
		mParams.topMargin = 10;
		mParams.bottomMargin = 10;
		infoLayout.setLayoutParams(mParams);
		infoLayout.setBackgroundDrawable(RoundedBackground.create(Color.WHITE, 10, 10));
		infoLayout.setPadding(6, 6, 6, 6);
		TextView infoText = new TextView(AppContext.getContext());
		// A non-blank url turns the whole text into one link built from orderInfo.getLink(), and
		// LinkMovementMethod makes the link respond to taps. Otherwise the text is shown plain.
		if (url != null && url.trim().length() != 0) {
			infoText.setText(Html.fromHtml("<a href=\"" + orderInfo.getLink() + "\">" + feedback + "</a> "));
			infoText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			infoText.setText(feedback);
		}
		// Adds 1 pixel to each line's height, then scales the result by 1.3.
		infoText.setLineSpacing(1f, 1.3f);

		infoText.setTextSize(UiResources.textSize);
		infoText.setTextColor(-8289919);
		infoLayout.addView(infoText);

		return infoLayout;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

/*
 * Builds the views of the phone-bill payment dialog: a title bar with a back icon, a single
 * confirm button, a row of back and enter buttons, and footer labels. Both constructors run
 * loadImages, so the drawables exist before any builder uses them. An image that fails to load
 * leaves its drawable null, and the matching view gets no background. The builders return views
 * and leave it to the caller to place them; click handling comes from the listeners passed in.
 * Touch listeners give the pressed look by swapping each button between its normal and pressed
 * drawable.
 */
package sms.purchasesdk.cartoon.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import sms.purchasesdk.cartoon.util.AppContext;

public class SmsPaymentDialog extends Dialog {

	/**
	 * Used to load the nine-patch button images. The title and back images are loaded through
	 * AppContext.getContext() instead.
	 */
	private Context mContext;

	protected Drawable confirmDrawable;
	protected Drawable confirmPressDrawable;
	/**
	 * the enter btn
	 */
	protected Drawable enterDrawable;
	protected Drawable enterPressDrawable;
	/**
	 * the back btn
	 */
	protected Drawable backDrawable;
	protected Drawable backPressDrawable;

	/**
	 * A plain bitmap, not a nine-patch; createTitleBar shows it as the back icon.
	 */
	private Bitmap backPressBitmap;

	private Drawable titleBackground;

	private Bitmap topBackBitmap;

	public SmsPaymentDialog(Context context) {

		super(context);
		mContext = context;
		loadImages();
	}

	public SmsPaymentDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		loadImages();
	}

	/**
	 * Create Button
	 * 
	 * @return View
	 */
	public View createButton(Button payBtn, View.OnClickListener listener,
			String str) {
		Context context = AppContext.getContext();
		final LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		// Margins are raw pixels: 10 on the left and right, with the top margin taken from
		// UiResources.
		layoutParams.topMargin = UiResources.dialogTopMargin;

		layout.setOrientation(LinearLayout.VERTICAL);

		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		layout.setLayoutParams(layoutParams);

		payBtn.setGravity(Gravity.CENTER);

		// Shows the pressed drawable on ACTION_DOWN and the normal one on every other action,
		// including MOVE. Returning false lets the click listener still fire.
		payBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View in, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					in.setBackgroundDrawable(confirmPressDrawable);
				} else {
					in.setBackgroundDrawable(confirmDrawable);
				}
				return false;

			}

		});

		// Button size follows screenScale. Below 1 the height is 40 px, exactly 1 wraps the
		// content, and above 1 the height is 80 px. With useScaledWidth the width is 60 percent of
		// the screen (a 720 px screen gives 432); otherwise the button fills the row.
		LinearLayout.LayoutParams btnLayoutParam = null;
		if (AppContext.screenScale < 1) {
			if (UiResources.useScaledWidth) {

				btnLayoutParam = new LinearLayout.LayoutParams(
						(int) (AppContext.screenWidth * 0.6), 40);
			} else {
				btnLayoutParam = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 40);
			}
		}
		if (AppContext.screenScale == 1) {
			if (UiResources.useScaledWidth) {

				btnLayoutParam = new LinearLayout.LayoutParams(
						(int) (AppContext.screenWidth * 0.6),
						LayoutParams.WRAP_CONTENT);
			} else {
				btnLayoutParam = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
		}
		if (AppContext.screenScale > 1) {
			if (UiResources.useScaledWidth) {

				btnLayoutParam = new LinearLayout.LayoutParams(
						(int) (AppContext.screenWidth * 0.6), 80);
			} else {
				btnLayoutParam = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 80);
			}
		}

		btnLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;

		payBtn.setGravity(Gravity.CENTER);
		// Padding is uneven, in pixels: 8 on top and 12 at the bottom.
		payBtn.setPadding(0, 8, 0, 12);
		payBtn.setText(str);
		// The size is in dip, so the text keeps its physical size across densities, unlike the
		// pixel heights above.
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				UiResources.buttonTextSize);
		payBtn.setTextColor(Color.WHITE);
		payBtn.setLayoutParams(btnLayoutParam);
		payBtn.setBackgroundDrawable(confirmDrawable);
		payBtn.setOnClickListener(listener);
		layout.addView(payBtn);
		return layout;
	}

	
	/**
	 * Each drawable is loaded only while it is still null, so later calls reuse the earlier
	 * images.
	 */
	private void loadImages() {
		if (confirmDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/button1_Confirm.9.png");

			if (bitmap != null) {
				// getNinePatchChunk returns the stretch data stored in a .9.png. The empty Rect
				// gives the drawable no padding of its own, so the buttons' setPadding values
				// apply.
				byte[] chunk = bitmap.getNinePatchChunk();

				confirmDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				// Clearing the local variable does not release the bitmap, because the drawable
				// still holds it.
				bitmap = null;
			}
		}

		if (confirmPressDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/button1_Confirm_Press.9.png");

			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();

				confirmPressDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				bitmap = null;
			}
		}

		if (titleBackground == null) {
			// Loaded with AppContext's context rather than mContext.
			Bitmap bk = UiResources.loadBitmap(AppContext.getContext(),
					"dmiap/smsimage/vertical/title2_bg.png");
			if (bk != null) {
				titleBackground = new BitmapDrawable(bk);
			}
			bk = null;
		}

		if (backPressBitmap == null) {
			backPressBitmap = UiResources.loadBitmap(AppContext.getContext(),
					"dmiap/smsimage/vertical/button_back_Press.png");
		}

		if (topBackBitmap == null) {
			topBackBitmap = UiResources.loadBitmap(AppContext.getContext(),
					"dmiap/smsimage/vertical/top_button_back.png");
		}

		if (enterDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/btn_enter2.9.png");

			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();

				enterDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				bitmap = null;
			}
		}

		if (enterPressDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/btn_enter2_press.9.png");

			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();

				enterPressDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				bitmap = null;
			}
		}

		if (backPressDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/btn_back2_press.9.png");

			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();

				backPressDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				bitmap = null;
			}
		}

		if (backDrawable == null) {
			Bitmap bitmap = UiResources.loadBitmap(mContext,
					"dmiap/smsimage/vertical/btn_back2.9.png");

			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();

				backDrawable = new NinePatchDrawable(bitmap, chunk,
						new Rect(), null);
				bitmap = null;
			}
		}

	}

	/**
	 * Builds a title bar with a clickable back icon at the left and the title text centered.
	 */
	public View createTitleBar(Context context, ImageView backBtn,
			View.OnClickListener listener) {
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams layoutParams = null;

		// Below scale 1 the bar is a fixed 30 px tall. Otherwise it wraps its content plus the
		// UiResources padding.
		if (AppContext.screenScale < 1) {

			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 30);
		} else {
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		layout.setPadding(0, UiResources.titlePaddingTop, 0,
				UiResources.titlePaddingBottom);

		layout.setLayoutParams(layoutParams);

		layout.setBackgroundDrawable(titleBackground);

		ImageView leftView = new ImageView(context);
		LayoutParams leftViewLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		leftViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		leftView.setScaleType(ScaleType.CENTER_INSIDE);
		leftView.setBackgroundColor(Color.TRANSPARENT);
		// The icon shows the back-press bitmap. The click listener is attached to this ImageView.
		leftView.setImageBitmap(backPressBitmap);
		leftView.setPadding(5, 0, 0, 0);
		leftView.setOnClickListener(listener);
		layout.addView(leftView, leftViewLayout);

		LayoutParams payLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		payLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(createTitleText(), payLayout);
		// The weight only matters inside a LinearLayout. Inside this RelativeLayout the view is 0
		// by 0.
		TextView spaceHolder = new TextView(context);
		spaceHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
		spaceHolder.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(spaceHolder);
		return layout;
	}

	private View createTitleText() {
		Context context = AppContext.getContext();
		LinearLayout parent = new LinearLayout(context);
		parent.setOrientation(LinearLayout.HORIZONTAL);

		TextView view = new TextView(context);

		LinearLayout.LayoutParams params = null;
		params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);

		// In test mode the title carries a self-test note, so test purchases look different on
		// screen.
		if (AppContext.isTestMode()) {
			view.setText("手机话费支付(自测试)");
		} else {
			view.setText("手机话费支付");
		}
		view.setTextColor(Color.BLACK);
		view.setSingleLine(true);
		// setTextSize with a single argument uses sp units.
		view.setTextSize(UiResources.titleTextSize);
		parent.addView(view);
		return parent;
	}

	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Builds one row holding a back button and an enter button, both reused across calls.
	 */
	public View createDualButtons(Button backBtn, Button enterBtn,
			View.OnClickListener backListener,
			View.OnClickListener enterListener, String enterStr,
			String backStr) {

		LinearLayout parent = new LinearLayout(AppContext.getContext());

		// The row is 95 percent of the screen width. Its height comes from
		// UiResources.dualButtonHeight, while the buttons inside are a fixed 80 px.
		final int layoutWidth = (int) (AppContext.screenWidth * 0.95);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				layoutWidth, UiResources.dualButtonHeight);
		rowParams.gravity = Gravity.CENTER_HORIZONTAL;
		rowParams.topMargin = UiResources.dualButtonTopMargin;
		parent.setOrientation(LinearLayout.HORIZONTAL);
		parent.setLayoutParams(rowParams);
		// A dialog shown again passes the same buttons: free them from the previous row first.
		if (backBtn.getParent() != null) {
			((ViewGroup) backBtn.getParent()).removeAllViews();
		}

		// Only backBtn's old parent is checked above. enterBtn is freed only if it shared that
		// row, because removeAllViews empties the whole row.
		backBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View in, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					in.setBackgroundDrawable(backPressDrawable);
				} else {
					in.setBackgroundDrawable(backDrawable);
				}
				return false;

			}

		});

		// Same press swap as the back button, using the enter drawables; returning false keeps
		// clicks working.
		enterBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View in, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					in.setBackgroundDrawable(enterPressDrawable);
				} else {
					in.setBackgroundDrawable(enterDrawable);
				}
				return false;

			}

		});

		int buttonWidth = 0;
		LinearLayout.LayoutParams backParams = null;
		LinearLayout.LayoutParams enterParams = null;
		// Each button is 45 percent and the gap 10 percent of the row. With a 720 px screen the
		// row is 684, each button 307 and the gap 68, for 682 after truncation, so both fit.
		buttonWidth = (int) (layoutWidth * 0.45);
		// The height is a fixed 80 px at every screenScale, unlike createButton.
		backParams = new LinearLayout.LayoutParams(buttonWidth, 80);
		backBtn.setPadding(0, 8, 0, 12);
		backBtn.setText(backStr);
		backBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				UiResources.buttonTextSize);
		backBtn.setTextColor(Color.WHITE);
		backBtn.setLayoutParams(backParams);
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setBackgroundDrawable(backDrawable);
		backBtn.setOnClickListener(backListener);
		parent.addView(backBtn);

		enterParams = new LinearLayout.LayoutParams(buttonWidth, 80);
		enterBtn.setGravity(Gravity.CENTER);
		// The gap is the enter button's left margin, so the back button sits flush at the row's
		// left edge.
		enterParams.leftMargin = (int) (layoutWidth * 0.10);
		enterBtn.setPadding(0, 8, 0, 12);
		enterBtn.setText(enterStr);
		enterBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				UiResources.buttonTextSize);
		enterBtn.setTextColor(Color.WHITE);
		enterBtn.setLayoutParams(enterParams);
		enterBtn.setBackgroundDrawable(enterDrawable);
		enterBtn.setOnClickListener(enterListener);
		parent.addView(enterBtn);

		return parent;

	}

	/**
	 * percent is a fraction of the screen height used as top padding, which pushes the labels
	 * down. A 1280 px screen with 0.1 gives 128 px.
	 */
	public View createFooter(Context context, float percent) {

		LinearLayout parent = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);

		int height = (int) (AppContext.screenHeight * percent);

		parent.setPadding(0, height, 0, 0);

		// Two fixed notice lines, each centered on its own row by createLabel.
		parent.addView(createLabel(context, "净网 2014 • 拒绝淫秽色情"));
		parent.addView(createLabel(context, "举报邮箱:report@mail.example"));

		return parent;
	}

	/**
	 * Wraps one single-line black text in a horizontal LinearLayout, centered inside a
	 * RelativeLayout, using the title text size.
	 */
	public View createLabel(Context context, String text) {
		RelativeLayout layout = new RelativeLayout(context);
		LayoutParams layoutParams = null;

		LinearLayout subLayout = new LinearLayout(context);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView view = new TextView(context);

		LinearLayout.LayoutParams params = null;

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);

		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);

		view.setText(text);
		view.setTextColor(Color.BLACK);
		view.setSingleLine(true);
		view.setTextSize(UiResources.titleTextSize);
		subLayout.addView(view);

		LayoutParams subLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		layout.addView(subLayout, subLayoutParams);
		return layout;

	}
}

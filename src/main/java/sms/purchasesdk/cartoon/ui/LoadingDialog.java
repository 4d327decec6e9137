/*
 * A full-screen, non-cancelable dialog whose only content is a centered progress spinner. The
 * window is set to 0.8 alpha at construction, and the content is built anew on each show.
 */
package sms.purchasesdk.cartoon.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import sms.purchasesdk.cartoon.util.AppContext;

public class LoadingDialog extends Dialog {

	private LinearLayout contentLayout;
	private ProgressView progressView;

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme);

		// The context must be an Activity, or this cast throws ClassCastException.
		setOwnerActivity((Activity) context);
		// requestFeature must come before any content is set. Content is only added in show(), so
		// this order holds.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
	}

	private View createContentView() {
		contentLayout = new LinearLayout(AppContext.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(layoutParams);

		progressView = new ProgressView();
		contentLayout.addView(progressView.getProgressLayout());
		return contentLayout;
	}

	public void show() {
		// Each show creates a new layout and ProgressView, replacing the previous content.
		this.setContentView(createContentView());
		setCancelable(false);
		super.show();
	}

	public void dismiss() {
		// Dismissal is ignored unless the owner activity is the context AppContext currently
		// holds. A dialog owned by another activity therefore stays open.
		if (getOwnerActivity() != AppContext.getContext()) {
			return;
		}
		super.dismiss();
	}

	private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
}

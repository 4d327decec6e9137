/*
 * Builds, once at construction, a layout that fills its parent and holds a ProgressBar centered in
 * it. getProgressLayout returns that same view every time, so it can belong to only one parent at
 * once.
 */
package sms.purchasesdk.cartoon.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import sms.purchasesdk.cartoon.util.AppContext;

public class ProgressView {

	private View progressLayout;

	public ProgressView() {
		progressLayout = createProgressLayout();
	}

	public View getProgressLayout() {
		return progressLayout;
	}

	private View createProgressLayout() {
		RelativeLayout layout = new RelativeLayout(AppContext.getContext());

		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		layout.setLayoutParams(layoutParams);

		ProgressBar bar = new ProgressBar(AppContext.getContext());

		LayoutParams pbParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(pbParams);

		layout.addView(bar);

		return layout;
	}
}

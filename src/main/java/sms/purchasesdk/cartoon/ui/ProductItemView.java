/*
 * TextView subclass whose isFocused always answers true.
 */
package sms.purchasesdk.cartoon.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A row's value. It reports itself focused, so that its marquee runs.
 */
public class ProductItemView extends TextView {

	public ProductItemView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		// Returns true without asking super, so real focus changes never alter the answer.
		return true;
	}
}

/*
 * Mutable row data with public fields, set once by the constructor; the colours are Android ARGB
 * ints such as Color.BLACK.
 */
package sms.purchasesdk.cartoon.ui;

/**
 * One row of the purchase dialog: a label and its value, each with its colour.
 */
public class ProductItem {

	public String label;
	public int labelColor;
	public String mValue;
	public int valueColor;

	public ProductItem(String label, int labelColor, String value, int valueColor) {
		this.label = label;
		this.labelColor = labelColor;
		this.mValue = value;
		this.valueColor = valueColor;
	}
}

/*
 * Plain holder of what the purchase dialog reads: an InfoList of rows, an info text with an
 * optional link, an order count and a multiple-subscription flag. The row list is created once and
 * never replaced, so rows added through getInfoList accumulate on the same object.
 */
package sms.purchasesdk.cartoon.order;

import sms.purchasesdk.cartoon.ui.InfoList;

/**
 * What the purchase dialog shows of an order, and what the confirm step hands on.
 */
public class OrderInfo {

	/**
	 * Final and handed out by reference, so callers add rows to it directly.
	 */
	private final InfoList infoList = new InfoList();
	private String infoText;
	private String link;
	private int orderCount;
	private boolean multiSubs;

	public InfoList getInfoList() {
		return infoList;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String text) {
		infoText = text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String url) {
		link = url;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int count) {
		orderCount = count;
	}

	public boolean isMultiSubs() {
		return multiSubs;
	}

	public void setMultiSubs(boolean multi) {
		multiSubs = multi;
	}
}

/*
 * Pairs a key-to-item map with a list of keys in first-added order, so rows can be found by key
 * and laid out in order.
 */
package sms.purchasesdk.cartoon.ui;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The purchase dialog's rows, kept in the order they were added.
 */
public class InfoList {

	private final HashMap<String, ProductItem> items = new HashMap<String, ProductItem>();
	private final ArrayList<String> keys = new ArrayList<String>();

	public void add(String key, ProductItem item) {
		// A repeated key replaces the item but keeps its first position, because put returns the
		// old item and the key is not appended again.
		if (items.put(key, item) == null) {
			keys.add(key);
		}
	}

	public HashMap<String, ProductItem> getItems() {
		return items;
	}

	public ArrayList<String> getKeys() {
		return keys;
	}
}

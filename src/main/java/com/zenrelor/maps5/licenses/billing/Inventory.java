package com.zenrelor.maps5.licenses.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The purchases the store reported as owned, by SKU, in the order the store listed them.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * The owned purchase of this SKU, or null.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public ArrayList<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	/**
	 * The owned SKUs of one item type ("inapp" or "subs").
	 */
	public ArrayList<String> getAllOwnedSkus(String itemType) {
		ArrayList<String> result = new ArrayList<String>();
		for (Purchase purchase : purchases.values()) {
			if (purchase.getItemType().equals(itemType))
				result.add(purchase.getSku());
		}
		return result;
	}

	public ArrayList<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}

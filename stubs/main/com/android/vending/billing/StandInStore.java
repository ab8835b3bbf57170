/*
 * Stand-in for the Google Play Store's In-app Billing (version 3) service,
 * not the real thing. It runs in the app's own process and takes no payment: it supports
 * billing, owns nothing (unpaid), and answers every buy request with "item unavailable". Only a
 * test may record a purchase, through addPurchaseForTest; the app's code never calls it.
 *
 * A test registers it for the helper's bind (action
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"), e.g.
 *   shadowOf(application).setComponentNameAndServiceForBindService(
 *       new ComponentName("com.android.vending", "StandInStore"), new StandInStore());
 * With nothing registered the bind yields no store, and the helper reports billing unavailable.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StandInStore extends IInAppBillingService.Stub {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static class OwnedItem {
		String sku;
		String type;
		String orderId;
		String token;
		long purchaseTime;
	}

	private final ArrayList<OwnedItem> ownedItems = new ArrayList<OwnedItem>();
	private int purchaseCount = 0;

	/**
	 * For tests only: records that this store's user owns sku (type "inapp" or "subs"), as if it
	 * had been bought. The purchase is unsigned (empty signature).
	 */
	public synchronized void addPurchaseForTest(String sku, String type) {
		purchaseCount++;
		OwnedItem item = new OwnedItem();
		item.sku = sku;
		item.type = type;
		item.orderId = "standin.order." + purchaseCount;
		item.token = "standin.token." + purchaseCount;
		item.purchaseTime = System.currentTimeMillis();
		ownedItems.add(item);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * No payment can be made here: every item is unavailable for purchase.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		return bundle;
	}

	/**
	 * All owned items of this type in one page (no continuation token).
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		Bundle bundle = new Bundle();

		try {
			for (OwnedItem item : ownedItems) {
				if (!item.type.equals(type))
					continue;
				JSONObject json = new JSONObject();
				json.put("orderId", item.orderId);
				json.put("packageName", packageName);
				json.put("productId", item.sku);
				json.put("purchaseTime", item.purchaseTime);
				json.put("purchaseState", 0);
				json.put("developerPayload", "");
				json.put("purchaseToken", item.token);
				skus.add(item.sku);
				data.add(json.toString());
				signatures.add("");
			}
		} catch (JSONException e) {
			bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
			return bundle;
		}

		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/**
	 * Removes the owned in-app item with this token; subscriptions cannot be consumed.
	 */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < ownedItems.size(); i++) {
			OwnedItem item = ownedItems.get(i);
			if (item.type.equals("inapp") && item.token.equals(purchaseToken)) {
				ownedItems.remove(i);
				return BILLING_RESPONSE_RESULT_OK;
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}
}

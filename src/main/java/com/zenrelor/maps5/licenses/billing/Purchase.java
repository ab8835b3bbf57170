package com.zenrelor.maps5.licenses.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the item type it was queried or bought as, the purchase
 * data JSON (kept as received) with its fields parsed, and the store's signature of that JSON.
 * Nothing here checks the signature: the engine validates each transaction.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final int purchaseState;
	private final String token;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;

		JSONObject json = new JSONObject(jsonPurchaseInfo);
		orderId = json.optString("orderId");
		packageName = json.optString("packageName");
		sku = json.optString("productId");
		purchaseState = json.optInt("purchaseState");
		token = json.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(type " + itemType + "): " + originalJson;
	}
}

package com.zenrelor.maps5.licenses.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.zenrelor.maps5.logging.R66Log;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's In-app Billing service (version 3): setup (bind and check support), owned
 * purchases, the purchase flow and consumption. One operation runs at a time.
 * <p>
 * The purchase flow's result arrives in the hosting activity's onActivityResult; the app reads
 * it there itself (getResponseCodeFromIntent and the purchase data extras) and ends the
 * operation with endAsyncOperation.
 * <p>
 * No purchase is verified here: purchases are handed on with their signature, and the engine
 * validates each transaction.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mSubscriptionsSupported = false;
	private String mAsyncOperation = null;

	private ServiceConnection mServiceConn;
	private IInAppBillingService mService;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * base64PublicKey is the app's licence key for the store's signatures. It is not used here:
	 * the engine validates purchases.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * True once setup has finished, whether it succeeded or not; dispose() then releases the
	 * service binding.
	 */
	public boolean setupDone() {
		return mSetupDone;
	}

	/**
	 * Binds the store's billing service and checks that it supports in-app billing version 3.
	 * Where no store answers the bind, the listener gets BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}

				String packageName = mContext.getPackageName();
				try {
					int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						finishSetup(listener, new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
					mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
					finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}

				finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(STORE_PACKAGE);
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
		logDebug("Setup finished: " + result);
		mSetupDone = true;
		if (listener != null)
			listener.onIabSetupFinished(result);
	}

	/**
	 * Releases the service binding. The helper is not used afterwards.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Asks the store for the buy screen and starts it for a result with requestCode. When the
	 * store refuses or the screen cannot be started, the operation ends and the listener gets the
	 * failure (with no purchase). Otherwise the operation stays open until endAsyncOperation.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		startAsyncOperation("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);

		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}

		logDebug("Purchase flow failed: " + result);
		endAsyncOperation();
		if (listener != null)
			listener.onIabPurchaseFinished(result, null);
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	/**
	 * Reads the owned in-app items (and subscriptions where supported) into an Inventory and
	 * reports it to the listener on the main thread. The inventory holds purchases only: no caller
	 * reads item details, so querySkuDetails and moreSkus ask for nothing more.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, ArrayList<String> moreSkus, final QueryInventoryFinishedListener listener) {
		startAsyncOperation("refresh inventory");

		final Inventory inventory = new Inventory();
		int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
		if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
			response = queryPurchases(inventory, ITEM_TYPE_SUBS);

		final IabResult result;
		if (response == BILLING_RESPONSE_RESULT_OK)
			result = new IabResult(response, "Inventory refresh successful.");
		else
			result = new IabResult(response, "Error refreshing inventory (querying owned items).");

		endAsyncOperation();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
			}
		});
	}

	/**
	 * Adds the owned items of one type to the inventory, page by page.
	 */
	private int queryPurchases(Inventory inventory, String itemType) {
		logDebug("Querying owned items, item type: " + itemType);
		String continueToken = null;

		try {
			do {
				Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
				int response = getResponseCodeFromBundle(ownedItems);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return response;

				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || purchaseDataList == null || signatureList == null)
					return IABHELPER_BAD_RESPONSE;

				for (int i = 0; i < purchaseDataList.size(); i++) {
					Purchase purchase = new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i));
					logDebug("Owned item: " + purchase.getSku());
					inventory.addPurchase(purchase);
				}

				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null && continueToken.length() > 0);
		} catch (JSONException e) {
			return IABHELPER_BAD_RESPONSE;
		} catch (RemoteException e) {
			return IABHELPER_REMOTE_EXCEPTION;
		}

		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks the store to consume the purchase (so the item can be bought again) and reports the
	 * outcome to the listener on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startAsyncOperation("consume");
		logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());

		IabResult consumeResult;
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			if (response == BILLING_RESPONSE_RESULT_OK)
				consumeResult = new IabResult(response, "Successful consume of sku " + purchase.getSku());
			else
				consumeResult = new IabResult(response, "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			consumeResult = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}

		endAsyncOperation();
		final IabResult result = consumeResult;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * The store's response code in a purchase flow result: a missing code means OK.
	 */
	public static int getResponseCodeFromIntent(Intent intent) {
		return getResponseCode(intent.getExtras() != null ? intent.getExtras().get(RESPONSE_CODE) : null);
	}

	private static int getResponseCodeFromBundle(Bundle bundle) {
		return getResponseCode(bundle.get(RESPONSE_CODE));
	}

	private static int getResponseCode(Object code) {
		if (code == null)
			return BILLING_RESPONSE_RESULT_OK;
		else if (code instanceof Integer)
			return ((Integer) code).intValue();
		else if (code instanceof Long)
			return (int) ((Long) code).longValue();
		else
			return IABHELPER_BAD_RESPONSE;
	}

	private void startAsyncOperation(String operation) {
		if (mAsyncOperation != null)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Ends the current operation, so that the next one can start.
	 */
	public void endAsyncOperation() {
		if (mAsyncOperation != null)
			logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = null;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			R66Log.debug(IabHelper.class, "{0}", msg);
	}
}

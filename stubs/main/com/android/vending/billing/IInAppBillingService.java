/*
 * Stand-in for the Google Play Store's In-app Billing (version 3) service
 * interface, not the real thing. It declares only the calls the app's billing helper
 * (com.zenrelor.maps5.licenses.billing.IabHelper) makes. Stub.asInterface answers only an
 * in-process store (such as StandInStore); it has no proxy for a remote store, so a binder of the
 * real Play Store gives null and the helper reports billing as unavailable.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/**
	 * Returns the response code: 0 when billing of this item type ("inapp" or "subs") is
	 * supported for this API version and package.
	 */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * Returns a bundle with RESPONSE_CODE and, on 0, BUY_INTENT (a PendingIntent whose activity
	 * result carries RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE).
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/**
	 * Returns a bundle with RESPONSE_CODE and, on 0, INAPP_PURCHASE_ITEM_LIST,
	 * INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST (ArrayList&lt;String&gt; each) and
	 * INAPP_CONTINUATION_TOKEN when more items follow.
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/**
	 * Returns the response code: 0 when the purchase with this token was consumed.
	 */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The store behind an in-process binder, or null (no binder, or a binder of another
		 * process: this stand-in has no proxy).
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService)
				return (IInAppBillingService) iin;
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

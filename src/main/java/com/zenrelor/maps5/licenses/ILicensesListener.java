/*
 * Callbacks for store events, keyed by item id: catalog opening, key synchronization, download
 * start and progress, purchase and subscription steps, voucher activation, unsubscription, and a
 * request to confirm a content download.
 */
package com.zenrelor.maps5.licenses;

public interface ILicensesListener {

	void OnCatalogOpened(int keyCode, byte[] catalogId);

	void OnKeysSyncronizationCompleted(int keyCode);

	void OnItemDownloadStarted(long itemId, boolean downloadAll);

	void OnItemBuyCompleted(long itemId, int keyCode, String info);

	void OnItemReadyToBuy(long itemId);

	void OnItemDownloadProgress(long itemId, int percent);

	void OnSubscriptionReadyToBuy(long itemId);

	void OnSubscriptionBuyCompleted(long itemId, int keyCode, String info);

	void OnActivateWithVoucherCodeCompleted(int keyCode, String info);

	void OnUnsubscribeCompleted(long itemId, int keyCode, String info);

	void ConfirmDownloadingItemContent(long itemId);

}

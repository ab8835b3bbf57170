/*
 * Callback set for extras operations: progress percent, completion of download and activation with
 * an error code, and the opened catalog's id.
 */
package com.zenrelor.maps5.licenses;

public interface IExtrasOperationObserver {
	public void updateProgressDialog(int percent);
	public void onDownloadCompleted(int nError, String sMessage);
	public void onActivationCompleted(int nError, String a_sCode);
	public void onCatalogOpened(int nError, byte[] nIdType);
}

/*
 * Single callback that reports whether a wizard ended successfully.
 */
package com.zenrelor.maps5.licenses;

public interface IWizardObserver {
	public void wizardFinished(boolean isOk);
}

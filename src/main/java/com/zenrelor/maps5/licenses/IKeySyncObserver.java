/*
 * Single callback that reports the end of key synchronization with an error code and a message.
 */
package com.zenrelor.maps5.licenses;

public interface IKeySyncObserver {
	public void keySyncCompleted(int nError, String sMessage);
}

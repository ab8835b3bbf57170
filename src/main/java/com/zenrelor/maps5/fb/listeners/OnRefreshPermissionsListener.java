package com.zenrelor.maps5.fb.listeners;

/**
 * Reports the permission refresh outcome. It has no error or progress callbacks.
 */
public interface OnRefreshPermissionsListener
{
    /**
     * Called when the refresh of permissions happend successfully.
     */
    void onSuccess();

    /**
     * Called when the refresh of permissions fails.
     */
    void onFail();
}

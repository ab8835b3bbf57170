package com.zenrelor.maps5.fb.listeners;

import com.zenrelor.maps5.fb.Permission;

/**
 * Reopen outcome only. It does not extend OnErrorListener, so failures other than declined
 * permissions have no callback here.
 */
public interface OnReopenSessionListener
{
    /**
     * Called when a request to reopen the Facebook session with new permissions succeeds.
     */
    void onSuccess();

    /**
     * Called when there is permission issues, the user did not accept some of the permissions.
     * @param notAcceptedPermissionsType {@link Permission.Type} the the not accepted persmission.
     */
    void onNotAcceptingPermissions(Permission.Type notAcceptedPermissionsType);
}

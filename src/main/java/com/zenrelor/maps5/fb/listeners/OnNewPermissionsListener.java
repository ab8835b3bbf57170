package com.zenrelor.maps5.fb.listeners;

import com.zenrelor.maps5.fb.Permission;

/**
 * Working with permissions on Facebook is delicate, that is why we needed a callback
 * which makes sure that the correct action is taking place only after the user has made the choice,
 * according to the user choice we will get a callback on one the listeners bellow.
 */
public interface OnNewPermissionsListener extends OnThinkingListetener
{
    /**
     * Called when a request to reopen the Facebook session with new permissions succeeds.
     */
    void onSuccess(String permissions);

    /**
     * Called when there is permission issues, the user did not accept some of the permissions.
     * @param notAcceptedPermission {@link Permission.Type} the the not accepted persmission.
     */
    void onNotAcceptingPermissions(Permission.Type notAcceptedPermission);
}

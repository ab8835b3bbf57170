package com.zenrelor.maps5.fb.listeners;

import com.zenrelor.maps5.fb.Permission;

/**
 * A listener for handling the outcome of authorization attempts.
 */

public interface OnLoginListener extends OnThinkingListetener
{

    /**
     * Called when a login completes successfully.
     */
    public void onLogin();

    /**
     * Called when there is permission issues, the user did not accept some of the permissions.
     * @param notAcceptedPermission {@link Permission.Type} the the not accepted persmission.
     */
     void onNotAcceptingPermissions(Permission.Type notAcceptedPermission);

}

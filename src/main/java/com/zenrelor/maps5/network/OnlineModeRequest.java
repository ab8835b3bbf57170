/*
 * Yes/no confirmation for an online-mode action that can answer itself. When the base class would
 * show the dialog and the action is EOnlineModeUpdateOldData without a Wi-Fi connection, it sends
 * a negative response and suppresses the dialog.
 */
package com.zenrelor.maps5.network;

import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.YesNoCommonUIDialogRequest;
import com.zenrelor.maps5.util.CommonUIConstants;

public final class OnlineModeRequest extends YesNoCommonUIDialogRequest {

    private final OnlineModeHandler.TOnlineModeAction onlineModeAction;

    public OnlineModeRequest(int listenerID, OnlineModeHandler.TOnlineModeAction onlineModeAction, String message) {
        super(listenerID, 141, message);
        this.onlineModeAction = onlineModeAction;
    }

    @Override
    public final boolean preExecute(R66Activity activity) {
        boolean hasShownDialog = super.preExecute(activity);
        // Other actions, and updates over Wi-Fi, keep the dialog shown.
        if (hasShownDialog) {

            // Auto-response
            switch (onlineModeAction) {
            case EOnlineModeUpdateOldData:
                // auto respond in case we do not have WiFi connection
                if (!NetworkingManager.getInstance().isUsingWiFiConnection()) {
                    sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
                    hasShownDialog = false;
                }
                break;
            }
        }
        return hasShownDialog;
    }
}

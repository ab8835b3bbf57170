/*
 * Asks the user to turn on networking at startup and answers the request once the outcome is
 * known. preExecute answers positive at once when connected, negative if the dialog was already
 * shown, and otherwise lets the dialog appear. The Settings button opens the system wireless
 * settings and registers a lifecycle observer. When the app regains focus, that observer answers
 * positive if a connection now exists or shows the dialog again. Cancel answers negative, and each
 * dismissal removes the dialog from the activity.
 */
package com.zenrelor.maps5.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.ILifeCycleObserver;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.CommonUIDialogRequest;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.CommonUIConstants;

public final class StartupNetworkConnectionRequest extends CommonUIDialogRequest {

    private static final int NETWORK_CONNECTION_WAIT_TIMOUT = 5000;

    /**
     * Button, dismissal and lifecycle callbacks live in one object, so the registration made in
     * onClick is undone with the same instance in activityOn.
     */
    private static final class RequestHandler implements DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, ILifeCycleObserver {

        static final int REQUEST_DIALOG_ID = 115;

        private final StartupNetworkConnectionRequest request;

        public RequestHandler(StartupNetworkConnectionRequest request) {
            this.request = request;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // get wireless settings
                Intent wirelessSystemSettingsIntent = NetworkingManager.getSystemWirelessSettingsIntent();
                // SETTINGS screen is now on foreground
                // -> register Life Cycle Listener
                R66Application app = R66Application.getInstance();
                // Registered before the settings screen starts, so the return to the app is
                // observed.
                app.addLifeCycleObserver(this);
                // DISMISS the dialog
                dialog.dismiss();
                // open wireless settings
                request.getActivity().startActivity(wirelessSystemSettingsIntent);
                break;
            case Dialog.BUTTON_NEGATIVE:
                // -> send cancel response
                request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
                // dismiss the dialog
                dialog.dismiss();
                break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Removing the managed dialog by its ID makes the activity build a new one next time
            // instead of reusing the old instance.
            request.getActivity().removeDialog(REQUEST_DIALOG_ID);
        }

        @Override
        public void activityOn(boolean focus) {
            // Losing focus, as when the settings screen comes to the front, is ignored; only the
            // return with focus acts.
            if (focus) {
                // we are back
                // -> unregister us
                R66Application app = R66Application.getInstance();
                app.removeLifeCycleObserver(this);

                // Re-showing goes through getDialog directly rather than preExecute, so the user
                // may visit Settings any number of times until connected or cancelled.
                if (request.networkingManager.isConnected()) {
                    // connected now -> send positive response
                    request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
                } else {
                    // We have no connection:
                    // -> re-show the dialog
                    request.getDialog(request.getActivity()).show();
                }
            }
        }
    }

    private final RequestHandler requestHandler;

    private final NetworkingManager networkingManager;

    /**
     * Set when the dialog is first built; a later preExecute on this same object then answers
     * negative instead of showing it again.
     */
    private boolean hasShownDialog;

    public StartupNetworkConnectionRequest(int listenerID, CommonUIDialogRequest.IUiRequestListener uiRequestListener) {
        super(listenerID, RequestHandler.REQUEST_DIALOG_ID, uiRequestListener);
        this.requestHandler = new RequestHandler(this);
        this.networkingManager = NetworkingManager.getInstance();
        this.hasShownDialog = false;
    }

    @Override
    public final boolean preExecute(R66Activity activity) {
        boolean result;
        if (this.networkingManager.isConnected()) {

            // just send successful response - no user interaction required
            sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
            result = false;

        } else if (hasShownDialog) {

            // just send negative response on second execution - there is no
            // user interaction, so no real confirmation is possible!
            sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
            result = false;

        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final void sendUIResponse(CommonUIConstants.TConfirmationType response) {
        R66Log.info(getClass(), "StartupNetworkConnectionRequest::sendUIResponse( " + response.name() + " )", new Object[0]);

        // The engine-initialized flag is passed to the base class with each response.
        boolean isInitialized = R66Application.getInstance().getEngineManager().isEngineInitialized();
        super.sendUIResponse(response, isInitialized);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        requestHandler.onDismiss(dialog);
    }

    @Override
    protected Dialog getDialog(Activity activity) {
        // Only REQUEST_DIALOG_ID builds a dialog; any other ID returns null. The dialog cannot be
        // cancelled with Back, so the user must pick a button.
        Dialog dialog = null;
        switch (getDialogID()) {
        case RequestHandler.REQUEST_DIALOG_ID:
            hasShownDialog = true;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.eStrErrMsgKResourceMissingTitle);
            dialogBuilder.setMessage(R.string.eStrErrMsgKResourceMissing);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            dialogBuilder.setPositiveButton(R.string.eStrSettings, this.requestHandler);
            dialogBuilder.setNegativeButton(R.string.eStrCancel, this.requestHandler);
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.create();
            dialog.setOnDismissListener(this.requestHandler);
            break;
        }
        return dialog;
    }

    /**
     * Resubmits this same object to the common UI request handler on the UI thread, at once for
     * delay 0 or after delay milliseconds. Because hasShownDialog persists, a resubmission after
     * the dialog was shown answers negative unless a connection exists by then.
     */
    private final void repostRequest(int delay) {
        Runnable repostRequest = new Runnable() {
            @Override
            public void run() {
                R66Application app = R66Application.getInstance();
                app.getCommonUiRequestHandler().handleCommonUIRequest(StartupNetworkConnectionRequest.this);
            }
        };

        if (delay != 0) {
            R66Application.getInstance().getUIHandler().postDelayed(repostRequest, delay);
        } else {
            R66Application.getInstance().getUIHandler().post(repostRequest);
        }
    }
}

package com.zenrelor.maps5.downloadmaps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.DownloadedState;
import com.zenrelor.maps5.util.icons.states.DownloadingState;
import com.zenrelor.maps5.util.icons.states.IStateVisitor;
import com.zenrelor.maps5.util.icons.states.IncompleteState;
import com.zenrelor.maps5.util.icons.states.PausedState;
import com.zenrelor.maps5.util.icons.states.UnavailableState;
import com.zenrelor.maps5.util.icons.states.UpdatableState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity, which displays expandable list with available/downloaded maps. User
 * can also download/update/delete maps, add them to the queue and monitor
 * downloads progress.
 *
 */
public class MapsExpandableActivity extends R66Activity implements DialogInterface.OnClickListener {

    /**
     * Instance.
     */
    private static MapsExpandableActivity instance = null;

    /**
     * Key: progress.
     */
    protected static final String KEY_PROG = "progress";

    /**
     * Dialog id: Confirm deleting map dialog.
     */
    private final static int DLG_CONFIRM_DELETE = 1;

    /**
     * Dialog id: Cancel/Pause download dialog.
     */
    private final static int DLG_CANCEL_PAUSE_DOWNLOAD = 2;

    /**
     * Dialog id: Download disclaimer dialog.
     */
    private final static int DLG_DOWNLOAD_DISC = 3;

    /**
     * Dialog id: Info about wrong configuration - error.
     */
    private final static int DLG_ERROR = 4;

    /**
     * Dialog id: Any catalogs aren't available.
     */
    private final static int DLG_ERROR_FINISH = 5;

    /**
     * Dialog id: Only WiFi allowed.
     */
    private final static int DLG_ONLY_WIFI = 6;

    /**
     * Id: none opened.
     */
    private int currentDialog = -1;

    /**
     * Dialog id: Update/delete map dialog.
     */
    private final static int DLG_UPDATE = 0;

    /**
     * Adapter needed by expandable list view to present data.
     */
    private MapsExpandableAdapter adapter;

    /**
     * Expandable list view.
     */
    private ExpandableListView mapsListView;

    /**
     * Asynchronous runner.
     */
    private static AsynchronousRunner asyncRunner;

    /**
     * Mssage: dismiss loading dialog.
     */
    static final int MSG_DISMISS_LOADING_DLG = 0x101;

    /**
     * Message: refresh list.
     */
    static final int MSG_REFRESH_LIST = 0x102;

    /**
     * Message: network disconnected.
     */
    private static final int MSG_NETWORK_DISCONNECTED = 0x104;

    /**
     * Message: add content into adapter.
     */
    static final int MSG_CONTENT_SETUP = 0x106;

    /**
     * Message: expand group.
     */
    static final int MSG_EXPAND_GROUP = 0x107;

    /**
     * Message: collapse group.
     */
    static final int MSG_COLLAPSE_GROUP = 0x108;

    /**
     * Message: show loading dialog.
     */
    static final int MSG_SHOW_LOADING_DIALOG = 0x109;

    /**
     * Message: dismiss cancel/pause download dialog.
     */
    static final int MSG_DISMISS_CANCEL_PAUSE_DOWNLOAD_DLG = 0x10A;

    /**
     * Internal handler.
     */
    static MapsHandler h = new MapsHandler();

    /**
     * Current group.
     */
    private static int currentGroup = -1;

    /**
     * Current child.
     */
    private static int currentChild = -1;

    /**
     * Current orientation.
     */
    private static int orientation = -1;

    /**
     * If the orientation has changed.
     */
    private static boolean hasOrientationChanged;

    /**
     * List of indices of currently expanded groups.
     */
    private List<Integer> expandedGroupIndices = new ArrayList<Integer>();

    /**
     * Gets the current activity instance.
     * 
     * @return the current instance or null
     */
    public static MapsExpandableActivity getActivity() {
        // Null before the first onCreate and after onDestroy, so callers on other threads must
        // expect null.
        return instance;
    }

    /**
     * Gets the asynchronous runner.
     * 
     * @return the asynchronous runner
     */
    public static AsynchronousRunner getAsyncRunner() {
        return asyncRunner;
    }

    /**
     * @param id
     *            message id
     */
    public void treatMessage(int id) {
        // Posts to the static handler, so the message is handled on the thread that created the
        // handler, not the caller's.
        h.sendEmptyMessage(id);
    };

    /**
     * @param messageId
     *            a message string ID
     * @param duration
     *            toast length
     */
    public void showToast(int messageId, int duration) {
        showToast(getString(messageId), duration);
    };

    /**
     * @param message
     *            a locale specific message text
     * @param duration
     *            toast length
     */
    public void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    /**
     * Shows error in a form of dialog.
     * 
     * @param closeAct
     *            if an activity must be closed after dialog closure
     * @param errorCode
     *            error code of an error to be displayed
     * @param cacheMsg
     *            cached error message to be displayed if the errorCode cannot
     *            be translated into R.string resource value
     * @param strId
     *            locale specific error message to be displayed
     */
    public void showError(boolean closeAct, int errorCode, String cacheMsg, int strId) {
        // Closing the activity hides the progress dialog and clears the model before the error is
        // shown.
        if (closeAct) {
            setDlgProgressVisibility(false);
            manager.clearModel();
        }
        AppUtils.showError(this, errorCode, closeAct);
    }

    /**
     * Shows error either as a dialog or toast.
     * 
     * @param closeAct
     *            if an activity must be closed after dialog closure
     * @param errorCode
     *            error code of an error to be displayed
     * @param cacheMsg
     *            cached error message to be displayed if the errorCode cannot
     *            be translated into R.string resource value
     * @param strId
     *            locale specific error message to be displayed
     * @param asToast
     *            if true, only a toast message is displayed, otherwise error
     *            dialog is shown.
     */
    public void showError(boolean closeAct, int errorCode, String cacheMsg, int strId, boolean asToast) {
        // Only the toast path goes through the handler; the dialog path shows the error right away
        // on the calling thread.
        if (!asToast) {
            showError(closeAct, errorCode, cacheMsg, strId);
        } else {
            h.showError(closeAct, errorCode, cacheMsg, strId, asToast);
        }
    }

    /**
     * Closes progress dialog.
     */
    private void closeProgressDialog() {
        setDlgProgressVisibility(false);
    }

    /**
     * Setups application content.
     */
    private void contentSetup() {
        R66Log.debug(getClass(), "Setting up maps content.");
        // Without loaded catalogs nothing is built and the list stays empty; only the log records
        // it.
        if (manager.areCatalogsLoaded()) {
            // The list view and its click listeners are set up once per activity instance.
            if (mapsListView == null) {
                R66Log.debug(getClass(), "Setting up list.");
                mapsListView = (ExpandableListView) findViewById(R.id.license_exp_list);

                mapsListView.setOnGroupClickListener(new ContinentClickListener());
                mapsListView.setOnChildClickListener(new CountryClickListener());
            }
            // The adapter is reused with the new model on later calls; setModel does not notify,
            // but setAdapter below rebinds the list.
            if (adapter == null) {
                adapter = new MapsExpandableAdapter(this, manager.getMapsModel());
            } else {
                adapter.setModel(manager.getMapsModel());
            }
            // Setting the adapter again drops the list's expansion state, so the saved groups are
            // expanded again right after.
            mapsListView.setAdapter(adapter);
            restoreExpandedGroups();
        } else {
            R66Log.error(this, "Error while initializing maps download activity!");
        }
    }

    /**
     * Creates the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized engine nothing below runs, and manager stays null.
        if (!R66Application.getInstance().isEngineInitialized()) {
            // if there was a problem with engine initialization then terminate
            // the activity.
            finish();
        } else {

            manager = DownloadMapsManager.getInstance();

            // language is static and outlives the activity, so a locale that differs from the
            // previous instance's triggers a catalog refresh.
            if (language == null) {
                language = getResources().getConfiguration().locale;
            } else if (!language.equals(getResources().getConfiguration().locale)) {
                h.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
                manager.requestCatalogRefresh();
                language = getResources().getConfiguration().locale;
            }

            // The array layout must match onRetainNonConfigurationSubClassInstance: index 0 is the
            // dialog id, index 1 is the error text.
            Object obj = getLastNonConfigurationSubClassInstance();
            if (obj != null) {
                Object[] config = (Object[]) obj;
                if (config[0] != null) {
                    currentDialog = (Integer) config[0];
                }
                if (config[1] != null) {
                    strNetworkErrMsg = (String) config[1];
                }
            }

            // Set only after the retained state is read; handler messages handled before this
            // point find no instance.
            instance = this;

            setContentView(R.layout.maps_expandable_list);
            setTitle(R.string.eStrTempDownloadMaps);
        }
    }

    /**
     * Language to define expanded list's view by maps catalogs.
     */
    private static Locale language;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a locale change reloads the catalogs; other configuration changes keep the current
        // model.
        if (!newConfig.locale.equals(language)) {
            // reset the activity title to new locale
            setTitle(R.string.eStrTempDownloadMaps);
            language = newConfig.locale;
            // load catalogs again
            h.sendEmptyMessage(MSG_SHOW_LOADING_DIALOG);
            R66Log.debug(this, "Configuration has changed, reloading model...");
            // Saved group indices refer to the old model and are discarded rather than applied to
            // the reloaded one.
            expandedGroupIndices.clear();

            asyncRunner.execute(8);
        }

    }

    /**
     * Destroys activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        instance = null;
        // orientation is static, so it compares against the value seen by the previous destroyed
        // instance.
        int newOrientation = getResources().getConfiguration().orientation;
        if (newOrientation != orientation) {
            R66Log.debug(getClass(), "Act destroyed (Orientation changed)");
            hasOrientationChanged = true;
            orientation = newOrientation;
        }
        closeProgressDialog();
        // The runner is static and can outlive this instance; onResume of the next instance calls
        // exitWhenFinished(false) to keep it.
        if (asyncRunner != null) {
            asyncRunner.exitWhenFinished(true);
        }
    }

    /**
     * Creates {@link Dialog} by given id.
     * 
     * @param id
     *            dialog id
     * @return {@link Dialog}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // currentDialog tells onClick which dialog a click came from, since every dialog shares
        // this listener.
        int oldDialogId = currentDialog;
        currentDialog = id;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // A blank title is set first; only the cancel/pause dialog replaces it.
        dialogBuilder.setTitle("");
        Dialog dialog = null;
        switch (id) {
        case DLG_UPDATE:
            dialog = dialogBuilder.setMessage(getString(R.string.eStrTempMapUpdateOrDeleteQuery))
                    .setPositiveButton(R.string.eStrUpdate, this).setNegativeButton(R.string.eStrDel, this).create();
            break;
        case DLG_CONFIRM_DELETE:
            dialog = dialogBuilder.setMessage(getString(R.string.eStrTempMapDeleteQuery)).setPositiveButton(
                    R.string.eStrYes, this).setNegativeButton(R.string.eStrNo, this).create();
            break;
        case DLG_CANCEL_PAUSE_DOWNLOAD:

            // Item order matters: onClick treats index 0 as Cancel and index 1 as Pause.
            final CharSequence[] items2 = { getString(R.string.eStrCancel), getString(R.string.eStrPause) };
            // currentGroup and currentChild must point at the clicked map before this dialog is
            // shown.
            dialog = dialogBuilder
                    .setTitle(manager.getMapsModel().countries[currentGroup][currentChild].getName()).setItems(items2,
                            this).create();
            break;

        case DLG_ERROR:
            dialog = AppUtils.createErrorDlg(this, strNetworkErrMsg, null, null);
            break;
        case DLG_ERROR_FINISH:
            // With no stored text the generic error string is used.
            if (strNetworkErrMsg == null) {
                strNetworkErrMsg = getString(R.string.eNStrError);
            }
            // Dismissing this error also finishes the activity.
            dialog = AppUtils.createErrorDlg(this, strNetworkErrMsg, null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                    MapsExpandableActivity.this.finish();
                }

            });
            break;
        case DLG_ONLY_WIFI:
            dialog = dialogBuilder.setMessage(getString(R.string.eStrOptionAvailableInWiFi)).setPositiveButton(
                R.string.eStrOk, this).create();
            break;
        default:
            // Ids handled by the superclass leave the tracked dialog unchanged.
            currentDialog = oldDialogId;
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Prepares dialog for showing action.
     * 
     * @param id
     *            dialog id
     * @param dialog
     *            dialog to prepare
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialogs are created once per id and reused, so map-specific text is refreshed here on
        // every showing.
        int oldDialogId = currentDialog;
        currentDialog = id;
        switch (id) {
        case DLG_UPDATE:
            AlertDialog updateDialog = (AlertDialog) dialog;
            String strUpMsg = getString(R.string.eStrTempMapUpdateOrDeleteQuery);
            updateDialog.setMessage(strUpMsg);
            break;
        case DLG_CONFIRM_DELETE:
            AlertDialog deleteDialog = (AlertDialog) dialog;
            StoreMap map = manager.getMapsModel().countries[currentGroup][currentChild];
            StringBuilder sbMessage = new StringBuilder();
            // For a map named "Austria" with local version "3" the message starts "Austria ( v3 ).
            // " followed by the delete question.
            sbMessage.append(map.getName()).append(" ( v").append(map.getLocalVersionString()).append(" ). ").append(
                    getString(R.string.eStrTempMapDeleteQuery));
            deleteDialog.setMessage(sbMessage.toString());
            break;
        case DLG_CANCEL_PAUSE_DOWNLOAD:
            dialog.setTitle(manager.getMapsModel().countries[currentGroup][currentChild].getName());
            break;
        default:
            currentDialog = oldDialogId;
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Gets the current group id.
     * 
     * @return the current group position
     */
    public static int getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Handles dialog button clicks.
     * 
     * @param dialog
     *            dialog
     * @param which
     *            button id
     */
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before any operation is started.
        dialog.dismiss();
        // this code concerns download/pause dialog.
        if (currentDialog == DLG_CANCEL_PAUSE_DOWNLOAD) {
            asyncRunner.setTarget(currentGroup, currentChild);
            if (which == 0) {
                asyncRunner.execute(2);
            } else if (which == 1) {
                asyncRunner.execute(6);
            }
        }
        // general selection OK/CANCEL
        if (which == DialogInterface.BUTTON_POSITIVE) {
            switch (currentDialog) {
            case DLG_UPDATE:
                asyncRunner.execute(4);
                break;
            case DLG_DOWNLOAD_DISC:
                asyncRunner.setTarget(currentGroup, currentChild);
                asyncRunner.execute(1);
                break;
            case DLG_CONFIRM_DELETE:
                asyncRunner.setTarget(currentGroup, currentChild);
                asyncRunner.execute(3);
                break;
            default:
                R66Log.warn(getClass(), "Unknown option");
            }
        } else {
            switch (currentDialog) {
            case DLG_UPDATE:
                asyncRunner.setTarget(currentGroup, currentChild);
                asyncRunner.execute(5);
                break;
            default:
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so that contentSetup after onResume can expand the same groups again.
        saveExpandedGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A live runner is kept and the list rebuilt from the current model; otherwise a new
        // runner is started.
        if (asyncRunner != null && asyncRunner.isAlive()) {
            h.sendEmptyMessage(MSG_CONTENT_SETUP);
            asyncRunner.exitWhenFinished(false);
        } else {
            asyncRunner = new AsynchronousRunner(0);
            asyncRunner.start();
        }

    }

    /**
     * Stores the current state to be restored during screen rotation.
     * 
     * @return object holding the current state of volatile instance objects.
     */
    @Override
    protected Object onRetainNonConfigurationSubClassInstance() {
        // Element order is read back by index in onCreate.
        return new Object[] { new Integer(currentDialog), strNetworkErrMsg };
    }

    /**
     * Network error message to be displayed in error dialog.
     */
    private String strNetworkErrMsg;

    /**
     * Download manager.
     */
    private DownloadMapsManager manager;

    @Override
    public void connectionDenyed() {
        super.connectionDenyed();
        // The activity closes only if there are no catalogs to show; with loaded catalogs it stays
        // open.
        if (!manager.areCatalogsLoaded()) {
            finish();
        }
    }

    /**
     * Remembers the indices of the currently expanded groups.
     */
    private void saveExpandedGroups() {
        // Without an adapter the previously saved indices are left as they are.
        if (adapter != null) {
            expandedGroupIndices.clear();
            int n = adapter.getGroupCount();
            for (int i = 0; i < n; i++) {
                if (mapsListView.isGroupExpanded(i)) {
                    expandedGroupIndices.add(Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * Expands the remembered groups again and forgets them.
     */
    private void restoreExpandedGroups() {
        if (mapsListView != null && adapter != null) {
            int max = adapter.getGroupCount();
            // The list is drained, so each saved index is applied at most once.
            while (!expandedGroupIndices.isEmpty()) {
                int i = expandedGroupIndices.remove(0).intValue();
                // Indices outside the current model are dropped; with four groups a saved index 5
                // is discarded.
                if (i >= 0 && i < max) {
                    mapsListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Internal message handler.
     * 
     */
    private static class MapsHandler extends Handler {

        /**
         * Message: show error dialog.
         */
        private static final int MSG_SHOW_ERROR = 300;

        /**
         * Message: show toast with error text.
         */
        private static final int MSG_SHOW_ERROR_TOAST = 301;

        /**
         * Message: initialization error.
         */
        private static final int MSG_INIT_ERROR = 302;

        /**
         * Message: locale-specific information from native library.
         */
        private String message;

        /**
         * Handles a message coming to this Handler.
         * 
         * @param m
         *            message identifier
         */
        @Override
        public void handleMessage(Message m) {
            try {
                // Null when no instance exists; the NPE catch below then drops the message and
                // only logs it.
                MapsExpandableActivity activity = getActivity();
                switch (m.what) {
                case MSG_REFRESH_LIST:
                    if (activity.adapter != null) {
                        R66Log.debug(this, "MSG_REFRESH_LIST notifying adapter");
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_NETWORK_DISCONNECTED:
                    break;
                case MSG_CONTENT_SETUP:
                    R66Log.debug(this, "handleMessage: MSG_CONTENT_SETUP");
                    activity.contentSetup();
                    break;
                case MSG_DISMISS_LOADING_DLG:
                    R66Log.debug(this, "handleMessage: MSG_DISMISS_LOADING_DLG");
                    activity.closeProgressDialog();
                    break;
                case MSG_DISMISS_CANCEL_PAUSE_DOWNLOAD_DLG:
                    R66Log.debug(this, "handleMessage: MSG_DISMISS_CANCEL_PAUSE_DOWNLOAD_DLG");
                    if (activity.currentDialog == DLG_CANCEL_PAUSE_DOWNLOAD) {
                        activity.dismissDialog(activity.currentDialog);
                    }
                    break;
                case MSG_EXPAND_GROUP:
                    R66Log.debug(this, "handleMessage: MSG_EXPAND_GROUP");
                    // Expands the group stored by the last group click, then re-expands the groups
                    // saved before it.
                    activity.mapsListView.expandGroup(currentGroup);
                    activity.restoreExpandedGroups();
                    break;
                case MSG_SHOW_LOADING_DIALOG:
                    R66Log.debug(this, "handleMessage: MSG_SHOW_LOADING_DIALOG");
                    activity.setDlgProgressText(activity.getString(R.string.eStrUpdating));
                    activity.setDlgProgressIndeterminate(true);
                    activity.setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            R66Log.debug(getClass(), "Cancelling progress dialog");
                            // Cancelling the loading dialog also cancels whatever operation the
                            // runner is running.
                            asyncRunner.cancelCurrentOperation();
                            dialog.dismiss();
                        }
                    });
                    activity.setDlgProgressVisibility(true);
                    break;
                case MSG_SHOW_ERROR:
                    R66Log.debug(this, "handleMessage: MSG_SHOW_ERROR");
                    activity.strNetworkErrMsg = message;
                    activity.showDialog(DLG_ERROR);
                    break;
                case MSG_SHOW_ERROR_TOAST:
                    R66Log.debug(this, "handleMessage: MSG_SHOW_ERROR_TOAST");
                    activity.showToast(message, Toast.LENGTH_LONG);
                    break;
                case MSG_INIT_ERROR:
                    R66Log.debug(this, "handleMessage: MSG_INIT_ERROR");
                    // The progress dialog is hidden before the closing error dialog is shown, and
                    // the model is cleared after it.
                    activity.setDlgProgressVisibility(false);
                    activity.strNetworkErrMsg = message;
                    activity.showDialog(DLG_ERROR_FINISH);
                    activity.manager.clearModel();
                    R66Log.error(getClass(), "Error while initializing maps download activity!");

                    break;
                default:
                    break;
                }
            } catch (NullPointerException npe) {
                R66Log.warn(getClass(), "NPE thrown while handling message " + m.what);
                npe.printStackTrace();
            }
        }

        /**
         * Displays an error (or toast message).
         * 
         * @param abort
         *            if the execution must be aborted
         * @param errorCode
         *            error code to be displayed
         * @param cacheMsg
         *            cache message to be displayed if errorCode is
         *            unknown/unmapped
         * @param strId
         *            localized message ID
         * @param asToast
         *            if a toast message must be displayed instead of error
         *            dialog
         */
        public void showError(boolean abort, int errorCode, String cacheMsg, int strId, boolean asToast) {
            // -1 means no localized resource; the engine text for the error code is used instead.
            if (strId != -1) {
                message = getActivity().getString(strId);
            } else if (errorCode != R66Error.KInternalAbort.intValue) {
                message = AppUtils.getEngineMessage(getActivity(), errorCode, cacheMsg);
            } else {
                message = AppUtils.getEngineMessage(getActivity(), R66Error.KGeneral.intValue, cacheMsg);
            }
            // abort takes precedence over asToast and always ends in the closing error dialog.
            if (abort) {
                h.sendEmptyMessage(MSG_INIT_ERROR);
            } else {
                h.sendEmptyMessage(asToast ? MSG_SHOW_ERROR_TOAST : MSG_SHOW_ERROR);
            }
        };

    }

    /**
     * Map click listener.
     * 
     */
    class ContinentClickListener implements ExpandableListView.OnGroupClickListener {

        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // The child is reset to 0 so that the stored position never points into a different
            // group's children.
            currentGroup = groupPosition;
            currentChild = 0;

            // Returning true below consumes the click, so the list's own expand/collapse does not
            // run as well.
            if (mapsListView.isGroupExpanded(groupPosition)) {
                mapsListView.collapseGroup(currentGroup);
            } else if (manager.getMapsModel().countries[groupPosition] != null
                    && manager.getMapsModel().countries[groupPosition].length > 0) {
                mapsListView.expandGroup(currentGroup);
            } else {
                // A group with a null or empty country row is not expanded here.
                asyncRunner.execute(9);
            }
            // Runs on every group click so that a later rebuild keeps the expansion state.
            saveExpandedGroups();
            return true;
        }

    }

    /**
     * Countries click listeners - unifies countries behaviour, it includes update, download etc.
     * 
     */
    class CountryClickListener implements ExpandableListView.OnChildClickListener {

        /**
         * State visitor.
         */
        private IStateVisitor childClickVisitor = new IStateVisitor() {

            public void visit(UnavailableState state) {
                manager.startDownload(currentGroup, currentChild);
            }

            public void visit(DownloadingState state) {
                showDialog(DLG_CANCEL_PAUSE_DOWNLOAD);
            }

            public void visit(PausedState state) {
                asyncRunner.setTarget(currentGroup, currentChild);
                asyncRunner.execute(7);
            }

            public void visit(IncompleteState state) {
                manager.startDownload(currentGroup, currentChild);
            }

            public void visit(DownloadedState state) {
                showDialog(DLG_CONFIRM_DELETE);
            }

            public void visit(UpdatableState state) {
                showDialog(DLG_UPDATE);
            }

        };

        /**
         * Defines behaviour for clicking map.
         * 
         * @param parent
         *            adapter
         * @param v
         *            view
         * @param groupPosition
         *            group id
         * @param childPosition
         *            child id
         * @param id
         *            element id
         * @return if the event was handled
         */
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // Stored before the state visitor runs, because the visitor methods and the dialogs
            // they open read these fields.
            currentGroup = groupPosition;
            currentChild = childPosition;
            StoreMap data = manager.getMapsModel().countries[groupPosition][childPosition];
            data.getState().accept(childClickVisitor);
            return true;
        }
    }

}

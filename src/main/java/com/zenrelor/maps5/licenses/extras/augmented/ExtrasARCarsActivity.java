/*
 * Shows a list of AR car models in one of two modes: the cars already available, with a download
 * button, or a shop list built from an opened catalogue. A single static controller implements the
 * manager's car and preview download listener interfaces. It forwards each event to whichever
 * activity instance is registered, and that instance passes it to the adapter of its current mode.
 * onCreate registers the instance and picks the mode; onDestroy unregisters it and drops both
 * adapters. Deleting goes through a confirmation dialog that acts on the item stored in
 * deletableARCarExtrasItem.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.util.List;

public class ExtrasARCarsActivity extends R66Activity {
    /**
     * Bundle key under which onSaveInstanceState stores the ordinal of the current view mode, read
     * back in onCreate.
     */
    private static final String EXTRA_VIEW_MODE = "com.R66.android.ExtrasARCarsActivity.VIEW_MODE";

    /**
     * Static, so it outlives any one activity instance; it keeps references to the registered
     * activity and both adapters until onDestroy clears them.
     */
    private static final GlobalCarsExtrasUiController GLOBAL_CARS_EXTRAS_UI_CONTROLLER = new GlobalCarsExtrasUiController();

    /**
     * Gives nested and package code access to the one shared controller instead of a new instance.
     */
    protected static final GlobalCarsExtrasUiController getGlobalCarsExtrasUiController() {
        return GLOBAL_CARS_EXTRAS_UI_CONTROLLER;
    }

    private ListView listView;
    private Button downloadButton;

    private ARCarsManager arCarsManager;

    /**
     * Starts as AVAILABLE and is updated only at the end of setViewMode, after the list has been
     * switched.
     */
    private ExtrasViewMode viewMode = ExtrasViewMode.AVAILABLE;

    /**
     * Dialog ids for showDialog/onCreateDialog; onCreateDialog here builds only DLG_DELETE and
     * leaves any other id to the superclass.
     */
    public static final int DLG_CANCEL_DOWNLOAD = 2;

    // simple dialog
    public static final int DLG_DELETE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any adapter exists, so an event forwarded in between reaches the
        // notify methods with a null adapter and is only logged as a warning.
        GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setActiveExtrasArCarsActivity(this);

        setTitle(R.string.eStrCarModels);

        setContentView(R.layout.extras_ar_cars);

        listView = (ListView) findViewById(R.id.ar_cars_list);
        downloadButton = (Button) findViewById(R.id.download_button);

        // Shared manager instance; the same one is fetched again by the download button listener.
        arCarsManager = ARCarsManager.getInstance();

        // Only the mode ordinal survives recreation. Restoring SHOP rebuilds the shop adapter, which
        // is released at destroy, from the manager's catalogue, or shows the available list when none
        // is loaded; the catalog is not opened again.
        ExtrasViewMode restoredViewMode = (savedInstanceState == null) ? (ExtrasViewMode.AVAILABLE) :
                (ExtrasViewMode.getOrdinal(savedInstanceState.getInt(EXTRA_VIEW_MODE, ExtrasViewMode.AVAILABLE.ordinal())));
        // Example: a saved ordinal of 1 gives SHOP; if the manager still holds shop cars a fresh
        // shop adapter is registered, otherwise the mode falls back to AVAILABLE, because SHOP
        // mode needs a registered shop adapter.
        if ((restoredViewMode == ExtrasViewMode.SHOP) && (arCarsManager.getShopCars() != null)) {
            GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setShopCarsAdapter(new ShopARCarsListAdapter(this, arCarsManager.getShopCars()));
        } else if (restoredViewMode == ExtrasViewMode.SHOP) {
            restoredViewMode = ExtrasViewMode.AVAILABLE;
        }
        // For AVAILABLE this also builds and registers the available adapter, and it may finish
        // the activity if the list cannot be read.
        setViewMode(restoredViewMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the controller forwarding events here and makes a pending catalogue
        // callback return early.
        GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setActiveExtrasArCarsActivity(null);
        // The adapters hold this activity as their context, so they are released with it.
        GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setAvailableCarsAdapter(null);
        GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setShopCarsAdapter(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back in shop mode returns to the available list instead of leaving the screen; returning
        // true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (viewMode == ExtrasViewMode.SHOP)) {
            setViewMode(ExtrasViewMode.AVAILABLE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the mode is saved; adapters and the shop list are taken from the manager again in
        // onCreate.
        outState.putInt(EXTRA_VIEW_MODE, viewMode.ordinal());
    }

    /**
     * Switches the list between the two modes. AVAILABLE rebuilds its adapter on every call from
     * the manager's current list; SHOP reuses the adapter already registered in the controller, so
     * that must be set first. The field is assigned last, so on a failed AVAILABLE load the early
     * return leaves the old mode in place.
     */
    private final void setViewMode(ExtrasViewMode viewMode) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = null;
            try {
                List<ARCarExtrasItem> availableCarsVal = arCarsManager.getAvailableCars(true);
                availableCarsAdapter = new AvailableARCarsListAdapter(this, availableCarsVal);

                // Register 'AvailableARCarsListAdapter' into GLOBAL GlobalCarsExtrasUiController object!
                GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setAvailableCarsAdapter(availableCarsAdapter);
            } catch (Throwable e) {
                // Any error while reading the list is logged and closes the screen, since the list
                // would have no adapter.
                R66Log.error(ExtrasARCarsActivity.class, "Error while retrieving available AR cars list!", e);

                finish();
                return;
            }

            listView.setAdapter(availableCarsAdapter);
            // The adapter serves as its own item click and long click handler.
            listView.setOnItemClickListener(availableCarsAdapter);
            listView.setOnItemLongClickListener(availableCarsAdapter);

            downloadButton.setVisibility(View.VISIBLE);
            // A new listener, holding this instance, is attached on each switch to AVAILABLE.
            downloadButton.setOnClickListener(new DownloadButtonOnClickListener(this));
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            listView.setAdapter(shopCarsAdapter);
            listView.setOnItemClickListener(shopCarsAdapter);
            // Clears the long click handler left over from the available adapter, which shop mode
            // does not use.
            listView.setOnItemLongClickListener(null);

            downloadButton.setVisibility(View.GONE);
            // Hidden and detached in shop mode, so the catalogue cannot be opened again from the
            // shop list.
            downloadButton.setOnClickListener(null);
        }

        this.viewMode = viewMode;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass gets the first chance at building the dialog; only a null result falls
        // through to the ids handled here.
        Dialog dialog = super.onCreateDialog(id);

        if (dialog == null) {
            switch (id) {
                case DLG_DELETE:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(getSimpleDialogView(R.string.eStrTempMapDeleteQuery));
                    builder.setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no item chosen, cancel runs the cancel listener, which removes
                            // the dialog and resets its state.
                            if (deletableARCarExtrasItem == null) {
                                dialog.cancel();
                                return;
                            }
                            // deleteCar returns an error code; KNoError means success.
                            int result = arCarsManager.deleteCar(deletableARCarExtrasItem.getId());

                            if (result == R66Error.KNoError.intValue) {
                                // The current adapter is cast to ArrayAdapter and told to redraw,
                                // so the removed car disappears from whichever list is shown.
                                ArrayAdapter<ARCarExtrasItem> adapter = (ArrayAdapter<ARCarExtrasItem>) listView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // On failure the error code itself is passed to showDialog as the
                                // dialog id.
                                showDialog(result, (String) null);
                            }

                            // dismiss closes the dialog, and cancel then runs the cancel listener,
                            // which clears the item and removes the cached dialog.
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
                    // removeDialog discards the cached dialog so the next showDialog builds a new
                    // one, and clearing the item stops a later confirm from deleting the same car.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            removeDialog(DLG_DELETE);
                            deletableARCarExtrasItem = null;
                        }
                    });
                    // Not cancellable by Back or outside taps, so only the Yes or No buttons close
                    // it, and both end in cancel.
                    builder.setCancelable(false);
                    dialog = builder.create();
                    break;
                default:
                    dialog = null;
                    break;
            }
        }
        return dialog;
    }

    /*
     * Variables that helps to interchanging data between individual items of the list,
     * opened dialogs, etc...
     */
    private ARCarExtrasItem deletableARCarExtrasItem;

    /**
     * Item the delete dialog acts on; it must be set before the dialog's Yes button is pressed and
     * is cleared by the dialog's cancel listener.
     */
    protected final ARCarExtrasItem getDeletableARCarExtrasItem() {
        return deletableARCarExtrasItem;
    }

    protected final void setDeletableARCarExtrasItem(ARCarExtrasItem item) {
        deletableARCarExtrasItem = item;
    }

    /**
     * Each notify method picks the adapter matching the current mode from the controller; if it is
     * not registered yet, the event is logged as a warning and dropped.
     */
    private final void notifyOnARCarDownloadStart(long arCarId) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getAvailableCarsAdapter();
            if (availableCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadStart()' on unprepared AVAILABLE view!");
            } else {
                availableCarsAdapter.onARCarDownloadStart(arCarId);
            }
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            if (shopCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadStart()' on unprepared SHOP view!");
            } else {
                shopCarsAdapter.onARCarDownloadStart(arCarId);
            }
        }
    }

    /**
     * Progress is routed like the start event; the percent value is passed to the adapter
     * unchanged.
     */
    private final void notifyOnARCarDownloadProgress(long arCarId, int downloadedPercent) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getAvailableCarsAdapter();
            if (availableCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadProgress()' on unprepared AVAILABLE view!");
            } else {
                availableCarsAdapter.onARCarDownloadProgress(arCarId, downloadedPercent);
            }
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            if (shopCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadProgress()' on unprepared SHOP view!");
            } else {
                shopCarsAdapter.onARCarDownloadProgress(arCarId, downloadedPercent);
            }
        }
    }

    /**
     * Forwards the result code and the downloaded item; setting the native car model is done by
     * the controller, not here.
     */
    private final void notifyOnARCarDownloadCompleted(long arCarId, int result, ARCarExtrasItem downloadedCar) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getAvailableCarsAdapter();
            if (availableCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadCompleted()' on unprepared AVAILABLE view!");
            } else {
                availableCarsAdapter.onARCarDownloadCompleted(arCarId, result, downloadedCar);
            }
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            if (shopCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadCompleted()' on unprepared SHOP view!");
            } else {
                shopCarsAdapter.onARCarDownloadCompleted(arCarId, result, downloadedCar);
            }
        }
    }

    /**
     * Same routing as the other download events, by current mode, with a warning when the adapter
     * is missing.
     */
    private final void notifyOnARCarDownloadPaused(long arCarId) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getAvailableCarsAdapter();
            if (availableCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadPaused()' on unprepared AVAILABLE view!");
            } else {
                availableCarsAdapter.onARCarDownloadPaused(arCarId);
            }
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            if (shopCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'onARCarDownloadPaused()' on unprepared SHOP view!");
            } else {
                shopCarsAdapter.onARCarDownloadPaused(arCarId);
            }
        }
    }

    /**
     * Preview start events are accepted and ignored, so the list shows no progress for previews.
     */
    private final void notifyOnPreviewDownloadStarted(long arCarId, boolean indeterminate) {
        /*
         * no item progress for now
         */
    }

    /**
     * Preview progress is ignored as well; only completion reaches the adapters.
     */
    private final void notifyOnPreviewDownloadProgress(long arCarId, int downloadedPercent) {
        /*
         * no item progress for now
         */
    }

    /**
     * Only preview completion is routed, so adapters get the preview path and result code once per
     * preview.
     */
    private final void notifyOnPreviewDownloadComplete(long arCarId, int result, String previewPath) {
        if (viewMode == ExtrasViewMode.AVAILABLE) {
            AvailableARCarsListAdapter availableCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getAvailableCarsAdapter();
            if (availableCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'notifyOnPreviewDownloadComplete()' on unprepared AVAILABLE view!");
            } else {
                availableCarsAdapter.onPreviewDownloadComplete(arCarId, result, previewPath);
            }
        } else if (viewMode == ExtrasViewMode.SHOP) {
            ShopARCarsListAdapter shopCarsAdapter = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.getShopCarsAdapter();
            if (shopCarsAdapter == null) {
                R66Log.warn(ExtrasARCarsActivity.class,
                    "WARNING! Received notification 'notifyOnPreviewDownloadComplete()' on unprepared SHOP view!");
            } else {
                shopCarsAdapter.onPreviewDownloadComplete(arCarId, result, previewPath);
            }
        }
    }

    /**
     * Stored in saved state by ordinal, so changing the order of constants changes how saved
     * values are read.
     */
    public enum ExtrasViewMode {
        AVAILABLE,
        SHOP;

        /**
         * Linear scan over values(); for example 1 gives SHOP, while an ordinal with no constant,
         * such as 5, returns null.
         */
        public static final ExtrasViewMode getOrdinal(int ordinal) {
            ExtrasViewMode tmpMode = null;
            for (ExtrasViewMode mode : ExtrasViewMode.values()) {
                if (mode.ordinal() == ordinal) {
                    tmpMode = mode;
                    break;
                }
            }

            return tmpMode;
        }
    }

    /**
     * Holds the activity that attached it, but uses it only to show the progress dialog; the
     * catalogue result goes to whichever activity is registered at that time.
     */
    private static final class DownloadButtonOnClickListener implements View.OnClickListener {
        private final ExtrasARCarsActivity extrasArCarsActivity;

        public DownloadButtonOnClickListener(ExtrasARCarsActivity extrasArCarsActivity) {
            this.extrasArCarsActivity = extrasArCarsActivity;
        }

        @Override
        public void onClick(View v) {
            final ARCarsManager arCarsManager = ARCarsManager.getInstance();

            // 1st, show indeterminate progress dialog...
            extrasArCarsActivity.showIndeterminateProgress(R.string.eStrUpdating, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    arCarsManager.cancelOpenCarsCatalog();
                }
            });

            // 2nd, open catalog of available AR cars...
            ARCarsManager.IARCarsCatalogListener arCarsCatalogListener = new ARCarsManager.IARCarsCatalogListener() {
                @Override
                public void onARCarsCatalogOpened(int result, List<ARCarExtrasItem> arCarItems) {
                    // The activity that started the request may have been recreated meanwhile.
                    final ExtrasARCarsActivity activeActivity = GLOBAL_CARS_EXTRAS_UI_CONTROLLER.activeExtrasArCarsActivity;
                    // With no registered activity, for example between destroy and recreation, the
                    // result is dropped.
                    if (activeActivity == null) {
                        return;
                    }

                    // 3rd, hide progress dialog
                    activeActivity.setDlgProgressVisibility(false);

                    // On success a shop adapter is built with the registered activity as its
                    // context, registered, and the view switches to SHOP. A KCancel result shows
                    // nothing; any other code is shown as an error.
                    if (result == R66Error.KNoError.intValue) {
                        // 4th, process catalog...
                        ShopARCarsListAdapter availableCarsAdapter = new ShopARCarsListAdapter(activeActivity, arCarItems);

                        // Register 'ShopARCarsListAdapter' into GLOBAL GlobalCarsExtrasUiController object!
                        GLOBAL_CARS_EXTRAS_UI_CONTROLLER.setShopCarsAdapter(availableCarsAdapter);

                        activeActivity.setViewMode(ExtrasViewMode.SHOP);
                    } else if (result != R66Error.KCancel.intValue) {
                        // Show error...
                        AppUtils.showError(activeActivity, result, false);
                    }
                }

                // Cancellation only logs; the progress dialog was already closed by the cancel
                // that triggered it.
                @Override
                public void onARCarsCatalogOpenCancelled() {
                    // User cancelled...
                    R66Log.info(ExtrasARCarsActivity.class, "Opening of AR cars catalog was cancelled.");
                }
            };

            // Called after the progress dialog is shown; the outcome arrives later through the
            // listener.
            arCarsManager.openCarsCatalog(arCarsCatalogListener);
        }
    }

    /**
     * One shared listener for car and preview downloads. It relays events to whichever activity is
     * registered, and holds the adapters of the live instance until it is destroyed.
     */
    protected static final class GlobalCarsExtrasUiController implements ARCarsManager.IARCarsDownloadListener,
            ARCarsManager.IPreviewDownloadListener {
        /**
         * Null whenever no instance is live; each forwarding method checks it before relaying.
         */
        private ExtrasARCarsActivity activeExtrasArCarsActivity = null;

        public final void setActiveExtrasArCarsActivity(ExtrasARCarsActivity activeExtrasArCarsActivity) {
            this.activeExtrasArCarsActivity = activeExtrasArCarsActivity;
        }

        /**
         * Set by setViewMode and cleared in onDestroy; the notify methods read it when in
         * AVAILABLE mode.
         */
        private AvailableARCarsListAdapter availableCarsAdapter;

        public AvailableARCarsListAdapter getAvailableCarsAdapter() {
            return availableCarsAdapter;
        }

        public void setAvailableCarsAdapter(AvailableARCarsListAdapter availableCarsAdapter) {
            this.availableCarsAdapter = availableCarsAdapter;
        }

        /**
         * Set by the catalogue callback or by onCreate when restoring SHOP, and cleared in
         * onDestroy.
         */
        private ShopARCarsListAdapter shopCarsAdapter;

        public ShopARCarsListAdapter getShopCarsAdapter() {
            return shopCarsAdapter;
        }

        public void setShopCarsAdapter(ShopARCarsListAdapter shopCarsAdapter) {
            this.shopCarsAdapter = shopCarsAdapter;
        }

        @Override
        public final void onARCarDownloadStart(long arCarId) {
            // Each forwarder drops the event when no activity is registered.
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnARCarDownloadStart(arCarId);
            }
        }

        @Override
        public final void onARCarDownloadProgress(long arCarId, int downloadedPercent) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnARCarDownloadProgress(arCarId, downloadedPercent);
            }
        }

        @Override
        public final void onARCarDownloadCompleted(long arCarId, int result, ARCarExtrasItem downloadedCar) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnARCarDownloadCompleted(arCarId, result, downloadedCar);
            }

            // Runs even with no registered activity: a successful download with an item sets the
            // native active car model from its file name. Example: KNoError with a null item takes
            // the else branch and only logs an error.
            if ((result == R66Error.KNoError.intValue) && (downloadedCar != null)) {
                Native.arCarsSetActiveCarModelByFileName(downloadedCar.getFileName());
            } else {
                R66Log.error(GlobalCarsExtrasUiController.class, "onARCarDownloadCompleted(carItemId: "
                        + arCarId + ", result: " + result + ")");
            }
        }

        @Override
        public final void onARCarDownloadPaused(long arCarId) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnARCarDownloadPaused(arCarId);
            }
        }

        /**
         * Preview events carry an id named categoryId, which is passed on as the car id of the
         * notify methods.
         */
        @Override
        public void onPreviewDownloadStarted(long categoryId, boolean indeterminate) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnPreviewDownloadStarted(categoryId, indeterminate);
            }
        }

        @Override
        public void onPreviewDownloadProgress(long categoryId, int downloadedPercent) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnPreviewDownloadProgress(categoryId, downloadedPercent);
            }
        }

        /**
         * Forwarded like the other preview events; only this one reaches an adapter.
         */
        @Override
        public void onPreviewDownloadComplete(long categoryId, int result, String previewPath) {
            if (activeExtrasArCarsActivity != null) {
                activeExtrasArCarsActivity.notifyOnPreviewDownloadComplete(categoryId, result, previewPath);
            }
        }
    }
}

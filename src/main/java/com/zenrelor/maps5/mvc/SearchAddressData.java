/*
 * Connects an address-search screen to a native engine that owns the search state. The screen
 * registers its activity, adapter and widgets in static maps keyed by the engine's view id.
 * Private static callbacks take a view id, look up those widgets and post UI changes to the
 * main-thread handler. The instance methods wrap each native call in an EngineCall, or run it
 * inline when already on the engine thread. Result rows flow from reloadData, which fills aux on
 * the engine thread, to refreshAdapterData, which copies aux into items on the UI thread and
 * notifies the activity; each row then loads its label and image the first time getItem reaches
 * it.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAddressData {

    /**
     * Holds the most recently constructed instance, because the constructor overwrites it. The
     * static callbacks read their engine values through this one object, whatever view id they
     * were given.
     */
    static SearchAddressData searchAddressData = null;
    /**
     * Each of these maps is keyed by the engine view id and written only by its
     * register/unregister pair below. A put replaces any earlier entry for the same id. Callbacks
     * that look up an entry and get null skip their work, so a callback that arrives after
     * unregistration changes nothing.
     */
    static HashMap<Long, SearchAddressActivity> searchAddressActivity = new HashMap();
    static HashMap<Long, SearchAddressAdapter> searchAddressAdapter = new HashMap();
    static HashMap<Long, ImageButton> searchAddressFlagIcon = new HashMap();
    static HashMap<Long, ImageButton> searchAddressSearchButton = new HashMap();
    static HashMap<Long, EditText> searchAddressState = new HashMap();
    static HashMap<Long, EditText> searchAddressCity = new HashMap();
    static HashMap<Long, EditText> searchAddressStreet = new HashMap();
    static HashMap<Long, EditText> searchAddressStreetNumber = new HashMap();
    static HashMap<Long, EditText> searchAddressCrossing = new HashMap();
    static HashMap<Long, ListView> searchAddressListView = new HashMap();

    /**
     * Passed as the first argument of every native call, so this object only ever talks to one
     * engine view.
     */
    private long viewId;
    /**
     * The didChangeFieldValue callback sets this to false just before it writes engine text into a
     * field. Nothing in this class sets it back to true.
     */
    public boolean shouldChangeText = true;
    /**
     * The list the adapter reads through getItem and getItemsCount. It is replaced only inside
     * refreshAdapterData, which runs on the UI thread.
     */
    public List<Item> items;
    /**
     * Staging list that reloadData fills on the engine thread before refreshAdapterData copies it
     * into items.
     */
    public List<Item> aux;

    /**
     * The ordinals are the int field codes exchanged with the native methods and the callbacks:
     * EASCountry is 0, EASState 1, up to EASCrossing 5. Reordering the constants changes those
     * codes. EASCount (6) only counts the fields and has no widget.
     */
    static enum TAddressSearchField {
        EASCountry,
        EASState,
        EASCity,
        EASStreet,
        EASStreetNumber,
        EASCrossing,
        EASCount
    }

    /**
     * One result row, identified by its position in the engine's list. Its label and image are
     * fetched lazily and cached here until reloadData marks the row unloaded.
     */
    class Item {
        public Item(int index) {
            this.index = index;
            mIsLoaded = false;
        }

        /**
         * Fetches the row's image state, image and label in one engine task. mIsLoaded is set
         * after the task is dispatched, so later getItem calls for this row do not fetch again.
         */
        private void reload() {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The image is requested only when the engine reports one. It is decoded as a
                    // square of genericIcon size.
                    mHasContentImage = jniHasContentImage(viewId, index);
                    if (mHasContentImage) {
                        int size = UIUtils.IconSizes.genericIcon.size;
                        byte[] img = jniGetContentImage(viewId, index, size, size);
                        mContentImage = UIUtils.createBitmap(img, size, size);
                    } else {
                        // Clears any bitmap left from an earlier load when a reused row no longer
                        // has an image.
                        mContentImage = null;
                    }
                    mLabel = jniGetText(viewId, index);
                }
            };
            executeTaskOnEngineThread(task);

            mIsLoaded = true;
        }

        private int index;
        private String mLabel;
        private boolean mIsLoaded;
        private boolean mHasContentImage;
        private Bitmap mContentImage;
    }

    /**
     * Registers itself as the shared static instance. Both lists start empty, so getItemsCount
     * returns 0 until a reload has been handed to the UI thread.
     */
    public SearchAddressData(long viewId) {
        this.viewId = viewId;
        searchAddressData = this;
        items = new ArrayList<Item>();

        aux = new ArrayList<Item>();
    }

    /**
     * Returns null for a null list or an index outside 0..size-1. On the first access to a row it
     * triggers reload, so getItemText, getItemContentImage and itemHasContentImage each cause at
     * most one engine fetch per row until the next reloadData.
     */
    public Item getItem(int itemIndex) {
        Item item = null;

        if (items != null && itemIndex >= 0 && itemIndex < items.size()) {
            item = items.get(itemIndex);
            if (!item.mIsLoaded) {
                item.reload();
            }
        }
        return item;
    }

    /**
     * Same bounds-checked lookup as getItem but without loading, so reloadData can reuse existing
     * Item objects without fetching their content.
     */
    private Item getOldItem(int itemIndex) {
        Item item = null;

        if (items != null && itemIndex >= 0 && itemIndex < items.size()) {
            item = items.get(itemIndex);
        }
        return item;
    }

    /**
     * Rebuilds the row list from the engine's current count. For example, if the engine reports 3
     * rows while items holds 2, rows 0 and 1 are reused and marked unloaded, row 2 is a new
     * Item(2), and aux ends with 3 entries that refreshAdapterData then publishes.
     */
    public void reloadData() {
        // aux is cleared on the calling thread before the engine task refills it.
        if (aux == null) {
            aux = new ArrayList<Item>();
        } else {
            aux.clear();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The count is read inside the engine task, so it matches the state the rows will
                // be fetched from.
                int itemsCount = jniGetItemsCount(viewId);
                for (int i = 0; i < itemsCount; i++) {
                    Item item = getOldItem(i);
                    if (item != null) {
                        // A reused row is marked unloaded, so its next getItem fetches the label
                        // and image again for the same index.
                        item.mIsLoaded = false;
                    } else {
                        item = new Item(i);
                    }
                    aux.add(item);
                }

                // Hands the finished list to the UI thread. Items is never modified on the engine
                // thread.
                refreshAdapterData();
            }
        };
        executeTaskOnEngineThread(task);
    }

    /**
     * Compares the current thread id with the engine handler's thread id. On the engine thread the
     * task runs at once instead of being wrapped in an EngineCall; from any other thread it goes
     * through EngineCall.execute.
     */
    public void executeTaskOnEngineThread(final Runnable task) {
        if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
            task.run();
        } else {
            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    task.run();
                    return true;
                }
            };

            call.execute();
        }
    }

    /**
     * Publishes aux into items on the UI thread, then tells the registered activity the data
     * changed. The list change and the notification therefore happen together on one thread.
     */
    public void refreshAdapterData() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    items = new ArrayList<Item>();
                } else {
                    items.clear();
                }

                if (aux != null) {
                    // Copies the references, so a later aux.clear() in reloadData does not empty
                    // the list the adapter is reading.
                    items.addAll(aux);
                }

                // With no activity registered for this view, items is still updated but no one is
                // notified.
                if (SearchAddressData.searchAddressActivity.get(viewId) != null) {
                    SearchAddressData.searchAddressActivity.get(viewId).notifyDataChanged();
                }
            }
        };

        Handler uiHandler = R66Application.getInstance().getUIHandler();
        // Runs inline when the caller is already on the UI handler's looper thread; otherwise it
        // posts to that handler.
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();                    // execute it on UI thread
        } else {
            uiHandler.post(r);
        }
    }

    public static void registerSearchAddressActivity(long viewId, SearchAddressActivity _searchAddressActivity) {
        SearchAddressData.searchAddressActivity.put(viewId, _searchAddressActivity);
    }

    public static void unregisterSearchAddressActivity(long viewId) {
        SearchAddressData.searchAddressActivity.remove(viewId);
    }

    public static void registerMapCurrentAdapter(long viewId, SearchAddressAdapter currentAdapter) {
        SearchAddressData.searchAddressAdapter.put(viewId, currentAdapter);
    }

    public static void unregisterMapCurrentAdapter(long viewId) {
        SearchAddressData.searchAddressAdapter.remove(viewId);
    }

    public static void registerMapCurrentFlagIcon(long viewId, ImageButton flagButton) {
        SearchAddressData.searchAddressFlagIcon.put(viewId, flagButton);
    }

    public static void unregisterMapCurrentFlagIcon(long viewId) {
        SearchAddressData.searchAddressFlagIcon.remove(viewId);
    }

    public static void registerMapCurrentState(long viewId, EditText state) {
        SearchAddressData.searchAddressState.put(viewId, state);
    }

    public static void unregisterMapCurrentState(long viewId) {
        SearchAddressData.searchAddressState.remove(viewId);
    }

    public static void registerMapCurrentCity(long viewId, EditText city) {
        SearchAddressData.searchAddressCity.put(viewId, city);
    }

    public static void unregisterMapCurrentCity(long viewId) {
        SearchAddressData.searchAddressCity.remove(viewId);
    }

    public static void registerMapCurrentStreet(long viewId, EditText street) {
        SearchAddressData.searchAddressStreet.put(viewId, street);
    }

    public static void unregisterMapCurrentStreet(long viewId) {
        SearchAddressData.searchAddressStreet.remove(viewId);
    }

    public static void registerMapCurrentStreetNumber(long viewId, EditText streetNumber) {
        SearchAddressData.searchAddressStreetNumber.put(viewId, streetNumber);
    }

    public static void unregisterMapCurrentStreetNumber(long viewId) {
        SearchAddressData.searchAddressStreetNumber.remove(viewId);
    }

    public static void registerMapCurrentCrossing(long viewId, EditText crossing) {
        SearchAddressData.searchAddressCrossing.put(viewId, crossing);
    }

    public static void unregisterMapCurrentCrossing(long viewId) {
        SearchAddressData.searchAddressCrossing.remove(viewId);
    }

    public static void registerMapCurrentSearchButton(long viewId, ImageButton searchButton) {
        SearchAddressData.searchAddressSearchButton.put(viewId, searchButton);
    }

    public static void unregisterMapCurrentSearchButton(long viewId) {
        SearchAddressData.searchAddressSearchButton.remove(viewId);
    }

    public static void registerMapCurrentListView(long viewId, ListView listView) {
        SearchAddressData.searchAddressListView.put(viewId, listView);
    }

    public static void unregisterMapCurrentListView(long viewId) {
        SearchAddressData.searchAddressListView.remove(viewId);
    }

    public long getViewId() {
        return viewId;
    }

    // Native methods
    public static native void jniNotifyCloseView(long viewId);

    /**
     * The boolean result is returned by onHardwareButtonPressed as a Boolean, unchanged.
     */
    public static native boolean jniOnHardwareButtonPressed(long viewId, int button);

    public static native void jniDidTapSearchButton(long viewId);

    public static native void jniDidTapCountryButton(long viewId);

    public static native void jniDidTapItem(long viewId, int index);

    /**
     * addressField here and in the other field methods is a TAddressSearchField ordinal.
     */
    public static native void jniDidChangeFieldValue(long viewId, int addressField, String newString);

    public static native void jniDidTapField(long viewId, int addressField);

    /**
     * The icon methods return raw image bytes that UIUtils.createBitmap decodes at the same width
     * and height.
     */
    public static native byte[] jniGetCountryIcon(long viewId, int width, int height);

    public static native byte[] jniGetSearchButtonIcon(long viewId, int width, int height);

    public static native byte[] jniGetContentImage(long viewId, int index, int width, int height);

    public static native String jniGetTitle(long viewId);

    public static native String jniGetHint(long viewId, int addressSearchField);

    public static native String jniGetValue(long viewId, int addressSearchField);

    public static native String jniGetText(long viewId, int index);

    public static native boolean jniIsSearchButtonEnabled(long viewId);

    public static native boolean jniHasContentImage(long viewId, int index);

    public static native boolean jniIsEnabled(long viewId, int addressField);

    public static native boolean jniIsVisible(long viewId, int addressField);

    /**
     * The row count that reloadData uses to size the list.
     */
    public static native int jniGetItemsCount(long viewId);


    // Create a view.
    @SuppressWarnings("unused")
    private static void createView(long activityId, long viewId) {
        // Builds an intent for SearchAddressActivity that carries the view id and the activity id
        // under the r66.viewId and r66.activityId extras. It hands the intent to
        // GenericViewsManager instead of starting the activity directly.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(Native.getTopActivity(), SearchAddressActivity.class);

                intent.putExtra("r66.viewId", viewId);
                intent.putExtra("r66.activityId", activityId);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GenericViewsManager.getInstance().display(intent);
            }
        };

        // Uses the same thread dispatch as refreshAdapterData: inline on the UI thread, posted
        // otherwise.
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();                    // execute it on UI thread
        } else {
            uiHandler.post(r);
        }
    }

    public boolean shouldChangeText() {
        return this.shouldChangeText;
    }

    public void setShouldChangeText(boolean shouldChangeText) {
        this.shouldChangeText = shouldChangeText;
    }

    // Release the SearchAddressActivity.
    @SuppressWarnings("unused")
    private static void releaseSearchAddressActivity(long viewId) {
        // Finishes the registered activity if there is one. It does not remove any registry
        // entries itself.
        if (searchAddressActivity.get(viewId) != null) {
            searchAddressActivity.get(viewId).finish();
        }
    }

    // Show progress view.
    @SuppressWarnings("unused")
    private static void showBusyIndicator(final long viewId) {
        // Shows the progress view on the registered activity. Nothing happens when no activity is
        // registered for this view id.
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (searchAddressActivity.get(viewId) != null) {
                    searchAddressActivity.get(viewId).setProgressViewVisibility(true);
                }
            }
        });
    }

    // Hide progress view.
    @SuppressWarnings("unused")
    private static void hideBusyIndicator(final long viewId) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (searchAddressActivity.get(viewId) != null) {
                    searchAddressActivity.get(viewId).setProgressViewVisibility(false);
                } else {
                    // When no search activity is registered, it falls back to the top activity if
                    // that is an R66ActionBarActivity, so a progress view shown there can still be
                    // hidden.
                    if (Native.getTopActivity() != null && Native.getTopActivity() instanceof R66ActionBarActivity) {
                        ((R66ActionBarActivity)Native.getTopActivity()).setProgressViewVisibility(false);
                    }
                }
            }
        });
    }

    // Refresh the list.
    @SuppressWarnings("unused")
    private static void didUpdateAllItems(final long viewId) {
        // The runnable reloads the shared data object and then clears the parked reference in
        // SearchAddressActivity.updateItems.
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                if (searchAddressData != null) {
                    searchAddressData.reloadData();
                }
                SearchAddressActivity.updateItems = null;
            }
        };

        // Reloads only when both the data object and this view's activity exist. Otherwise the
        // update is parked in SearchAddressActivity.updateItems, and only the latest parked update
        // is kept because each call overwrites the field.
        if (searchAddressData != null &&
                searchAddressActivity.get(viewId) != null) {
            R66Application.getInstance().getUIHandler().post(update);
        } else {
            SearchAddressActivity.updateItems = update;
        }
    }

    // Update the submit button icon.
    @SuppressWarnings("unused")
    private static void didUpdateSearchButtonIcon(final long viewId) {
        // Asks the registered activity to refresh its submit button image on the UI thread.
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (searchAddressActivity.get(viewId) != null) {
                    searchAddressActivity.get(viewId).updateSubmitButtonImage();
                }
            }
        });
    }

    // Update the country icon.
    @SuppressWarnings("unused")
    private static void didUpdateCountryIcon(final long viewId) {
        // On the UI thread, fetches the country icon through an engine call and sets it on the
        // registered flag button. A null bitmap leaves the previous image in place.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchAddressFlagIcon.get(viewId) != null) {
                    Bitmap countryIcon = searchAddressData.getCountryIcon();
                    if (countryIcon !=null) {
                        Drawable icon = new BitmapDrawable(countryIcon);
                        searchAddressFlagIcon.get(viewId).setImageDrawable(icon);
                    }
                }
            }
        });
    }

    // Change the state of SearchButton.
    @SuppressWarnings("unused")
    private static void didChangeSearchButtonState(final long viewId) {
        // Sets the registered search button's enabled state from the engine's current answer.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchAddressSearchButton.get(viewId) != null) {
                    searchAddressSearchButton.get(viewId).setEnabled(searchAddressData.isSearchButtonEnabled());
                }
            }
        });
    }

    // Handle the bring up keyboard.
    @SuppressWarnings("unused")
    private static void requestFocus(final long viewId, final int field) {
        // Maps the field code to its registered EditText. Country, EASCount or any unknown code
        // gives null, and then nothing happens.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                SearchAddressActivity activity = searchAddressActivity.get(viewId);

                if (activity != null) {
                    EditText addressField = null;

                    if (field == TAddressSearchField.EASState.ordinal()) {
                        addressField = searchAddressState.get(viewId);
                    } else if (field == TAddressSearchField.EASCity.ordinal()) {
                        addressField = searchAddressCity.get(viewId);
                    } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                        addressField = searchAddressStreet.get(viewId);
                    } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                        addressField = searchAddressStreetNumber.get(viewId);
                    } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                        addressField = searchAddressCrossing.get(viewId);
                    }

                    if (addressField != null) {
                        // Moves the caret of the currently focused EditText to the start before
                        // focus leaves it.
                        if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText) {
                            ((EditText)activity.getCurrentFocus()).setSelection(0);
                        }

                        // The target is made clickable and focusable again before requestFocus,
                        // because didChangeFieldState may have turned those off. The soft keyboard
                        // is then shown with SHOW_IMPLICIT.
                        addressField.setClickable(true);
                        addressField.setFocusable(true);
                        addressField.setFocusableInTouchMode(true);
                        addressField.requestFocus();

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(addressField, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
    }

    // Handle changes of value for the fields.
    @SuppressWarnings("unused")
    private static void didChangeFieldValue(final long viewId, final int field) {
        // Pulls the engine's current value for one field into its EditText. The field is chosen by
        // the ordinal comparisons below, and a field with no registered widget is skipped.
        R66Log.debug(SearchAddressData.class, "SearchAddressData.didChangeFieldValue(): field = " + field, new Object[0]);
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                if (field == TAddressSearchField.EASState.ordinal()) {
                    if (searchAddressState.get(viewId) != null) {
                        // Clears shouldChangeText before each setText, so the flag reads false
                        // while the engine's own value is being written.
                        searchAddressData.setShouldChangeText(false);
                        searchAddressState.get(viewId).setText(searchAddressData.getValue(TAddressSearchField.EASState.ordinal()));
                        // Places the caret at the end of the new text.
                        searchAddressState.get(viewId).setSelection(searchAddressState.get(viewId).getText().length());
                    }
                } else if (field == TAddressSearchField.EASCity.ordinal()) {
                    if (searchAddressCity.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressCity.get(viewId).setText(searchAddressData.getValue(TAddressSearchField.EASCity.ordinal()));
                        // For the city, the caret goes to the end only while the field has focus;
                        // otherwise it goes to 0, so an unfocused field shows the start of its
                        // text.
                        if (searchAddressCity.get(viewId).hasFocus()) {
                            searchAddressCity.get(viewId).setSelection(searchAddressCity.get(viewId).getText().length());
                        } else {
                            searchAddressCity.get(viewId).setSelection(0);
                        }
                    }
                } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                    if (searchAddressStreet.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressStreet.get(viewId).setText(searchAddressData.getValue(TAddressSearchField.EASStreet.ordinal()));
                        // The caret is first put at the end, then the same focus rule as for the
                        // city decides its final position.
                        searchAddressStreet.get(viewId).setSelection(searchAddressStreet.get(viewId).getText().length());
                        if (searchAddressStreet.get(viewId).hasFocus()) {
                            searchAddressStreet.get(viewId).setSelection(searchAddressStreet.get(viewId).getText().length());
                        } else {
                            searchAddressStreet.get(viewId).setSelection(0);
                        }
                    }
                } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                    if (searchAddressStreetNumber.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressStreetNumber.get(viewId).setText(searchAddressData.getValue(TAddressSearchField.EASStreetNumber.ordinal()));
                        searchAddressStreetNumber.get(viewId).setSelection(searchAddressStreetNumber.get(viewId).getText().length());
                    }
                } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                    if (searchAddressCrossing.get(viewId) != null) {
                        searchAddressData.setShouldChangeText(false);
                        searchAddressCrossing.get(viewId).setText(searchAddressData.getValue(TAddressSearchField.EASCrossing.ordinal()));
                        searchAddressCrossing.get(viewId).setSelection(searchAddressCrossing.get(viewId).getText().length());
                    }
                }
            }
        });
    }

    // Handle changes of state for the fields.
    @SuppressWarnings("unused")
    private static void didChangeFieldState(final long viewId, final int field) {
        // Applies the engine's enabled state to one field. A disabled EditText also stops being
        // clickable and focusable, so requestFocus has to restore those before it can focus the
        // field.
        R66Application.getInstance().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                EditText addressField = null;

                if (field == TAddressSearchField.EASState.ordinal()) {
                    addressField = searchAddressState.get(viewId);
                } else if (field == TAddressSearchField.EASCity.ordinal()) {
                    addressField = searchAddressCity.get(viewId);
                } else if (field == TAddressSearchField.EASStreet.ordinal()) {
                    addressField = searchAddressStreet.get(viewId);
                } else if (field == TAddressSearchField.EASStreetNumber.ordinal()) {
                    addressField = searchAddressStreetNumber.get(viewId);
                } else if (field == TAddressSearchField.EASCrossing.ordinal()) {
                    addressField = searchAddressCrossing.get(viewId);
                }

                if (addressField != null) {
                    boolean enabled = searchAddressData.isEnabled(field);

                    addressField.setEnabled(enabled);
                    addressField.setClickable(enabled);
                    addressField.setFocusable(enabled);
                    addressField.setFocusableInTouchMode(enabled);
                }

                // The country field has no EditText, so addressField stays null for it and only
                // the flag button is updated. Its image is drawn at alpha 128 out of 255 when
                // disabled and fully opaque when enabled.
                if (field == TAddressSearchField.EASCountry.ordinal()) {
                    ImageButton flagButton = searchAddressFlagIcon.get(viewId);
                    if (flagButton != null) {
                        boolean bEnabled = searchAddressData.isEnabled(field);

                        flagButton.setEnabled(bEnabled);
                        if (bEnabled) {
                            flagButton.setImageAlpha(255);
                        } else {
                            flagButton.setImageAlpha(128);
                        }
                    }
                }
            }
        });
    }

    // Called when the view is closed
    public void notifyCloseView() {
        // This and the following action methods each wrap a single native call in an EngineCall,
        // capturing viewId and the final parameters, and run it with execute.
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }
        };

        call.execute();
    }

    // Called when a hardware button is pressed
    public Boolean onHardwareButtonPressed(final int button) {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                // Boxes the native boolean into the Boolean that EngineCall returns.
                return jniOnHardwareButtonPressed(viewId, button) ? Boolean.TRUE : Boolean.FALSE;
            }
        };

        return call.execute();
    }

    // Called when user press search button
    public void didTapSearchButton() {
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapSearchButton(viewId);
                return null;
            }
        };

        call.execute();
    }

    // Called when user press country button
    public void didTapCountryButton() {
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapCountryButton(viewId);
                return null;
            }
        };

        call.execute();
    }

    // Called when the user selects an item
    public void didTapItem(final int index) {
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapItem(viewId, index);
                return null;
            }
        };

        call.execute();
    }

    // Called when the user changes the value of a field
    public void didChangeFieldValue(final int addressField, final String newString) {
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidChangeFieldValue(viewId, addressField, newString);
                return null;
            }
        };

        call.execute();
    }

    // Called when user presses on an editField
    public void didTapField(final int addressField) {
        EngineCall<Void> call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniDidTapField(viewId, addressField);
                return null;
            }
        };

        call.execute();
    }

    // Create the country icon for the current view.
    public Bitmap getCountryIcon() {
        // Requests a square icon of genericIconSmall size and decodes the returned bytes at that
        // size.
        final int width = UIUtils.IconSizes.genericIconSmall.size;
        final int height = UIUtils.IconSizes.genericIconSmall.size;
        EngineCall<byte[]> call = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetCountryIcon(viewId, width, height);
            }
        };

        byte[] img = call.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    // Create the search button icon for the current view.
    public Bitmap getSearchButtonIcon() {
        // Same as getCountryIcon, but at badgeIcon size and from the search-button native call.
        final int width = UIUtils.IconSizes.badgeIcon.size;
        final int height = UIUtils.IconSizes.badgeIcon.size;
        EngineCall<byte[]> call = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetSearchButtonIcon(viewId, width, height);
            }
        };

        byte[] img = call.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    // The content image of each item.
    public Bitmap getItemContentImage(int itemIndex) {
        // Reads the cached bitmap through getItem, which loads the row first if needed. It returns
        // null for an out-of-range index or a row without an image.
        Item item = getItem(itemIndex);

        return item != null ? item.mContentImage : null;
    }

    // The content image of each item.
    public Bitmap getContentImage(final int index) {
        // Unlike getItemContentImage, this asks the engine again on every call and caches nothing.
        final int size = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> call = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return jniGetContentImage(viewId, index, size, size);
            }
        };

        byte[] img = call.execute();
        return UIUtils.createBitmap(img, size, size);
    }

    // The title for the current control.
    public String getTitle() {
        EngineCall<String> call = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetTitle(viewId);
            }
        };

        return call.execute();
    }

    // Hint message for the EditText corresponding to the addressSearchField.
    public String getHint(final int addressSearchField) {
        EngineCall<String> call = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetHint(viewId, addressSearchField);
            }
        };

        return call.execute();
    }


    // The value for the EditText corresponding to the addressSearchField.
    public String getValue(final int addressSearchField) {
        EngineCall<String> call = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetValue(viewId, addressSearchField);
            }
        };

        return call.execute();
    }

    // The text label for the index element.
    public String getItemText(final int itemIndex) {
        // Cached label through getItem. It returns an empty string, not null, for an out-of-range
        // index.
        Item item = getItem(itemIndex);

        return item != null ? item.mLabel : "";
    }

    // The text label for the index element.
    public String getText(final int index) {
        // Asks the engine for the label each time, bypassing the Item cache.
        EngineCall<String> call = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return jniGetText(viewId, index);
            }
        };

        return call.execute();
    }

    // Whether the search button is enabled or not.
    public Boolean isSearchButtonEnabled() {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsSearchButtonEnabled(viewId);
            }
        };

        return call.execute();
    }

    /**
     * Cached flag through getItem. It is false for an out-of-range index.
     */
    public boolean itemHasContentImage(final int itemIndex) {
        Item item = getItem(itemIndex);

        return item != null ? item.mHasContentImage : false;
    }

    /**
     * Asks the engine directly each time, bypassing the Item cache.
     */
    public Boolean hasContentImage(final int index) {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniHasContentImage(viewId, index);
            }
        };

        return call.execute();
    }

    // Returns the enabled state corresponding field
    public Boolean isEnabled(final int addressField) {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsEnabled(viewId, addressField) ? Boolean.TRUE : Boolean.FALSE;
            }
        };

        return call.execute();
    }

    // Returns the visible state corresponding field
    public Boolean isVisible(final int addressField) {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniIsVisible(viewId, addressField) ? Boolean.TRUE : Boolean.FALSE;
            }
        };

        return call.execute();
    }

    // Get items count.
    public Integer getItemsCount() {
        // Reflects the last list published by refreshAdapterData, not the engine's live count. It
        // is 0 when items is null.
        return (items == null) ? 0 : items.size();
    }

}

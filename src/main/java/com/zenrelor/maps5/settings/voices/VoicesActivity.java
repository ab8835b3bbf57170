/*
 * Shows two screens for voice files and swaps between them by replacing the content view: a list
 * of installed voices with a header radio button for automatic choice, and a shop list for
 * downloads. The VoicesManager singleton supplies the data; the activity registers itself with it
 * in onCreate and onResume, and dataReady attaches whatever adapter it is given. Deleting goes
 * through slot 0 of clickedItemIds, a confirm dialog or context menu, then a background task.
 * isShopView is saved in the bundle so onResume rebuilds the same screen, and Back leaves the shop
 * for the installed list.
 */
package com.zenrelor.maps5.settings.voices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;
import com.zenrelor.maps5.widgets.LazyProgressDialog;

import java.util.Arrays;

public class VoicesActivity extends R66Activity {

    public static final String VOICE_REQUIRED_LISTENER_ID = "com.r66.android.voice.required";

    private static final int DLG_DELETE = 0;

    private static final int DLG_CANCEL_DOWNLOAD = 1;

    private static final String IS_SHOP_VIEW = "IS_SHOP_VIEW";

    private RadioButton rbAutomatic;

    private ExpandableListView listView;

    private BaseVoicesAdapter voicesAdapter;

    /**
     * Four slots start at -1; only slot 0 is written here, with the id awaiting deletion, and the
     * whole array goes to deleteItems and is reset to -1 afterwards.
     */
    private long clickedItemIds[] = createAndFill(-1, 4);

    /**
     * Non-null only while a cancel-download dialog is pending; onCreateDialog builds that dialog
     * from it.
     */
    private CancelDialogHandler cancelDialogHandler;

    /**
     * Read by the child click listener, the Back key and onResume, and kept across recreation
     * through onSaveInstanceState.
     */
    private boolean isShopView = false;

    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down
     * then this Bundle contains the data it most recently supplied in onSaveInstanceState. Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // No content view is set here; onResume builds the layout. The catalog is opened at start
        // only when the manager reports a voice file is required.
        if (startIntent != null) {
            VoicesManager.getInstance().setCurrentActivity(this);
            if (VoicesManager.getInstance().isVoiceFileRequired()) {
                VoicesManager.getInstance().tryOpeningVoicesCatalog();
            }
        }
    }

    /**
     * Rebuilds the installed list from scratch on each call, adding the header, the click, long
     * click and context menu hooks, and the download button that opens the catalog.
     */
    public void switchToAvailableView() {
        setContentView(R.layout.available_voices_list);
        setTitle(getString(R.string.eStrVoices));
        listView = (ExpandableListView) findViewById(android.R.id.list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.available_voices_header, null);
        listView.addHeaderView(header);
        rbAutomatic = (RadioButton) header.findViewById(R.id.rb_automatic);
        rbAutomatic.setChecked(VoicesManager.getInstance().isAutomaticVoice());
        rbAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check reports a click, with -1 instead of an item id; unchecking does
                // nothing.
                if (isChecked) {
                    voicesAdapter.itemClicked(-1);
                }
            }
        });
        registerItemClickListener();
        registerItemLongClickListener();

        registerForContextMenu(listView);

        VoicesManager.getInstance().prepareAvailable(true);

        // With an adapter that has zero groups the header is removed, so the automatic option is
        // not offered over an empty list.
        if (header != null && voicesAdapter != null) {
            if (voicesAdapter.getGroupCount() < 1) {
                listView.removeHeaderView(header);
            }
        }

        final Button b = (Button) findViewById(R.id.btn_download);
        b.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                VoicesManager.getInstance().tryOpeningVoicesCatalog();
            }
        });

        isShopView = false;
    }

    /**
     * rbAutomatic is cleared so currentVoiceChanged does nothing in the shop, and the context menu
     * is unregistered because the shop layout only handles child clicks, not long clicks.
     */
    public void switchToShopView() {
        rbAutomatic = null;
        if (listView != null) {
            unregisterForContextMenu(listView);
        }
        setContentView(R.layout.shop_voices_list);
        setTitle(getString(R.string.eStrDownload));

        listView = (ExpandableListView) findViewById(android.R.id.list);
        registerItemClickListener();

        isShopView = true;
    }

    protected final boolean isShopView() {
        return isShopView;
    }

    /**
     * Only items with content can be deleted. With one group holding one voice this returns
     * without a dialog, so the last installed voice stays; with two groups it always proceeds.
     */
    private final void deleteVoiceItem(VoiceItem item) {
        if (item.isContentAvailable) {
            AvailableVoicesAdapter adapter = VoicesManager.getInstance().getAvailableVoicesAdapter();
            // if last item to be deleted then don't allow the action
            if (adapter.getGroupCount() == 1) {
                VoiceItemGroup group = (VoiceItemGroup) adapter.getGroup(0);
                if (group != null) {
                    if (group.getChildrenCount() <= 1) {
                        return;
                    }
                }
            }
            // The id must be stored before showDialog because the dialog's Yes button deletes
            // whatever is in clickedItemIds.
            clickedItemIds[0] = item.id;
            showDialog(DLG_DELETE);
        }
    }

    /**
     * Used by the installed list: group rows are ignored and voice rows go through
     * deleteVoiceItem, so the same last-voice rule and confirm dialog apply.
     */
    private AdapterView.OnItemLongClickListener deleteGroupLongClick = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            Object object = parent.getAdapter().getItem(position);
            if (!(object instanceof VoiceItemGroup) && (object instanceof VoiceItem)) {
                deleteVoiceItem((VoiceItem) object);
            }
            return true;
        }
    };

    private AdapterView.OnItemLongClickListener ignoreGroupLongClick = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            Object object = parent.getAdapter().getItem(position);
            if (object instanceof VoiceItem) {
                VoiceItem item = (VoiceItem) object;
                if (item.isContentAvailable) {
                    clickedItemIds[0] = item.id;
                    openContextMenu(listView);
                }
            }
            return true;
        }
    };

    /**
     * Expands each group so every voice is visible without tapping a group.
     */
    private void expandAllGroups() {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VoicesManager.getInstance().setCurrentActivity(this);

        // The shop adapter is taken from the manager directly; the installed view relies on
        // switchToAvailableView and prepareAvailable.
        if (isShopView) {
            switchToShopView();
            dataReady(VoicesManager.getInstance().getShopVoicesAdapter());
        } else {
            switchToAvailableView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SHOP_VIEW, isShopView);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this before onResume, so onResume rebuilds the screen that was showing.
        isShopView = savedInstanceState.getBoolean(IS_SHOP_VIEW);
    }

    private void registerItemLongClickListener() {
        listView.setOnItemLongClickListener(deleteGroupLongClick);
    }

    private void registerItemClickListener() {
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // In the shop, tapping a downloaded item that has content asks to delete it
                // instead of reporting the click; every other tap goes to itemClicked with the row
                // id.
                if (isShopView) {
                    Object objectItem = voicesAdapter.getChild(groupPosition, childPosition);
                    if (objectItem instanceof VoiceItem) {
                        VoiceItem item = (VoiceItem) objectItem;
                        if (item.isContentAvailable) {
                            // so we delete if downloaded already
                            if (item.getState().isType(ShopItemState.State.DOWNLOADED)) {
                                deleteVoiceItem(item);
                                return true;
                            }
                        }
                    }
                } 
                // Until dataReady sets an adapter the click is consumed with no effect.
                if (voicesAdapter != null) {
                    voicesAdapter.itemClicked(id);
                }
                return true;
            }
        });
    }

    // see onCreateContextMenu for menu display action
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item is matched by title because the menu entry is added without an id. This path
        // skips the confirm dialog and deletes whatever id the last long click left in slot 0.
        if (item.getTitle().equals(getString(R.string.eStrDel))) {
            doDeleteInBackgroundTask();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(R.string.eStrDel);
    }

    /**
     * Attaching the adapter resets expansion, so groups are expanded again after every call.
     */
    public void dataReady(BaseVoicesAdapter adapter) {
        voicesAdapter = adapter;
        listView.setAdapter(voicesAdapter);
        expandAllGroups();
        listView.invalidateViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in the shop returns to the installed list instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShopView) {
            switchToAvailableView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        VoicesManager vm = VoicesManager.getInstance();
        // When a voice file is required, records on the way out whether a voice was downloaded.
        if (vm.isVoiceFileRequired()) {
            vm.setUserDownloadedVoice(vm.isVoiceDownloaded());
        }
    }

    public void currentVoiceChanged() {
        // Can be called from any thread; the radio button is only touched on the UI thread, and
        // not at all in the shop where rbAutomatic is null.
        runOnUiThread(new Runnable() {

            public void run() {
                if (rbAutomatic != null) {
                    rbAutomatic.setChecked(VoicesManager.getInstance().isAutomaticVoice());
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isShopView) {
            VoicesManager.getInstance().tryOpeningVoicesCatalog();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * For example createAndFill(-1, 4) gives {-1, -1, -1, -1}.
     */
    private static long[] createAndFill(long val, int size) {
        long[] tab = new long[size];
        Arrays.fill(tab, val);
        return tab;
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog. For DLG_DELETE, Yes
     * starts the delete and No only closes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DLG_DELETE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getSimpleDialogView(R.string.eStrTempMapDeleteQuery));
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            doDeleteInBackgroundTask();
                        }

                    }
                };
                builder.setPositiveButton(R.string.eStrYes, listener);
                builder.setNegativeButton(R.string.eStrNo, listener);
                dialog = builder.create();
                break;

            case DLG_CANCEL_DOWNLOAD:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.eStrTempMapCancelDownloadQuery);

                // The cancel listeners are bound here from cancelDialogHandler, so
                // showCancelVoiceDownload must set it before showDialog. The dialog is reused for
                // this id until removeDialog, so showCancelVoiceDownload removes it before a new
                // item's dialog is built.
                if (cancelDialogHandler == null) {
                    dialog = null;
                    break;
                }
                builder.setPositiveButton(R.string.eStrYes, cancelDialogHandler.getListener());
                builder.setNegativeButton(R.string.eStrNo, cancelDialogHandler.getListener());
                dialog = builder.create();
                // The handler keeps the dialog so isCancelDialogShowing can ask whether it is on
                // screen.
                cancelDialogHandler.setDialog(dialog);
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The spinner is shown on the UI thread and cannot be cancelled. deleteItems runs off the UI
     * thread, the adapter refresh is posted back to the UI handler, and the spinner is dismissed
     * in onPostExecute once the work ends.
     */
    private void doDeleteInBackgroundTask() {
        AsyncTask<Void, Void, Boolean> myTask = new AsyncTask<Void, Void, Boolean>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new LazyProgressDialog(VoicesActivity.this);
                progressDialog.setMessage(getText(R.string.eStrProcessing));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                VoicesManager.getInstance().deleteItems(clickedItemIds);
                Handler uiHandler = R66Application.getInstance().getUIHandler();
                uiHandler.post(new Runnable() {

                    public void run() {
                        voicesAdapter.notifyDataSetInvalidated();
                    }
                });
                // Clearing the ids after deletion keeps a later context menu delete from reusing
                // the old id.
                Arrays.fill(clickedItemIds, -1);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
            }
        };
        myTask.execute();
    }

    /**
     * Each call replaces any earlier pending item with this one.
     */
    public void showCancelVoiceDownload(VoiceItem item) {
        removeDialog(DLG_CANCEL_DOWNLOAD);
        cancelDialogHandler = new CancelDialogHandler(item);
        showDialog(DLG_CANCEL_DOWNLOAD);
    }

    /**
     * After this isCancelDialogShowing returns false until showCancelVoiceDownload runs again.
     */
    public void removeCancelDialog() {
        removeDialog(DLG_CANCEL_DOWNLOAD);
        cancelDialogHandler = null;
    }

    public boolean isCancelDialogShowing() {
        return cancelDialogHandler == null ? false : cancelDialogHandler.isDialogShowing();
    }

    /**
     * Binds one item to the Yes/No listener and to the dialog built for it.
     */
    private class CancelDialogHandler {

        VoiceItem item;
        DialogInterface.OnClickListener listener;
        Dialog cancelDownloadDialog;

        CancelDialogHandler(VoiceItem item) {
            this.item = item;
            this.listener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The item is marked canceled only when the native cancel returns
                        // KNoError, but on Yes the dialog is removed either way; No leaves the
                        // download running.
                        if (Native.cancelVoiceDownload(item.id) == R66Error.KNoError.intValue) {
                            item.setCanceled(true);
                        }
                        removeDialog(DLG_CANCEL_DOWNLOAD);
                    }
                }
            };
        }

        void setDialog(Dialog d) {
            cancelDownloadDialog = d;
        }

        Dialog getDialog() {
            return cancelDownloadDialog;
        }

        DialogInterface.OnClickListener getListener() {
            return listener;
        }

        boolean isDialogShowing() {
            return cancelDownloadDialog == null ? false : cancelDownloadDialog.isShowing();
        }
    }
}

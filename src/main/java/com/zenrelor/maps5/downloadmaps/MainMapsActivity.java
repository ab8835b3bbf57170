/*
 * Screen that lists downloaded maps and lets the user delete one. onCreate closes the screen if
 * the engine is not initialized. Otherwise it stores itself in a static instance, binds the
 * manager's downloaded-map list to a MainMapsAdapter, and wires the download button to open
 * MapsExpandableActivity. Tapping a row remembers that map and shows a yes/no dialog. Answering
 * yes deletes the map through DownloadMapsManager, rereads the stored maps and posts a refresh
 * message to a static Handler that updates the adapter.
 */
package com.zenrelor.maps5.downloadmaps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;

public class MainMapsActivity extends R66Activity implements DialogInterface.OnClickListener {
  private static final int DLG_CONFIRM_DELETE = 1;

  private static MainMapsActivity instance;

  private ListView mapsList;
  private MainMapsAdapter adapter;
  private Button downloadButton;
  private DownloadedMap selectedMap;
  private Configuration configuration;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    R66Application r66App = R66Application.getInstance();
    // Without an initialized engine the screen finishes at once, and the return keeps the rest of
    // setup from running, leaving instance as it was.
    if (!r66App.isEngineInitialized()) {
      finish();
      return;
    }

    // Static reference read by runningInstance, the download button listener and the refresh
    // Handler.
    instance = this;
    // Copy of the current configuration, kept so onConfigurationChanged can diff against it.
    configuration = new Configuration(getResources().getConfiguration());
    setTitle(R.string.eStrTempDownloadMaps);
    setProgressBarVisibility(true);
    setContentView(R.layout.maps_main);
    downloadButton = (Button) findViewById(R.id.maps_download_button);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        instance.startActivity(new Intent(instance, MapsExpandableActivity.class));
      }
    });
    mapsList = (ListView) findViewById(R.id.maps_downloaded_list);
    // The adapter shares the list returned by the manager at creation time.
    adapter = new MainMapsAdapter(this, DownloadMapsManager.getInstance().getDownloadedMaps());
    mapsList.setAdapter(adapter);
    mapsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // selectedMap must be set before showDialog, because onPrepareDialog reads its name and
        // version.
        selectedMap = (DownloadedMap) adapter.getItem(index);
        showDialog(DLG_CONFIRM_DELETE);
      }
    });

    setProgressBarVisibility(false);
  }

  public static MainMapsActivity runningInstance() {
    return instance;
  }

  private static final int MSG_REFRESH_LIST = 100;

  /**
   * Refreshes go through this Handler, so notifyDataSetChanged runs on the Handler's thread rather
   * than the caller's; any exception, including one from a null instance, is printed and
   * swallowed.
   */
  private static Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      try {
        if (msg.what == MSG_REFRESH_LIST) {
          instance.adapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  public void notifyDataChanged() {
    handler.sendEmptyMessage(MSG_REFRESH_LIST);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    final Dialog dialog;

    if (id == DLG_CONFIRM_DELETE) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      dialogBuilder.setTitle("");

      // This message is a placeholder; onPrepareDialog replaces it each time the dialog is shown.
      dialog = dialogBuilder.setMessage(getString(R.string.eStrTempMapDeleteQuery))
          .setPositiveButton(R.string.eStrYes, this)
          .setNegativeButton(R.string.eStrNo, this).create();
    } else {
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Runs on every showDialog, unlike onCreateDialog, so the text names the current selection;
    // for example, name "X" with currentVersion 0x00010003 gives "X ( v3.1 ). " followed by the
    // query.
    if (id == DLG_CONFIRM_DELETE) {
      final StringBuilder sbMessage = new StringBuilder();
      // append map name and version
      sbMessage.append(selectedMap.getName())
          .append(" ( v").append(selectedMap.getLocalVersionString()).append(" ). ")
          .append(getString(R.string.eStrTempMapDeleteQuery));

      ((AlertDialog) dialog).setMessage(sbMessage.toString());
    } else {
      super.onPrepareDialog(id, dialog);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();

    if (which == DialogInterface.BUTTON_POSITIVE) {
      // The map is deleted first and the store reread after, so the manager's data reflects the
      // removal before the refresh is posted.
      DownloadMapsManager downloadMapsManager = DownloadMapsManager.getInstance();

      // delete files
      downloadMapsManager.deleteMap(selectedMap);

      // reread map store
      downloadMapsManager.readDownloadedMaps();

      notifyDataChanged();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
    // diff returns a bitmask of the changed fields, and only a locale change triggers restart.
    int cfgChanges = configuration.diff(config);
    if ((cfgChanges & ActivityInfo.CONFIG_LOCALE) != 0) //the locale has changed...
    {
      restart();
    }
    // The new configuration becomes the baseline for the next diff.
    configuration = config;
  }
}

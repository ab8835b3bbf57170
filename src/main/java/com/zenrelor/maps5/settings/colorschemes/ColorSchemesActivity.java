/*
 * Shows color schemes in two modes on one activity: the installed list with a download button, and
 * the shop list. isShopView picks the mode; setAvailableView and setShopView each swap the layout,
 * fetch the new ListView and re-register listeners, and adapters arrive through availableDataReady
 * and shopDataReady. ColorSchemesManager is told the current activity and does the deleting,
 * selecting and error bookkeeping. Deletion and download cancellation run through managed dialogs,
 * with deletableItem and cancelDialogHandler carrying the target item from the click to the
 * dialog.
 */
package com.zenrelor.maps5.settings.colorschemes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

public class ColorSchemesActivity extends R66Activity
{
	private ListView listView;
	/**
	 * Set by a click or long click just before showDialog(DLG_DELETE); the delete handlers read it
	 * later.
	 */
	private ColorSchemeItem deletableItem = null;
	private static final String IS_SHOP_VIEW = "IS_SHOP_VIEW";
	private boolean isShopView = false;
	private AvailableColorSchemesAdapter availableColorSchemesAdapter;
	private ShopColorSchemesAdapter shopColorSchemesAdapter;

	private static final int DLG_DELETE = 0;
	private static final int DLG_CANCEL_DOWNLOAD = 1;
	static final int ERROR = 2;

	protected int currentPosition;

	private CancelDialogHandler cancelDialogHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * One handler serves both modes, so isShopView is checked at click time. In the shop, an item
	 * already on the device opens the delete dialog and any other is passed by id to the shop
	 * adapter; in the installed list the row position selects the scheme.
	 */
	private void registerItemClickListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (isShopView)
				{
					if (shopColorSchemesAdapter != null)
					{
						ColorSchemeItem clickedItem = shopColorSchemesAdapter.getItem(position);
						if (clickedItem.isContentAvailable)
						{
							deletableItem = clickedItem;
							showDialog(DLG_DELETE);
						}
						else
						{
							shopColorSchemesAdapter.itemClicked(shopColorSchemesAdapter.getItem(position).id);
						}
					}
				}
				else
				{
					if (availableColorSchemesAdapter != null)
					{
						availableColorSchemesAdapter.itemClicked(position);
					}
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		// The menu holds the single item added in onCreateContextMenu, so it is recognized by
		// comparing its title with the same string.
		if (item.getTitle().equals(getString(R.string.eStrDel)))
		{
			final int KError = ColorSchemesManager.getInstance().deleteItem(deletableItem);
			if (KError == R66Error.KNoError.intValue)
			{
				// Only the installed-list adapter is refreshed, because the context menu is
				// registered only in that view.
				availableColorSchemesAdapter.notifyDataSetInvalidated();
			}
			else
			{
				// Removing first drops the cached dialog so it is rebuilt with the error the
				// manager now reports.
				removeDialog(ERROR);
				showDialog(ERROR);
			}

			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(R.string.eStrDel);
	}

	/**
	 * This and availableDataReady keep the adapter in a field for the click and dialog handlers,
	 * attach it, and redraw the visible rows.
	 */
	public void shopDataReady(ShopColorSchemesAdapter adapter)
	{
		shopColorSchemesAdapter = adapter;
		listView.setAdapter(adapter);
		listView.invalidateViews();
	}

	public void availableDataReady(AvailableColorSchemesAdapter adapter)
	{
		availableColorSchemesAdapter = adapter;
		listView.setAdapter(adapter);
		listView.invalidateViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		ColorSchemesManager.getInstance().setCurrentActivity(this);

		// isShopView may have been restored from saved state. The shop adapter is taken straight
		// from the manager, while the installed view is rebuilt and its data prepared through
		// prepareAvailable.
		if (isShopView)
		{
			setShopView();
			shopDataReady(ColorSchemesManager.getInstance().getShopColorSchemesAdapter());
		}
		else
		{
			setAvailableView();
		}
	}

	private void registerItemLongClickListener()
	{
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Only the installed list gets this listener. Deletion is offered only for a
				// downloaded scheme that is not the default and not the last row; returning true
				// marks the press handled even when no dialog opens.
				ColorSchemeItem clickedItem = availableColorSchemesAdapter.getItem(i);
				if (!ColorSchemesManager.getInstance().isThisDefaultColorScheme(clickedItem) && availableColorSchemesAdapter.getCount() != 1 && clickedItem.isContentAvailable)
				{
					deletableItem = clickedItem;
					showDialog(DLG_DELETE);
				}

				return true;
			}
		});
	}

	public void setAvailableView()
	{
		setContentView(R.layout.available_color_schemes);
		setTitle(R.string.eStrColorSchemes);

		listView = (ListView) findViewById(android.R.id.list);
		registerItemClickListener();
		registerItemLongClickListener();
		// Each mode switch replaces the ListView, so listeners and the context menu must be
		// registered again on the new one.
		registerForContextMenu(listView);
		Button download = (Button) findViewById(R.id.download_button);
		setDownloadButtonListener(download);

		isShopView = false;

		ColorSchemesManager.getInstance().prepareAvailable(true);
	}

	public void setShopView()
	{
		if (listView != null)
		{
			// The old list is unregistered before its layout is replaced; the shop list gets no
			// long-click listener or context menu.
			unregisterForContextMenu(listView);
		}
		setContentView(R.layout.search_query_result);
		setTitle(R.string.eStrDownload);
		ColorSchemesManager.getInstance().setCurrentActivity(this);
		listView = (ListView) findViewById(R.id.dummy_list);
		registerItemClickListener();

		ColorSchemesManager.getInstance().orientationChanged = false;
		isShopView = true;
	}

	public void setDownloadButtonListener(Button button)
	{
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ColorSchemesManager.getInstance().openColorSchemesCatalog();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back in the shop returns to the installed list instead of leaving the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isShopView)
		{
			setAvailableView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		// Dialogs are cached per id after the first build, so this one's text stays fixed while
		// its listener reads deletableItem and isShopView when a button is pressed.
		case DLG_DELETE:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setView(getSimpleDialogView(R.string.eStrTempMapDeleteQuery));

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						final int KError = ColorSchemesManager.getInstance().deleteItem(deletableItem);
						
						if (KError == R66Error.KNoError.intValue)
						{
							ArrayAdapter<ColorSchemeItem> adapter = isShopView ? shopColorSchemesAdapter
									: availableColorSchemesAdapter;
							if (adapter != null)
							{
								adapter.notifyDataSetInvalidated();
							}
						}
						else
						{
							removeDialog(ERROR);
							showDialog(ERROR);
						}
					}
				}
			};
			dialogBuilder.setPositiveButton(R.string.eStrYes, listener);
			dialogBuilder.setNegativeButton(R.string.eStrNo, listener);
			dialog = dialogBuilder.create();
			break;
		}
		case DLG_CANCEL_DOWNLOAD:
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setMessage(R.string.eStrTempMapCancelDownloadQuery);

			// cancelDialogHandler must be set before showDialog(DLG_CANCEL_DOWNLOAD). Android
			// caches dialogs per id, so showCancelVoiceDownload removes it before a new item's
			// dialog is built.
			if (cancelDialogHandler == null)
			{
				dialog = null;
				break;
			}
			dialogBuilder.setPositiveButton(R.string.eStrYes, cancelDialogHandler.getListener());
			dialogBuilder.setNegativeButton(R.string.eStrNo, cancelDialogHandler.getListener());
			dialog = dialogBuilder.create();
			cancelDialogHandler.setDialog(dialog);
			break;
		}
		case ERROR:
		{
			// The message follows the manager's last error: networking errors get the shared
			// network dialog, and a code fromInt cannot map gets the general message.
			R66Error r66error = R66Error.fromInt(ColorSchemesManager.getInstance().getOccuringError());

			if (AppUtils.isNetworkingError(r66error))
			{
				return AppUtils.createNetworkErrorDialog(ColorSchemesActivity.this);
			}

			String title = getString(r66error == null ? R.string.eStrErrMsgKGeneral : r66error.description);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(title).setCancelable(false)
					.setNeutralButton(R.string.eStrOk, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the mode is saved; onRestoreInstanceState puts it back before onResume builds the
		// matching view.
		outState.putBoolean(IS_SHOP_VIEW, isShopView);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		isShopView = savedInstanceState.getBoolean(IS_SHOP_VIEW);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// The setting is written back from the matched row. Id -1 is stored as "Default", any
		// other id as its file name. Nothing changes when no row matches or the available adapter
		// is not set.
		int selectedIndex = availableColorSchemesAdapter == null ? -1 : availableColorSchemesAdapter.getCurrentColorSchemeIndex();
		
		if(selectedIndex >= 0)
		{
			ColorSchemeItem selected = availableColorSchemesAdapter.getItem(selectedIndex);
			if(selected.id == -1)
			{
				((R66Application) R66Application.getInstance()).getSettingsManger().map.setColorScheme("Default");
			}
			else
			{
				((R66Application) R66Application.getInstance()).getSettingsManger().map.setColorScheme(selected.fileName);
			}
		}
		
		// The current views are kept here, so the title and button text are set again for the
		// active mode and the installed list is prepared once more.
		if (isShopView)
		{
			setTitle(R.string.eStrDownload);
		}
		else
		{
			setTitle(R.string.eStrColorSchemes);
			Button download = (Button) findViewById(R.id.download_button);
			download.setText(R.string.eStrDownload);
			ColorSchemesManager.getInstance().prepareAvailable(true);
		}
	}

	/**
	 * Each call builds a fresh handler, so Yes cancels the item passed here rather than one from
	 * an earlier dialog.
	 */
	public void showCancelVoiceDownload(ColorSchemeItem item)
	{
		removeDialog(DLG_CANCEL_DOWNLOAD);
		cancelDialogHandler = new CancelDialogHandler(item);

		showDialog(DLG_CANCEL_DOWNLOAD);
	}

	/**
	 * Clearing the handler also makes isCancelDialogShowing report false.
	 */
	public void removeCancelDialog()
	{
		removeDialog(DLG_CANCEL_DOWNLOAD);
		cancelDialogHandler = null;
	}

	public boolean isCancelDialogShowing()
	{
		return cancelDialogHandler == null ? false : cancelDialogHandler.isDialogShowing();
	}

	/**
	 * Ties one cancel dialog to the item it would cancel. On Yes the native engine is asked to
	 * stop that item's download, and the item is marked canceled only when the call reports no
	 * error; either button removes the dialog so the next request builds a new one.
	 */
	private class CancelDialogHandler
	{
		ColorSchemeItem item;
		Dialog cancelDownloadDialog;
		DialogInterface.OnClickListener listener;

		CancelDialogHandler(ColorSchemeItem cs)
		{
			this.item = cs;
			listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						int error = Native.cancelColorSchemeDownload(item.id);
						if (error == R66Error.KNoError.intValue)
						{
							item.setCanceledState(true);
						}

					}
					removeDialog(DLG_CANCEL_DOWNLOAD);
				}
			};
		}

		void setDialog(Dialog d)
		{
			cancelDownloadDialog = d;
		}

		Dialog getDialog()
		{
			return cancelDownloadDialog;
		}

		DialogInterface.OnClickListener getListener()
		{
			return listener;
		}

		boolean isDialogShowing()
		{
			// False until onCreateDialog has stored the built dialog.
			return cancelDownloadDialog == null ? false : cancelDownloadDialog.isShowing();
		}
	}
}

/*
 * Drives the color-scheme screens from one shared instance that holds the current activity
 * (weakly), the shop catalog adapter and the installed-schemes adapter. Native engine calls start
 * work such as opening the catalog or downloading a scheme, and the engine's callbacks
 * (onColorSchemesCatalogOpened, the progress, started and completed callbacks) turn results into
 * item states, adapter refreshes and the ERROR dialog. Nonzero error codes are kept in
 * occuringError for that dialog to read. The installed list is loaded from the engine with the
 * "Default" entry moved to the front, and selecting a scheme writes its name into the map
 * settings. setCurrentActivity must be called first, because most methods dereference
 * currentActivity.
 */
package com.zenrelor.maps5.settings.colorschemes;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ColorSchemesManager implements DialogInterface.OnCancelListener
{
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls still share
	 * one instance.
	 */
	static private ColorSchemesManager		instance;
	public boolean			orientationChanged	= false;

	private ShopColorSchemesAdapter			shopColorSchemesAdapter;
	private AvailableColorSchemesAdapter	availableColorSchemesAdapter;
	/**
	 * Holds the last nonzero error code recorded before the ERROR dialog is shown or a delete
	 * fails; it starts at 1 and is exposed through getOccuringError.
	 */
	private int								occuringError		= 1;
	/**
	 * Weak so the singleton does not keep a finished activity alive; get() may return null at any
	 * time, so each use re-reads it.
	 */
	private WeakReference<ColorSchemesActivity>	currentActivity;
	private SettingsManager					sm; 
	public static final String				DEFAULT_COLOR_SCHEME_NAME = "Default";
	public static final int					DEFAULT_COLOR_SCHEME_ID = -1;
	/**
	 * Static flag set once the native side accepts a download and cleared in onDownloadCompleted.
	 */
	static public boolean					downloading	= false;

	private ColorSchemesManager()
	{
		sm = R66Application.getInstance().getSettingsManger();
	}

	static public synchronized ColorSchemesManager getInstance()
	{
		if (null == instance)
		{
			instance = new ColorSchemesManager();
		}
		return instance;
	}

	public String getCurrentColorSchemes()
	{
		return sm.map.getColorScheme();
	}

	public int getOccuringError()
	{
		return occuringError;
	}

	/**
	 * Passes this as the cancel listener, so cancelling the progress dialog runs onCancel. A zero
	 * result means the request was accepted and the list arrives later through
	 * onColorSchemesCatalogOpened; nonzero means it failed at once.
	 */
	public void openColorSchemesCatalog()
	{
		showProgressDialog(R.string.eStrUpdating, this);
		int error = Native.openColorSchemesCatalog();
		if (error != 0)
		{
			closeProgressDialog();
			if (currentActivity.get() != null)
			{
				occuringError = error;
				// Removing the managed dialog before showing it makes the activity build it again,
				// so it reflects the new occuringError instead of a saved instance.
				currentActivity.get().removeDialog(ColorSchemesActivity.ERROR);
				currentActivity.get().showDialog(ColorSchemesActivity.ERROR);
			}
			Log.i("mytag", "error when opening the color schemes catalog " + error);
		}
	}

	public void downloadItem(final long itemId)
	{
		// Posted to the UI handler because the body changes adapter state and shows dialogs.
		R66Application.getInstance().getUIHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				int error = Native.downloadColorSchemeItem(itemId);
				if (error != 0)
				{
					// Marking the item UNAVAILABLE lets itemClicked start a retry on the next tap.
					shopColorSchemesAdapter.setColorSchemeState(itemId, ShopItemState.State.UNAVAILABLE);
					shopColorSchemesAdapter.notifyDataSetChanged();
					if (currentActivity.get() != null)
					{
						occuringError = error;
						currentActivity.get().removeDialog(ColorSchemesActivity.ERROR);
						currentActivity.get().showDialog(ColorSchemesActivity.ERROR);
					}
					Log.i("mytag", "connection error when downloading selected color scheme : " + error);
				}
				else
				{
					downloading = true;
					shopColorSchemesAdapter.setColorSchemeState(itemId, ShopItemState.State.DOWNLOADING);
					shopColorSchemesAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void setColorSchemeList(List<ColorSchemeItem> someColorSchemesItems)
	{
		if (currentActivity.get() != null)
		{
			currentActivity.get().setShopView();
		}

		// The adapter gets its own copy of the list; it is built even when the activity is gone,
		// in which case its context is null.
		List<ColorSchemeItem> colorSchemeItems = new ArrayList<ColorSchemeItem>(someColorSchemesItems);

		// set adapter 
		shopColorSchemesAdapter = new ShopColorSchemesAdapter(currentActivity.get(), colorSchemeItems);
		if (currentActivity.get() != null)
		{
			currentActivity.get().shopDataReady(shopColorSchemesAdapter);
		}
	}

	public static boolean isDownloading()
	{
		return downloading;
	}

	/**
	 * Returns the native error code. Whether the item is the selected scheme is checked before the
	 * native delete and the adapter removal, while the selected index still points at it.
	 */
	public final int deleteItem(ColorSchemeItem item)
	{
		int error;

		boolean isDeletedColorSchemeCurrent = false;
		if (availableColorSchemesAdapter != null)
		{
			int currentColorSchemeIndex = availableColorSchemesAdapter.getCurrentColorSchemeIndex();
			ColorSchemeItem currecntColorScheme = currentColorSchemeIndex >= 0 ? availableColorSchemesAdapter.getItem(currentColorSchemeIndex) : null;
			if (currecntColorScheme != null && item.id== currecntColorScheme.id)
			{
				isDeletedColorSchemeCurrent = true;
			}
		}

		error = Native.deleteColorSchemeItem(item.id);
		if (error == R66Error.KNoError.intValue)
		{
			item.isContentAvailable = false;
			item.setState(ShopItemState.State.UNAVAILABLE);
			// update list adapaters
			if (availableColorSchemesAdapter != null)
			{
				availableColorSchemesAdapter.remove(item);
			}
			// Deleting the selected scheme falls back to Default, then to the first installed
			// scheme with content.
			if (isDeletedColorSchemeCurrent) 
			{
				if(!setDefaultColorScheme())
				{
					setFirstAvailableColorScheme();
				}
			}
		}
		else
		{
			R66Log.error(ColorSchemesManager.class, "Error when deleting color scheme!");
			occuringError = error;
		}
		return error;
	}

	/**
	 * An id not found among installed schemes triggers the same Default-then-first fallback as
	 * deleting the selected scheme.
	 */
	public void setCurrentColorScheme(long colorSchemeId) 
	{
		ColorSchemeItem colorScheme = availableColorSchemesAdapter.getItemById(colorSchemeId);
		if(colorScheme != null)
		{
			setCurrentColorScheme(colorScheme);
		}
		else
		{
			if(!setDefaultColorScheme())
			{
				setFirstAvailableColorScheme();
			}
		}
	}
	
	public void setCurrentColorScheme(ColorSchemeItem colorScheme) 
	{
		// Any file name containing "Default.lgd" is stored as the plain name "Default"; other
		// schemes are stored by their full fileName. The adapter selection is then matched by
		// scheme name.
		if(colorScheme.fileName.contains("Default.lgd"))
		{
			sm.map.setColorScheme("Default");
		} 
		else
		{
			sm.map.setColorScheme(colorScheme.fileName);
		}
		availableColorSchemesAdapter.setSelectedPosition(availableColorSchemesAdapter.getColorSchemeIndex(colorScheme.name));	

	}

	/**
	 * return false if default color scheme is not in list
	 */
	public boolean setDefaultColorScheme()
	{
		// Matches the localized default label from the activity's resources, so this needs a live
		// activity; it returns false when no installed item has that name.
		ColorSchemeItem defaultColorScheme = availableColorSchemesAdapter.getItemByName( currentActivity.get().getText(R.string.eStrDefault).toString());
		if(defaultColorScheme != null)
		{
			setCurrentColorScheme(defaultColorScheme);
			return true;
		}
		return false;
	}

	/**
	 * Picks the first item with isContentAvailable; if none has content, the setting is left
	 * unchanged.
	 */
	public void setFirstAvailableColorScheme()
	{
		if(availableColorSchemesAdapter.getCount() > 0) 
		{
			ColorSchemeItem firstAvailableColorScheme;
			for(int i=0; i  < availableColorSchemesAdapter.getCount(); i++)
			{
				firstAvailableColorScheme = availableColorSchemesAdapter.getItem(i);
				if( firstAvailableColorScheme.isContentAvailable)
				{
					setCurrentColorScheme(availableColorSchemesAdapter.getItem(i));
					break;
				}
			}
		}
		else
		{
			R66Log.info(this, "There is no color scheme available");
		}
	}

	public void onColorSchemesCatalogOpened(final int result, final byte[] buffer)
	{
		Log.i("mytag", "onColorSchemesCatalog opened with result : " + result);
		closeProgressDialog();
		if (result == 0)
		{
			// Result 0 means the buffer holds the serialized catalog; parsing it builds the shop
			// adapter and switches the activity to the shop view.
			setColorSchemeList(ColorSchemeItem.readListFromBuffer(buffer));
		}
		else
		{
			// A finishing activity is skipped so no dialog is shown on a closing screen.
			if (currentActivity.get() != null && !currentActivity.get().isFinishing())
			{
				occuringError = result;
				currentActivity.get().removeDialog(ColorSchemesActivity.ERROR);
				currentActivity.get().showDialog(ColorSchemesActivity.ERROR);
			}
		}
	}

	public void onDownloadProgressUpdated(final long itemId, final int progress)
	{
		R66Log.info(this, "UI Color Scheme Download Progress  id " + itemId + " progress " + progress);
		// Also switches the item to DOWNLOADING if it was in another state.
		shopColorSchemesAdapter.setColorSchemeDownloadProgress(itemId, progress);
		shopColorSchemesAdapter.notifyDataSetChanged();
	}

	public void onColorSchemeDownloadStarted(long itemId, boolean bHasProgress)
	{
		if (bHasProgress)
		{
			shopColorSchemesAdapter.setColorSchemeDownloadProgress(itemId, 0);
			shopColorSchemesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every outcome ends by refreshing the list, clearing downloading and closing any open cancel
	 * dialog. For a cancelled item with result 0, the state falls back to UNAVAILABLE unless the
	 * engine reports the download complete.
	 */
	public void onDownloadCompleted(final long itemId, final int result)
	{
		R66Log.info(this, "UI: Color scheme download complete for item with id : " + itemId + " result is : " + result);
		ColorSchemeItem item = shopColorSchemesAdapter.getItemById(itemId);
		if (result == 0)
		{
			shopColorSchemesAdapter.setColorSchemeState(itemId, ShopItemState.State.DOWNLOADED);
			if (item.isCanceled())
			{
				item.setCanceledState(false);
				if(!Native.isColorSchemeItemDldComplete(itemId))
				{
					shopColorSchemesAdapter.setColorSchemeState(itemId, ShopItemState.State.UNAVAILABLE);
				}
			}
			else
			{
				R66Log.info(this, "UI: Download completed for item with id : " + itemId);
				// Only a download finishing without cancellation marks the content as available.
				item.isContentAvailable = true;
			}
		}
		else
		{
			shopColorSchemesAdapter.setColorSchemeState(itemId, ShopItemState.State.UNAVAILABLE);
			shopColorSchemesAdapter.notifyDataSetChanged();
			if (currentActivity.get() != null)
			{
				occuringError = result;
				currentActivity.get().removeDialog(ColorSchemesActivity.ERROR);
				currentActivity.get().showDialog(ColorSchemesActivity.ERROR);
			}
		}
		shopColorSchemesAdapter.notifyDataSetChanged();
		downloading  = false;
		removeCancelVoiceDownloadDialogIfShowing();
	}

	public void prepareAvailable(boolean forceParse)
	{
		// Parses again only when forced or when no adapter exists yet.
		if ((forceParse) || (availableColorSchemesAdapter == null))
		{
			loadAvailableColorSchemes();
		}
	}

	public void loadAvailableColorSchemes()
	{
		// convert buffer to item list
		List<ColorSchemeItem> availableColorSchemes = ColorSchemeItem.readListFromBuffer(Native.getDownloadedActiveColorSchemes());
		// move the default entry to the front of the list
		if(availableColorSchemes.size() > 0 && !availableColorSchemes.get(0).name.equals(DEFAULT_COLOR_SCHEME_NAME))
		{
			for(int i =0; i< availableColorSchemes.size();i++)
			{
				if(availableColorSchemes.get(i).name.equals(DEFAULT_COLOR_SCHEME_NAME))
				{
					ColorSchemeItem defaultColorScheme = availableColorSchemes.get(i);
					availableColorSchemes.remove(i);
					availableColorSchemes.add(0,defaultColorScheme);
				}
			}
		}
		// set adapter 
		availableColorSchemesAdapter = new AvailableColorSchemesAdapter(currentActivity.get(), availableColorSchemes);
		if (currentActivity.get() != null)
		{
			currentActivity.get().availableDataReady(availableColorSchemesAdapter);
		}
	}

	/**
	 * Needs a live activity, since currentActivity.get() is dereferenced without a null check.
	 */
	public void showProgressDialog(int id, DialogInterface.OnCancelListener cancelListener)
	{
		String msg = currentActivity.get().getText(id).toString();

		currentActivity.get().setDlgProgressText(msg);
		currentActivity.get().setDlgProgresOnCancel(cancelListener);
		currentActivity.get().setDlgProgressVisibility(true);
	}

	public void closeProgressDialog()
	{
		ColorSchemesActivity activity = currentActivity.get();
		if (activity != null)
		{
			activity.setDlgProgressVisibility(false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		// The activity is finished before the native opening operation is cancelled.
		currentActivity.get().finish();
		Native.cancelCurrentOpeningColorSchemeOperation();
	}

	
	public void setCurrentActivity(ColorSchemesActivity currentActivity)
	{
		this.currentActivity = new WeakReference<ColorSchemesActivity>(currentActivity);
	}

	public ShopColorSchemesAdapter getShopColorSchemesAdapter()
	{
		return shopColorSchemesAdapter;
	}

	public AvailableColorSchemesAdapter getAvailableColorSchemesAdapter()
	{
		return availableColorSchemesAdapter;
	}

	public void setAvailableColorSchemeAdapter(AvailableColorSchemesAdapter availableAdapter)
	{
		this.availableColorSchemesAdapter = availableAdapter;
	}
	
	private String getStringRes(int id)
	{
		Context applicationContext = R66Application.getInstance().getApplicationContext();
		if (applicationContext == null)
		{
			R66Log.error(this, "ColorSchemeManager: the context is null");
			return null;
		}
		final String text = applicationContext.getResources().getString(id);
		return text;
	}

	public void onDownloadColorSchemeStart(long itemId)
	{
		// Puts the item in DOWNLOADING with progress 1 before any real progress callback arrives.
		shopColorSchemesAdapter.setColorSchemeDownloadProgress(itemId, 1);
		shopColorSchemesAdapter.notifyDataSetChanged();
	}
	
	public void showCancelVoiceDialog(ColorSchemeItem item)
	{
		currentActivity.get().showCancelVoiceDownload(item);
	}
	
	private void removeCancelVoiceDownloadDialogIfShowing()
	{
		ColorSchemesActivity activity = currentActivity.get();
		if(activity != null && activity.isCancelDialogShowing())
		{
			activity.removeCancelDialog();
		}
	}
	
	public boolean isThisDefaultColorScheme(ColorSchemeItem colorSchemeItem)
	{	
		// Treats a scheme as the default when its id is 0 or its name is exactly "Default".
		if(colorSchemeItem.id == 0 || colorSchemeItem.name.equals(DEFAULT_COLOR_SCHEME_NAME))
		{
			return true;
		}
		return false;		
	}
}

/*
 * Shows the shop's AR car items as list rows and reacts to taps according to each item's download
 * state. Tapping a downloaded car may open the activity's delete dialog, tapping an unavailable or
 * paused car starts or resumes its download through ARCarsManager, and tapping a downloading car
 * opens a cancel confirmation that this adapter builds itself as the activity's IDialogBuilder.
 * Download and preview callbacks call notifyDataSetChanged, so every row is rebuilt from the
 * item's current state. The cancel dialog and the item it targets are held in two fields from the
 * tap until the dialog is dismissed.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.IDialogBuilder;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.icons.R66StoreItemPreviewIcon;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.util.List;

public final class ShopARCarsListAdapter extends ArrayAdapter<ARCarExtrasItem> implements AdapterView.OnItemClickListener, IDialogBuilder,
																						  ARCarsManager.IARCarsDownloadListener, ARCarsManager.IPreviewDownloadListener
{

	private final LayoutInflater layoutInflater;
	private final ExtrasARCarsActivity extrasArCarsActivity;
	/**
	 * Item whose download the cancel dialog will stop; set just before dialog 2 is shown and
	 * cleared again in the dismiss listener.
	 */
	private ARCarExtrasItem cancellableDownloadARCarExtrasItem;
	/**
	 * Cancel dialog currently built, or null; a completed download checks it so the dialog can be
	 * dismissed automatically.
	 */
	private Dialog cancelDownloadDialog;

	public ShopARCarsListAdapter(ExtrasARCarsActivity extrasArCarsActivity, List<ARCarExtrasItem> shopCarItems)
	{
		// The resource id is 0 because getView inflates its own row layout rather than letting
		// ArrayAdapter do it.
		super(extrasArCarsActivity, 0, shopCarItems);
		this.extrasArCarsActivity = extrasArCarsActivity;
		layoutInflater = (LayoutInflater) extrasArCarsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cancellableDownloadARCarExtrasItem = null;
		cancelDownloadDialog = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View recycleView, ViewGroup parent) {

		final ARCarsManager arCarsManager = ARCarsManager.getInstance();
		// Builds a fresh row on every call and fills it from the item at this position.
		final View view = layoutInflater.inflate(R.layout.shop_ar_car_list_item, null);
		final ARCarExtrasItem shopCarItem = getItem(position);
		final long shopCarItemId = shopCarItem.getId();
		
		// A preview that exists or is still downloading is drawn through R66StoreItemPreviewIcon;
		// otherwise a download is requested, and onPreviewDownloadComplete later refreshes the
		// list so the row is rebuilt.
		if (shopCarItem.isImagePreviewAvailable() ||
				arCarsManager.isDownloadingPreview(shopCarItemId))
		{	
			// update preview image
			final ImageView previewImageView = (ImageView) view.findViewById(R.id.ar_car_preview);
			final R66StoreItemPreviewIcon arCarPreviewIcon = new R66StoreItemPreviewIcon(shopCarItemId);
			final Bitmap storeCarBitmap = arCarPreviewIcon.createBitmap();
			// A null bitmap leaves whatever image the row layout already shows.
			if (storeCarBitmap != null)
			{
				previewImageView.setImageBitmap(storeCarBitmap);
			}
		}
		else
		{
			// start asynchronous download of preview image
			if(! arCarsManager.downloadPreview(shopCarItemId, ExtrasARCarsActivity.getGlobalCarsExtrasUiController()))
			{
				final String warnMsg = "Unable to start preview download for car item id " + shopCarItemId;
				R66Log.warn(ShopARCarsListAdapter.class, warnMsg);
			}
		}
		
		final TextView nameTextView = (TextView) view.findViewById(R.id.ar_car_name);
		nameTextView.setText(shopCarItem.getName());
		//update button status icon
		final ImageView statusImage = (ImageView) view.findViewById(R.id.ar_car_status_composite_icon);
		// The icon comes from the item's ShopItemState, so state changes reported by the download
		// callbacks show up on the next refresh.
		statusImage.setImageBitmap((shopCarItem.getState().getIcon()));
		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		final ARCarExtrasItem shopCarItem = getItem(position);
		final ShopItemState shopItemState	= shopCarItem.getState();
		final ARCarsManager arCarsManager = ARCarsManager.getInstance();
	
	    if (shopItemState.isType(ShopItemState.State.DOWNLOADED))
	    {
	    	// Deletion needs more than one available car and must not target the active model; if
	    	// fetching the list throws, allowDelete stays false. Example: with 2 available cars
	    	// the size check passes, but tapping the active one still sets it back to false.
	    	boolean allowDelete = false;
	    	try
	    	{
	    		allowDelete = arCarsManager.getAvailableCars(false).size() > 1;
	    	}
	    	catch (Throwable t)
	    	{
	    		R66Log.error(ShopARCarsListAdapter.class, "onItemClick() - Error while retrieving available cars list!");
	    	}
	    	
	    	if (allowDelete)
	      	{
	    		final long activeCarModelId = Native.arCarsGetActiveCarModelId();
	    		if (shopCarItem.getId() == activeCarModelId)
	    		{
	    			allowDelete = false;
	    		}
	      	}
	    	
	    	if (allowDelete)
	    	{
	    		// The activity is told which item to delete before dialog 1 is shown, so that
	    		// dialog can act on it.
	    		extrasArCarsActivity.setDeletableARCarExtrasItem(shopCarItem);
	            extrasArCarsActivity.showDialog(1);
	    	}
	    }
	    else if (shopItemState.isType(ShopItemState.State.UNAVAILABLE))
	    {
	    	// A non-KNoError result is shown as an error and the item keeps its state.
	    	final int error = arCarsManager.downloadCar(shopCarItem, ExtrasARCarsActivity.getGlobalCarsExtrasUiController());
	    	if(error != R66Error.KNoError.intValue)
	    	{
	    		AppUtils.showError(extrasArCarsActivity, error, false);
	    	}
	    }
	    else if (shopItemState.isType(ShopItemState.State.DOWNLOADING))
	    {
	    	// The item and this builder are registered before showDialog(2), because
	    	// onCreateDialog and the Yes handler read them.
	    	cancellableDownloadARCarExtrasItem = shopCarItem; 
	    	extrasArCarsActivity.setDialogBuilder(this);
            extrasArCarsActivity.showDialog(2);
	    }
	    else if (shopItemState.isType(ShopItemState.State.PAUSED))
	    {
	    	// A paused download is resumed with the same downloadCar call used for a first
	    	// download.
	    	final int error = arCarsManager.downloadCar(shopCarItem, ExtrasARCarsActivity.getGlobalCarsExtrasUiController());
	    	if(error != R66Error.KNoError.intValue)
	    	{
	    		AppUtils.showError(extrasArCarsActivity, error, false);
	    	}
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onARCarDownloadStart(final long carItemId)
	{
		notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onARCarDownloadPaused(final long cardItemId)
	{
		notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onARCarDownloadProgress(final long carItemId, final int progress)
	{
		notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onARCarDownloadCompleted(final long carItemId, final int result, final ARCarExtrasItem carItem)
	{
		// Closes an open cancel prompt only when it belongs to the car that just finished; the
		// dismiss listener then clears the shared fields.
		if ((cancelDownloadDialog != null) && (cancellableDownloadARCarExtrasItem.getId() == carItemId))
		{				
			cancelDownloadDialog.dismiss();
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPreviewDownloadStarted(final long carItemId, final boolean hasProgress)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPreviewDownloadProgress(final long carItemId, final int progress)
	{
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPreviewDownloadComplete(final long carItemId, final int result, final String localPathToPreview)
	{
		notifyDataSetChanged();
	}
	
	////////////////////
	//// IDialogBuilder
	////////////////////
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(int id, Activity callingActivity)
	{
		final Dialog dialog;
		
		// Only dialog id 2 is built here; any other id returns null.
		if (id == 2)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(extrasArCarsActivity);
			builder.setMessage(R.string.eStrTempMapCancelDownloadQuery);

			builder.setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener()
	        {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ARCarsManager.getInstance().cancelCarDownload(cancellableDownloadARCarExtrasItem,
																  ExtrasARCarsActivity.getGlobalCarsExtrasUiController());
					dialog.dismiss();
				}	       
	        });

			builder.setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener()
	        {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}	       
	        });

			// Not cancelable, so the prompt closes only through Yes, No, or a completed download.
			builder.setCancelable(false);
			
			cancelDownloadDialog = builder.create();
			// removeDialog(2) makes the activity call onCreateDialog again on the next
			// showDialog(2) instead of reusing this dialog, and the fields and builder
			// registration are reset for the next tap.
			cancelDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							extrasArCarsActivity.removeDialog(2);
							cancellableDownloadARCarExtrasItem = null;
							cancelDownloadDialog = null;
							extrasArCarsActivity.setDialogBuilder(null);
						}
					});
			dialog = cancelDownloadDialog;
		}
		else
		{
			dialog = null;
		}
		
		return dialog;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dlg)
	{
		// Do nothing
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActivity(Activity activity)
	{
		// Do nothing
	}

}

/*
 * Shows each AR car extra as an inflated row with its preview bitmap, its name and a radio button
 * that marks the active model, and lets a tap switch the active model through the shared
 * ARCarsManager. The adapter keeps its own copy of the active model id and the row last marked
 * active, so a tap can uncheck the old radio and check the new one without rebuilding the list. A
 * long press hands the item to the owning activity, which then shows dialog 1. Download-complete
 * callbacks from the manager call notifyDataSetChanged, which re-reads the active id before
 * redrawing.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.IDialogBuilder;
import com.zenrelor.maps5.util.icons.R66StoreItemPreviewIcon;

import java.util.List;

/**
 * Adapter that is used to display the List containing all available AR car extras
 * and to change the currently selected AR car
 */
public final class AvailableARCarsListAdapter extends ArrayAdapter<ARCarExtrasItem>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IDialogBuilder,
        ARCarsManager.IARCarsDownloadListener, ARCarsManager.IPreviewDownloadListener {

    private final ARCarsManager arCarsManager;
    /**
     * Cached copy of the manager's active model id. getView compares each item id against it, and
     * a successful tap updates it. It only catches up with changes made elsewhere when
     * notifyDataSetChanged runs.
     */
    private long activeCarModelID;
    private final LayoutInflater layoutInflater;
    /**
     * Row whose radio is currently checked. getView sets it when it draws the active item, and
     * onItemClick sets it after a tap. It stays null until then, so the first tap may have no old
     * radio to clear.
     */
    private View selectedView;
    private final ExtrasARCarsActivity extrasArCarsActivity;


    public AvailableARCarsListAdapter(ExtrasARCarsActivity extrasArCarsActivity, List<ARCarExtrasItem> availableCarItems) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(extrasArCarsActivity, 0, availableCarItems);

        this.extrasArCarsActivity = extrasArCarsActivity;

        arCarsManager = ARCarsManager.getInstance();
        activeCarModelID = arCarsManager.getActiveCarModelId();
        layoutInflater = (LayoutInflater) extrasArCarsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        selectedView = null;
    }


    @Override
    public void notifyDataSetChanged() {
        // Re-read the active id before redrawing so that a model changed outside this adapter
        // shows up in the radios.
        activeCarModelID = arCarsManager.getActiveCarModelId();
        super.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View recycleView, ViewGroup parent) {
        // A fresh row is inflated on every call and recycleView is ignored, so views are never
        // reused. selectedView therefore points at the most recently drawn active row.
        View view = layoutInflater.inflate(R.layout.available_ar_car_list_item, null);

        ARCarExtrasItem carItem = getItem(position);
        boolean isActiveCar = (activeCarModelID == carItem.getId());
        if (isActiveCar) {
            selectedView = view;
        }

        //set the preview icon of the AR Car to match the extras ID
        long carItemId = carItem.getId();
        ImageView previewImageView = (ImageView) view.findViewById(R.id.ar_car_preview);
        R66StoreItemPreviewIcon previewIcon = new R66StoreItemPreviewIcon(carItemId);
        Bitmap previewBitmap = previewIcon.createBitmap();
        // If createBitmap returns null, the image view keeps whatever the layout defines.
        if (previewBitmap != null) {
            previewImageView.setImageBitmap(previewBitmap);
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.ar_car_name);
        nameTextView.setText(carItem.getName());

        RadioButton selectedRadioButton = (RadioButton) view.findViewById(R.id.selected_radio);
        selectedRadioButton.setChecked(isActiveCar);
        // The radio is made non-focusable and non-clickable so that taps reach the list row and go
        // through onItemClick instead of toggling the radio directly.
        selectedRadioButton.setFocusable(false);
        selectedRadioButton.setClickable(false);

        return view;
    }


    @Override
    public long getItemId(int position) {
        // Row ids are the extras ids, which is what allows hasStableIds to return true.
        return super.getItem(position).getId();
    }


    @Override
	public boolean hasStableIds() {
		return true;
	}


    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ARCarExtrasItem selectedCarItem = getItem(position);
        if (selectedCarItem != null) {
            // Local state changes only when the manager accepts the file name. Otherwise the
            // radios stay as they were and an error is logged.
            boolean changedCarModel = arCarsManager.setActiveCarModelByFileName(selectedCarItem.getFileName());
            if (changedCarModel) {
                activeCarModelID = selectedCarItem.getId();

                // Uncheck the previous row first, then check the tapped row and remember it, so
                // that only one tracked radio is checked at a time.
                if (selectedView != null) {
                    RadioButton radio = (RadioButton) selectedView.findViewById(R.id.selected_radio);
                    if (radio != null) {
                        radio.setChecked(false);
                    } else {
                        R66Log.error(AvailableARCarsListAdapter.class, "Unable to find RadioButton child for last selected item!");
                    }
                }

                RadioButton radio = (RadioButton) view.findViewById(R.id.selected_radio);
                if (radio != null) {
                    radio.setChecked(true);
                } else {
                    R66Log.error(AvailableARCarsListAdapter.class, "Unable to find RadioButton child for selected item!");
                }

                selectedView = view;
            } else {
                R66Log.error(AvailableARCarsListAdapter.class, "Unable to set active car model to " + selectedCarItem.getName());
            }
        } else {
            R66Log.error(AvailableARCarsListAdapter.class, "Unable to find AR car item at specified index!");
        }
    }


    @Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean consume;

        // A long press is consumed only when the list holds more than one item and the pressed
        // row's radio is unchecked. For example, with 3 items and the active row pressed, consume
        // becomes true and then false, so no dialog appears and false is returned.
        if (adapterView.getAdapter().getCount() > 1) {
            consume = true;
        } else {
            consume = false;
        }

        RadioButton radio = (RadioButton) view.findViewById(R.id.selected_radio);

        //the active car can't be deleted
        consume &= !radio.isChecked();

        if (consume) {
            extrasArCarsActivity.setDeletableARCarExtrasItem(getItem(position));
            extrasArCarsActivity.showDialog(1);
        }

        return consume;
	}


    @Override
    public Dialog onCreateDialog(int id, Activity activity) {
        //dialog creation and handling is done by the ExtrasARCarsActivity
        return null;
    }


    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    }


    @Override
    public void setActivity(Activity activity) {
    }


    /**
     * The start, progress and pause callbacks do nothing. Only download completion triggers a
     * redraw.
     */
    @Override
    public final void onARCarDownloadStart(long carItemId) {
    }

    @Override
    public final void onARCarDownloadProgress(long carItemId, int progress) {
    }

    @Override
    public final void onARCarDownloadPaused(long carItemId) {
    }

    @Override
    public final void onARCarDownloadCompleted(final long carItemId, int result, final ARCarExtrasItem carItem) {
        //Force a refresh of the list items
        notifyDataSetChanged();
    }


    /**
     * Preview start and progress are ignored. On completion, the list is redrawn so that getView
     * builds the preview bitmaps again.
     */
    @Override
    public void onPreviewDownloadStarted(long id, boolean inProgress) {
    }


    @Override
    public void onPreviewDownloadProgress(long id, int percentage) {
    }


    @Override
    public void onPreviewDownloadComplete(long id, int result, String message) {
        //Force a refresh of the list items
        notifyDataSetChanged();
    }
}

/*
 * Shows a licence dialog for a navigation request and reports the user's choice back through
 * sendUIResponse. When no store items are supplied, a message dialog offers either the licences
 * screen or, for the traffic catalog, the store browser. Otherwise each item is listed, and
 * tapping one starts the shopping wizard. The wizard observer turns the wizard's result into a
 * positive or negative confirmation. Cancelling either dialog, or leaving to a licence screen,
 * sends a negative confirmation straight away.
 */
package com.zenrelor.maps5.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.licenses.ContentStoreItem;
import com.zenrelor.maps5.licenses.ExtrasItem;
import com.zenrelor.maps5.licenses.ExtrasListAdapter;
import com.zenrelor.maps5.licenses.IWizardObserver;
import com.zenrelor.maps5.licenses.LicensesActivity;
import com.zenrelor.maps5.licenses.LicensesExpandableActivity;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.LicensesManager;
import com.zenrelor.maps5.licenses.wizard.ShoppingWizard;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.CommonUIConstants;
import com.zenrelor.maps5.util.R66Error;

import java.util.ArrayList;
import java.util.List;

public class NavigationLicensesRequest extends CommonUIDialogRequest
{
    private List<ContentStoreItem> storeItems;
    private LicensesHelper.TCatalogType licenceType;
    /**
     * The observer is handed to ShoppingWizard.startBuying, so the response for a list tap is sent
     * only when the wizard finishes, not when the dialog closes.
     */
    private IWizardObserver licensesObserver = new IWizardObserver()
    {

        @Override
        public void wizardFinished(boolean licenseBought)
        {
            sendUIResponse(licenseBought ? CommonUIConstants.TConfirmationType.ECTPositive
                    : CommonUIConstants.TConfirmationType.ECTNegative);

        }
    };

    public NavigationLicensesRequest(int listenerID_, int dialogID_, List<ContentStoreItem> storeItems_,
            LicensesHelper.TCatalogType t)
    {
        super(listenerID_, dialogID_);
        storeItems = storeItems_;
        licenceType = t;
    }

    @Override
    protected Dialog getDialog(final Activity activity)
    {
        AlertDialog dialog;
        // A null or empty list takes the message branch, so handleBuyLicense never runs with
        // nothing to index.
        if (storeItems == null || storeItems.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.eStrNoLicensesAvailable)
                    .setCancelable(false)
                    .setPositiveButton(R.string.eStrLicenses, new DialogInterface.OnClickListener()
                    {
                        public void onClick(
                                final DialogInterface dialogInterface,
                                final int i)
                        {
                            // Even the positive button answers negative, because no licence was
                            // bought here. The answer is sent before the dialog is removed and
                            // before another screen is opened.
                            handleDenyLicense();
                            activity.removeDialog(getDialogID());
                            // The traffic catalog opens the store browser directly. Every other
                            // catalog type falls back to the general licences screen.
                            if (licenceType == LicensesHelper.TCatalogType.ETrafficCatalog) {

                                openRequiredLicenceCatalog();
                            } else {
                                Intent intent = new Intent(activity, LicensesActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(R.string.eStrCancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialogInterface,
                                final int i)
                        {
                            activity.removeDialog(getDialogID());
                            handleDenyLicense();
                        }
                    });
            dialog = builder.create();

        } else {
            // The copy compiles because ContentStoreItem is an ExtrasItem. It keeps the items in
            // the same order, so the adapter position passed to onClick is also the index into
            // storeItems.
            List<ExtrasItem> storeItemsE = new ArrayList<ExtrasItem>(storeItems);
            ExtrasListAdapter adapter = new ExtrasListAdapter(activity, 0, storeItemsE, true);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.eStrLicenses)

            .setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which)
                {
                    // No response is sent here. It comes later from licensesObserver, once the
                    // wizard ends.
                    activity.removeDialog(getDialogID());
                    handleBuyLicense(dialogInterface, which);

                }
            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                // Back or an outside tap cancels the list, and that counts as a refusal.
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    activity.removeDialog(getDialogID());
                    handleDenyLicense();
                }
            });
            dialog = builder.create();

        }
        return dialog;
    }

    private void handleBuyLicense(final DialogInterface dialogInterface, final int which)
    {
        // which is the tapped adapter row, and it matches storeItems through the order-preserving
        // copy made in getDialog.
        ContentStoreItem extrasItem = storeItems.get(which);
        ShoppingWizard shoppingWizard = ShoppingWizard.getInstance();
        shoppingWizard.startBuying(getActivity(), extrasItem, licensesObserver);

    }

    private void handleDenyLicense()
    {
        sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
    }

    private void openRequiredLicenceCatalog()
    {

        if (licenceType == LicensesHelper.TCatalogType.ETrafficCatalog) {

            // The progress dialog belongs to the current activity. It stays visible until
            // onCatalogOpened hides it.
            final R66Activity activity = getActivity();
            activity.setDlgProgressText(getActivity().getString(R.string.eStrUpdating));
            activity.setDlgProgressIndeterminate(true);
            activity.setDlgProgresOnCancel(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    R66Log.warn(this, "LicensesActivity::openCatalog() - Cancel is not implemented");
                }
            });
            activity.setDlgProgressVisibility(true);

            LicensesManager.getInstance().openStoreBrowserForCatalogType(licenceType,
                    getStoreBrowserListener());
        }

    }

    /**
     * The activity is captured now, so the callback updates the activity that started the request,
     * even when the answer arrives later.
     */
    private LicensesManager.IStoreBrowserListener getStoreBrowserListener()
    {
        final R66Activity activity = getActivity();

        return new LicensesManager.IStoreBrowserListener()
        {
            @Override
            public void onCatalogOpened(int errorCode, byte[] data)
            {
                activity.setDlgProgressVisibility(false);
                // On success the raw catalog bytes and the catalog type value go to the expandable
                // licences screen. A cancel result closes silently, and any other code shows an
                // error.
                if (errorCode == R66Error.KNoError.intValue) {
                    Intent intent = new Intent(activity, LicensesExpandableActivity.class);
                    intent.putExtra("DATA", data);
                    intent.putExtra("INDEX", licenceType.value);
                    activity.startActivity(intent);
                } else if (errorCode != R66Error.KCancel.intValue) {
                    AppUtils.showError(activity, errorCode, false);
                }
            }
        };
    }
}

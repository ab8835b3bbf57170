/*
 * Runs one license purchase from start to finish and is shared as a lazily created singleton.
 * startBuying stores the item and observer in ShoppingHolder and asks LicensesManager to begin;
 * LicensesManager then calls back through the ILicenseBuyingListener methods while content
 * downloads, after which either ShoppingActivity is started to collect pricing and card data or,
 * for an already licensed item, the wizard ends. buyItemLicense or useAlipay submit the purchase,
 * and the completion callbacks show a success or error dialog built in onCreateDialog on the
 * registered control activity. Errors wait in engineError and engineMsg until the error dialog is
 * built and are reset when it closes.
 */
package com.zenrelor.maps5.licenses.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.ContentStoreItem;
import com.zenrelor.maps5.licenses.ExtrasCreditCard;
import com.zenrelor.maps5.licenses.IWizardObserver;
import com.zenrelor.maps5.licenses.LicensesActivity;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.LicensesManager;
import com.zenrelor.maps5.licenses.ShoppingHolder;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.IDialogBuilder;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.widgets.WebViewActivity;

/**
 * This class allows to buy a license locally.
 */
public final class ShoppingWizard implements LicensesManager.ILicenseBuyingListener, DialogInterface.OnCancelListener, IDialogBuilder {
    /**
     * Request code for the Alipay web view; ShoppingActivity.onActivityResult matches it to route
     * the result back here.
     */
    public static final int ALIPAY_TRANSACTION_REQUEST = 1;
    // Identifiers for dialogs
    public static final int DLG_ACTIVATED = 1;
    public static final int DLG_SUBSCRIBED    = 2;

    private static ShoppingWizard INSTANCE = null;

    /**
     * Set in startBuying; true means the item's content only needs downloading because the item
     * already has a usable license.
     */
    private boolean dontBuyLicenseAfterDownload;

    /**
     * Activity on which dialogs and progress are shown; replaced on each setControlActivity call,
     * first by the caller of startBuying and then by ShoppingActivity.
     */
    private R66Activity controlActivity = null;
    /**
     * True from a successful start until a completion callback or finishWizard; cancelBuying and
     * finishShoppingAfterDownload do nothing while it is false.
     */
    private boolean isBuyingStarted = false;

    /**
     * Kept from confirmDownloadingItemContent so the download can be confirmed or declined later.
     */
    private LicensesManager.ConfirmationCallback downloadConfirmationCallback;

    /**
     * Error state read when the error dialog (id 132) is created; a null message is filled in from
     * engineError at that point.
     */
    private String engineMsg = null;
    private int engineError = R66Error.KNoError.intValue;

    private ShoppingWizard() {
    }

    /**
     * Returns instance of ShoppingWizard class.
     *
     * @return instance of ShoppingWizard class.
     */
    public static final ShoppingWizard getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShoppingWizard();
        }
        return INSTANCE;
    }

    /**
     * Sets controlActivity. Sets also dialog builder.
     *
     * @param activity controlActivity to set.
     */
    protected final void setControlActivity(R66Activity activity) {
        controlActivity = activity;
        // The activity then asks this object to create its dialogs through onCreateDialog.
        controlActivity.setDialogBuilder(this);
    }

    /**
     * States whether buying procedure is in progress.
     *
     * @return true if buying procedure is in progress, otherwise false.
     */
    public final boolean isBuyingStarted() {
        return isBuyingStarted;
    }

    /**
     * Starts procedure of buying license. The content is downloaded first if it is not locally available.
     *
     * @param sourceActivity             Parent activity which invokes this method.
     * @param storeItem                  Item to buy.
     * @param shopObserver               Object, which will be notified when wizard finish.
     */
    public final synchronized void startBuying(R66Activity sourceActivity, final ContentStoreItem storeItem,
                                               final IWizardObserver shopObserver) {

        ShoppingHolder shHolder = ShoppingHolder.getInstance();
        shHolder.setStoreItem(storeItem);
        shHolder.setShoppingObserver(shopObserver);

        // Registering activity to manage dialog's creation
        setControlActivity(sourceActivity);

        // Example: content not on the device and a perpetual license gives true even if isExpired
        // reports true; with content already present it is false and the normal purchase follows.
        final ContentStoreItem csItem = ShoppingHolder.getInstance().getStoreItem();
        dontBuyLicenseAfterDownload = !csItem.isContentAvailable() && csItem.hasLicense() && 
                                        (!csItem.getLicense().isExpired() || csItem.getLicense().isPerpetual());

        int err = LicensesManager.getInstance().startBuyingLicense(storeItem.getShopId(), this);

        // On a start error the flag stays false, so cancelBuying later does nothing for this item.
        if (err != R66Error.KNoError.intValue) {
        	engineError = err;
            engineMsg = null;
            controlActivity.showDialog(132);
        } else {

            isBuyingStarted = true;

            // Progress appears only when content must be downloaded; passing this as cancel
            // listener makes cancelling the progress cancel the purchase through onCancel.
            if (!csItem.isContentAvailable()) {
                if (controlActivity != null) {
                    controlActivity.showIndeterminateProgress(R.string.eStrDownloading, this);
                }
            }
        }
    }

    /**
     * Finishes buying process with the selected pricing option and credit card data.
     */
    protected final void buyItemLicense() {
    	// No cancel listener is given, so the progress cannot cancel the purchase while it is
    	// being submitted.
    	controlActivity.showIndeterminateProgress(R.string.eStrUpdating, null);
        final int result = R66Error.KNoError.intValue;

        int err;
        final ShoppingHolder holder = ShoppingHolder.getInstance();
        holder.getPricingInfo();
        final ExtrasCreditCard cCardInfo = holder.getCreditCardInfo();
        final String[] cardData = cCardInfo.getStringData();
        final ExtrasPricingInfo.PricingOption pricingOption = holder.getPricingOption();

        // The selected pricing option's model picks the engine call; any other model is reported
        // as a general error without contacting the engine.
        switch (pricingOption.purchaseModel) {
        case OneTime:
            err = LicensesManager.getInstance().finishBuyingLicense(holder.getStoreItem().getShopId(),
                    holder.getPricingOption().pricingIndex, cCardInfo.getCardType(), cardData);
            break;
        case Subscription:
        	err = LicensesManager.getInstance().finishBuyingSubscription(holder.getStoreItem().getShopId(),
                    holder.getPricingOption().pricingIndex, cCardInfo.getCardType(), cardData);
        	break;
        default:
            err = R66Error.KGeneral.intValue;
        	break;
        }

        // On success the progress stays up until onItemBuyCompleted or onSubscriptionBuyCompleted
        // arrives.
        if (err != result) {
            controlActivity.setDlgProgressVisibility(false);

            engineError = err;
            engineMsg = null;
            controlActivity.showDialog(132);
        }
    }
    
   public void useAlipay () {
       ShoppingHolder holder = ShoppingHolder.getInstance();
       holder.getPricingInfo();
       // The URL is asked for the selected pricing option, so a pricing option must already be set
       // in the holder.
       String alipayUrl = Native.getItemAlipayUrl(holder.getStoreItem().getShopId(),
                                          holder.getPricingOption().pricingIndex);
       
       Log.i("R66::useAlipay()- UI ", "Received Alipay url : " + alipayUrl);
       
       // The payment result comes back through ShoppingActivity.onActivityResult into
       // onAlipayItemBuyCompleted.
       WebViewActivity.openAlipayWebView(controlActivity, alipayUrl , ALIPAY_TRANSACTION_REQUEST);
   }

    /**
     * Cancels buying activated license if it's in progress.
     */
    protected final synchronized void cancelBuying() {

        // The observer learns false even when the engine cancel fails; in that case the error
        // dialog is shown as well.
        if (isBuyingStarted) {
            // Cancel all buy operations.
            int err = LicensesManager.getInstance().cancelBuyingLicense(
                    ShoppingHolder.getInstance().getStoreItem().getShopId());
            if (err != R66Error.KNoError.intValue) {
                engineError = err;
                engineMsg = null;
                controlActivity.showDialog(132);
            }
            notifyObserver(false);
            finishWizard();
        }
    }

    /**
     * Ends the buying process after the content of an already licensed item has been downloaded.
     */
    protected synchronized void finishShoppingAfterDownload() {

        if (isBuyingStarted) {

            // Cancel all buy operations.
            int err = LicensesManager.getInstance().cancelBuyingLicense(
                    ShoppingHolder.getInstance().getStoreItem().getShopId());
            if (err != R66Error.KNoError.intValue) {
                engineError = err;
                engineMsg = null;
                controlActivity.showDialog(132);
            }
            // Reports true because the item already holds a license and its content is now
            // present.
            notifyObserver(true);
            finishWizard();
        }
    }

    /**
     * Release all objects, which live as long as the wizard live.
     */
    private final synchronized void finishWizard() {

        // Clear all shopping data
        ShoppingHolder.destroy();

        // Only ShoppingActivity is closed; an activity that called startBuying itself stays open.
        if (controlActivity instanceof ShoppingActivity) {
            controlActivity.finish();
        }

        isBuyingStarted = false;
    }

    /**
     * Notifies wizard's observer, that wizard has finished its actions.
     */
    private final void notifyObserver(boolean val) {
        // Must run before finishWizard, which destroys the holder storing the observer; every
        // caller here keeps that order.
        IWizardObserver observer = ShoppingHolder.getInstance().getShoppingObserver();
        if (observer != null) {
            observer.wizardFinished(val);
        }
    }
    // -- Methods from ILicenseBuyingListener ------------------------------------------------

    /**
     * Invoked when item's content hasn't been downloaded yet and it's necessary to confirm (by user) the download operation.
     * 
     * @param itemShopId ID of item to buy.
     * @param buyContinueCallback buyContinueCallback
     */
    @Override
    public final void confirmDownloadingItemContent(long itemShopId,
            LicensesManager.ConfirmationCallback buyContinueCallback) {

        // Stores the callback and asks the control activity to show dialog 5.
        downloadConfirmationCallback = buyContinueCallback;

        controlActivity.showDialog(5);
    }

    @Override
    public final synchronized void onItemDownloadStarted(long itemShopId, boolean hasProgress) {
        // Only logs when the activity on top differs from the one showing progress; the download
        // itself is unaffected.
        R66Activity topActivity = (R66Activity)Native.getTopActivity();
        if (controlActivity != topActivity) {
            Log.w("ShoppingWizard.onItemDownloadStarted()", "WARNING: Control activity (" + controlActivity.getClass().getSimpleName() + ") is not top activity (" + topActivity.getClass().getSimpleName() + ")!");
        }
    }

    @Override
    public final synchronized void onItemDownloadProgress(long itemShopId, int progress) {
        // Forwards download progress to the progress dialog of the control activity.
        controlActivity.setDlgProgressValue(progress);
    }

    @Override
    public final synchronized void onItemReadyToBuy(long itemShopId) {
        controlActivity.setDlgProgressVisibility(false);

        // An item that already had a license ends the wizard right after download; otherwise the
        // page flow for pricing and card data begins.
        if (dontBuyLicenseAfterDownload) {
            R66Log.debug(this, "item " + itemShopId + " already had a license so content was downloaded");
        	finishShoppingAfterDownload();
        } else {
        	startBuyActivity();
        }
    }

    @Override
    public final synchronized void onItemBuyCompleted(long itemShopId, int errCode, String message) {
 
    	// On cancel the progress dialog is left alone here.
    	if (errCode != R66Error.KCancel.intValue) {
    		controlActivity.setDlgProgressVisibility(false);
        }

    	isBuyingStarted = false;
        engineError = errCode;
        engineMsg = message;

        // Success with an engine message shows no dialog from this method; without one the
        // activated dialog is built from item name and validity. Any error except cancel shows the
        // error dialog.
        if( errCode == R66Error.KNoError.intValue ) {
            R66Log.debug(this, "onItemBuyCompleted activity = " + hashCode());
            LicensesActivity.ACTIVATION_COMPLETED = true;
            if (engineMsg == null) {

                 controlActivity.showDialog(DLG_ACTIVATED);
            }
        }
        else
        {
        	if (errCode != R66Error.KCancel.intValue) {
        		controlActivity.showDialog(132);
        	}
        }
    }

	@Override
	public void onSubscriptionReadyToBuy(long itemShopId) {
	}

	@Override
	public void onSubscriptionBuyCompleted(long itemShopId, int errCode,
			String message) {
	    // Same handling as onItemBuyCompleted, except that success shows the subscribed dialog.
	    if (errCode != R66Error.KCancel.intValue) {
    		controlActivity.setDlgProgressVisibility(false);
        }

    	isBuyingStarted = false;
        engineError = errCode;
        engineMsg = message;

        if( errCode == R66Error.KNoError.intValue ) {
            R66Log.debug(this, "onSubscriptionBuyCompleted activity = " + hashCode());
            LicensesActivity.ACTIVATION_COMPLETED = true;
            if (engineMsg == null) {

                 controlActivity.showDialog(DLG_SUBSCRIBED);
            }
        }
        else
        {
        	if (errCode != R66Error.KCancel.intValue) {
        		controlActivity.showDialog(132);
        	}
        }
	}
	
	@Override
	public void onUnsubscribeCompleted(long itemShopId, int errCode, String message) {
	}
	
   /**
    * Invoked when Alipay buying process is completed.<br><br>
    *
    * @param errCode            Result of buying operation.
    */
   public final synchronized void onAlipayItemBuyCompleted (int errCode) {
       // Buying is no longer in progress.
       isBuyingStarted = false;

       // After a successful Alipay payment the license keys are synchronized; only a
       // synchronization error other than cancel produces the error dialog.
       if(errCode == R66Error.KNoError.intValue) {
           R66Log.debug(this, "onAlipayItemBuyCompleted activity = " + hashCode());
           LicensesActivity.ACTIVATION_COMPLETED = true;
           // synchronize license keys after the purchase
           LicensesManager.IKeySynchronizationCallback callback = new LicensesManager.IKeySynchronizationCallback () {

               @Override
               public void onKeySynchronizationCompleted( int error ) {
                   if(error != R66Error.KNoError.intValue && error != R66Error.KCancel.intValue) {
                       engineError = error;
                       controlActivity.showDialog(132);
                   }
               }
           };
           LicensesManager.getInstance().synchronizeLicenseKeys(callback);
       }
       else if(errCode != R66Error.KCancel.intValue){
           // A failed payment other than cancel shows the error dialog with the engine's error
           // code.
           engineError = errCode;
           controlActivity.showDialog(132);
       }
   }

    public void startBuyActivity() {
        // Opens the page flow; ShoppingActivity registers itself as control activity in its
        // onCreate.
        Intent buyLicense = new Intent(controlActivity, ShoppingActivity.class);
        controlActivity.startActivity(buyLicense);
    }
    
   private final DialogInterface.OnClickListener getDlgErrorClickListener () {
       return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The error state is cleared after finishing so a later error dialog does not show
                // the old message.
                dialog.cancel();
                notifyObserver(false);
                finishWizard();

                engineError = R66Error.KNoError.intValue; // Set default OK value
                engineMsg = null;
            }
        };
   }

    /**
     * Creates OnCancelListener for error dialog.
     *
     * @param contextActivity Activity which contains this wizard.
     * @return OnCancelListener for error dialog.
     */
    private final DialogInterface.OnCancelListener getDlgErrorCancelListener(final R66Activity contextActivity) {
        return new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                notifyObserver(false);
                finishWizard();

                engineError = R66Error.KNoError.intValue; // Set default OK value
                engineMsg = null;

                // Android reuses a managed dialog once created; removing it makes the next
                // showDialog(132) call onCreateDialog again with the current error.
                contextActivity.removeDialog(132);
            }
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zenrelor.maps5.util.IDialogBuilder#onCreateDialog(int,
     * android.app.Activity)
     */
    // -- IDialogBuilder methods -------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(final int id, final Activity callerActivity) {
        Dialog result = null;
        switch (id) {
        case DLG_SUBSCRIBED:
        case DLG_ACTIVATED:
            R66Log.debug(this, "onCreateDialog activity = " + hashCode());
            // An engine message is shown as it is; otherwise the text is assembled as bold HTML
            // such as "<b>name validity</b>" and inserted into the completed-purchase string.
            CharSequence message = engineMsg;
            if (message == null) {
                ContentStoreItem item = ShoppingHolder.getInstance().getStoreItem();
                StringBuilder strBuff = new StringBuilder("<b>");
                strBuff.append(LicensesHelper.getFullName(controlActivity, item)).append(' ')
                    .append(LicensesHelper.formatValidityPeriod(controlActivity, ShoppingHolder.getInstance().getPricingOption()))
                    .append("</b>");
                message = Html.fromHtml(String.format(
                        controlActivity.getString(R.string.eStrTempPurchaseCompletedMsg),
                        strBuff.toString()));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(controlActivity);
            builder.setTitle(R.string.eStrTempPurchaseCompleted);
            builder.setMessage(message);
            // Not cancelable, so the OK button is the only way out and the observer is told true.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        engineError = R66Error.KNoError.intValue; // Set default OK value
                        engineMsg = null;
                        dialog.dismiss();
                        notifyObserver(true);
                        finishWizard();
                }
            });
            result = builder.create();
            break;
        case 132: // error dialog
            // A missing message is derived from engineError through AppUtils.getEngineMessage.
            if (engineMsg == null) {
                engineMsg = AppUtils.getEngineMessage(controlActivity, engineError, null);
            }
            result = AppUtils.createErrorDlg(controlActivity, engineMsg, getDlgErrorCancelListener(controlActivity),
                    getDlgErrorClickListener());
            break;
        }
        // Ids not handled here return null.
        return result;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dlg) {
    }

    @Override
    public void setActivity(Activity act) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        // Cancel listener for the download progress set up in startBuying; cancelling it cancels
        // the whole purchase.
        ShoppingWizard.getInstance().cancelBuying();
    }

	public boolean isDontBuyLicenseAfterDownload() {
		return dontBuyLicenseAfterDownload;
	}
}

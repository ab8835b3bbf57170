/*
 * Bridges the native licensing engine to Java callers: public methods store the caller's listener
 * and then start a native operation, and the engine reports back through the one LicensesListener
 * registered when the singleton is built. Key synchronization, voucher activation and store
 * browsing each use a single listener slot. A new request overwrites that slot, and the slot is
 * cleared after its one result. Purchase, subscription and unsubscribe flows instead keep one
 * listener per shop item id in a map, so several items can be in flight at once. An entry lasts
 * until that item's completion callback or a failed start.
 */
package com.zenrelor.maps5.licenses;

import android.util.Log;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.util.HashMap;

public final class LicensesManager
{

    /**
     * Per-item purchase events, routed by shop id to the listener given when the buy, subscribe or
     * terminate request started.
     */
    public interface ILicenseBuyingListener
    {

        /**
         * The answer must be given through confirmationCallback, which forwards it to the engine
         * for this item id.
         */
        void confirmDownloadingItemContent(long itemShopId, ConfirmationCallback confirmationCallback);

        void onItemBuyCompleted(long itemShopId, int result, String message);

        void onItemDownloadProgress(long itemShopId, int progress);

        void onItemDownloadStarted(long itemShopId, boolean hasProgress);

        void onItemReadyToBuy(long itemShopId);

        void onSubscriptionBuyCompleted(long itemShopId, int result, String message);

        void onSubscriptionReadyToBuy(long itemShopId);

        void onUnsubscribeCompleted(long itemShopId, int result, String message);
    }

    /**
     * Every callback here is empty, so a caller can extend this and override only the events it
     * needs.
     */
    public static class LicenseBuyingAdapter
            implements ILicenseBuyingListener
    {

        public void confirmDownloadingItemContent( long itemShopId, ConfirmationCallback confirmationCallback )
        {
        }

        public void onItemBuyCompleted( long itemShopId, int result, String message )
        {
        }

        public void onItemDownloadProgress( long itemShopId, int progress )
        {
        }

        public void onItemDownloadStarted( long itemShopId, boolean hasProgress )
        {
        }

        public void onItemReadyToBuy( long itemShopId )
        {
        }

        public void onSubscriptionBuyCompleted( long itemShopId, int result, String message )
        {
        }

        public void onSubscriptionReadyToBuy( long itemShopId )
        {
        }

        public void onUnsubscribeCompleted( long itemShopId, int result, String message )
        {
        }

        public LicenseBuyingAdapter()
        {
        }
    }

    /**
     * Carries the user's answer for one item back to the engine; only LicensesListener can create
     * it, binding it to the item id the engine asked about.
     */
    public static final class ConfirmationCallback
    {

        /**
         * Each call forwards ok to the engine for the stored item id.
         */
        public final void confirm( boolean ok )
        {
            Native.licensesConfirmDownloadingItemContent(itemShopId, ok);
        }

        private final long itemShopId;

        private ConfirmationCallback( long itemShopId )
        {
            this.itemShopId = itemShopId;
        }

    }

    public interface IContentUpdateListener
    {

        void onContentUpdateComplete( LicensesHelper.TExtrasType extrasType, int result );

        void onContentUpdateProgress( LicensesHelper.TExtrasType extrasType, int progress );

        void onContentUpdateStart( LicensesHelper.TExtrasType extrasType );
    }

    public interface IKeySynchronizationCallback
    {

        void onKeySynchronizationCompleted( int result );
    }

    public interface IStoreBrowserListener
    {

        void onCatalogOpened( int result, byte byteContent[] );
    }

    public interface IVoucherActivationCallback
    {

        void onVoucherActivateResult( int result, String message );
    }

    /**
     * Receives the engine's callbacks and dispatches them: item events go to the map entry for
     * their shop id, and one-shot results go to the matching single slot, which is then cleared.
     */
    private final class LicensesListener
            implements ILicensesListener
    {

        public void ConfirmDownloadingItemContent( long itemShopId )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("ConfirmDownloadingItemContent( itemShopId = ").append(itemShopId).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.confirmDownloadingItemContent(itemShopId, new ConfirmationCallback(itemShopId));
            else
                // nobody to ask, so the download is accepted
                Native.licensesConfirmDownloadingItemContent(itemShopId, true);
        }

        public void OnActivateWithVoucherCodeCompleted( int result, String message )
        {
            if (voucherActivationListener != null)
            {
                voucherActivationListener.onVoucherActivateResult(result, message);
                // Clearing the slot means a later result with no new request reaches nobody.
                voucherActivationListener = null;
            }
        }

        public void OnCatalogOpened( int result, byte byteContent[] )
        {
            if (storeBrowserListener != null)
            {
                storeBrowserListener.onCatalogOpened(result, byteContent);
                // The catalog listener is single-use, so each open call has to pass it again.
                storeBrowserListener = null;
            }
        }

        public void OnItemBuyCompleted( long itemShopId, int result, String message )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnItemBuyCompleted( itemShopId = ").append(itemShopId).append(", code = ").append(result).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onItemBuyCompleted(itemShopId, result, message);
            // Removal runs even when no listener was found; progress, start and ready events never
            // remove the entry, only the three completion events do.
            removeLicenseBuyingListener(itemShopId);
        }

        public void OnItemDownloadProgress( long itemShopId, int progress )
        {
            Log.i("R66::LicensesManager", "OnItemDownloadProgress()");
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onItemDownloadProgress(itemShopId, progress);
        }

        public void OnItemDownloadStarted( long itemShopId, boolean hasProgress )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnItemDownloadStarted( itemShopId = ").append(itemShopId).append(", hasProgress = ").append(hasProgress).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onItemDownloadStarted(itemShopId, hasProgress);
        }

        public void OnItemReadyToBuy( long itemShopId )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnItemReadyToBuy( itemShopId = ").append(itemShopId).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onItemReadyToBuy(itemShopId);
        }

        public void OnKeysSyncronizationCompleted( int result )
        {
            if (keySynchronizationListener != null)
            {
                keySynchronizationListener.onKeySynchronizationCompleted(result);
                keySynchronizationListener = null;
            }
        }

        public void OnSubscriptionBuyCompleted( long itemShopId, int result, String message )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnSubscriptionBuyCompleted( itemShopId = ").append(itemShopId).append(", code = ").append(result).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onSubscriptionBuyCompleted(itemShopId, result, message);
            removeLicenseBuyingListener(itemShopId);
        }

        public void OnSubscriptionReadyToBuy( long itemShopId )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnSubscriptionReadyToBuy( itemShopId = ").append(itemShopId).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onSubscriptionReadyToBuy(itemShopId);
        }

        public void OnUnsubscribeCompleted( long itemShopId, int result, String message )
        {
            Log.i("R66::LicensesManager", (new StringBuilder())
                    .append("OnUnsubscribeCompleted( itemShopId = ").append(itemShopId).append(", code = ").append(result).append(" )").toString());
            ILicenseBuyingListener buyingListener = getLicenseBuyingListener(itemShopId);
            if (buyingListener != null)
                buyingListener.onUnsubscribeCompleted(itemShopId, result, message);
            removeLicenseBuyingListener(itemShopId);
        }

        private LicensesListener()
        {
        }

    }

    /**
     * Bit values OR-ed into SHOP_FLAGS; each constant owns one bit.
     */
    private enum TShopFlags
    {
        EHtcLocationsInstalled(1);

        public final int flag;

        private TShopFlags( int flag )
        {
            this.flag = flag;
        }
    }


    /**
     * Lazily creates the one instance; its constructor registers licensesListener with the engine,
     * so this first call is what connects engine callbacks to this class.
     */
    public static final LicensesManager getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new LicensesManager();
        return INSTANCE;
    }

    /**
     * Returns the same dispatcher instance that the constructor registered with the engine.
     */
    public ILicensesListener getLicensesListener()
    {
        return licensesListener;
    }

    public final void synchronizeLicenseKeys( IKeySynchronizationCallback callback )
    {
        // The slot is set before the native call starts, and a second call before the result
        // arrives replaces the first callback.
        keySynchronizationListener = callback;
        Native.licensesSynchronizeLicenseKeys(callback);
    }

    public final void activateVoucherCode( String vCode, String eMail, String language, IVoucherActivationCallback callback )
    {
        voucherActivationListener = callback;
        Native.licensesActivateWithVoucherCode(vCode, eMail, language);
    }

    public final void openStoreBrowserForRequiredNavigationLicenses( IStoreBrowserListener listener )
    {
        // All open calls share one slot, so the next catalog result goes only to the listener of
        // the latest open or navigation request.
        storeBrowserListener = listener;
        Native.licensesOpenNavigationLicensesBrowser();
    }

    public final void openStoreBrowserForRequiredTrafficLicenses( IStoreBrowserListener listener )
    {
        storeBrowserListener = listener;
        Native.licensesOpenTrafficLicensesBrowser();
    }

    public final void openStoreBrowserForRequiredSafetyLicenses( IStoreBrowserListener listener )
    {
        storeBrowserListener = listener;
        Native.licensesOpenSafetyLicensesBrowser();
    }

    public final void openStoreBrowserForCatalogType( LicensesHelper.TCatalogType catType, IStoreBrowserListener listener )
    {
        storeBrowserListener = listener;
        Native.licensesOpenStoreBrowser(catType.value);
    }

    /**
     * Leaves storeBrowserListener unchanged.
     */
    public final void closeStoreBrowser()
    {
        Native.licensesCloseStoreBrowser();
    }

    public final void openSubcatalog( int catalogId, IStoreBrowserListener listener )
    {
        storeBrowserListener = listener;
        Native.licensesOpenSubcatalog(catalogId);
    }

    public final void openParentCatalog( IStoreBrowserListener listener )
    {
        storeBrowserListener = listener;
        Native.licensesOpenParentCatalog();
    }

    /**
     * Registers the listener before starting so engine events for this id can find it; on any
     * result other than KNoError the entry is removed again and the engine's code is returned.
     * Starting twice for the same id replaces the first listener.
     */
    public final int startBuyingLicense( long itemShopId, ILicenseBuyingListener listener )
    {
        addLicenseBuyingListener(itemShopId, listener);
        int res = Native.licensesStartBuyingLicense(itemShopId);
        if (res != R66Error.KNoError.intValue)
            removeLicenseBuyingListener(itemShopId);
        return res;
    }

    /**
     * Does not remove the item's listener; the entry stays until a completion callback for this id
     * arrives.
     */
    public final int cancelBuyingLicense( long itemShopId )
    {
        return Native.licensesCancelBuyingLicense(itemShopId);
    }

    /**
     * The registered listener stays in place; the return code is the engine's.
     */
    public final int finishBuyingLicense( long itemShopId, int priceIndex, int cCardIndex, String cCardData[] )
    {
        return Native.licensesFinishBuyingLicense(itemShopId, priceIndex, cCardIndex, cCardData);
    }

    /**
     * Same register-then-roll-back pattern as startBuyingLicense, ended by
     * onSubscriptionBuyCompleted.
     */
    public final int startBuyingSubscription( long itemShopId, ILicenseBuyingListener listener )
    {
        addLicenseBuyingListener(itemShopId, listener);
        int res = Native.licensesStartBuyingSubscription(itemShopId);
        if (res != R66Error.KNoError.intValue)
            removeLicenseBuyingListener(itemShopId);
        return res;
    }

    public final int cancelBuyingSubscription( long itemShopId )
    {
        return Native.licensesCancelBuyingSubscription(itemShopId);
    }

    public final int finishBuyingSubscription( long itemShopId, int priceIndex, int cCardIndex, String cCardData[] )
    {
        return Native.licensesFinishBuyingSubscription(itemShopId, priceIndex, cCardIndex, cCardData);
    }

    /**
     * Uses the same per-id map as purchases; onUnsubscribeCompleted removes the entry.
     */
    public final int terminateSubscription( long itemShopId, ILicenseBuyingListener listener )
    {
        addLicenseBuyingListener(itemShopId, listener);
        int res = Native.licensesTerminateSubscription(itemShopId);
        if (res != R66Error.KNoError.intValue)
            removeLicenseBuyingListener(itemShopId);
        return res;
    }

    /**
     * Starts a traffic or safety camera update and hands the listener straight to the engine. Any
     * other extras type throws UnsupportedOperationException without starting a native update.
     */
    public final int updateContent( LicensesHelper.TExtrasType extrasType, IContentUpdateListener listener )
    {
        int res;
        contentUpdateListener = listener;
        switch(extrasType)
        {
        case ETraffic:
            res = Native.updateTrafficInfo(listener);
            break;
        case ESafetyCamera:
            res = Native.updateSafetyCameras(listener);
            break;
        default:

            throw new UnsupportedOperationException("Content update for given extras type is not currently supported");
        }
        return res;
    }

    /**
     * Supports the same two types as updateContent and throws for the rest.
     */
    public final void cancelContentUpdate( LicensesHelper.TExtrasType extrasType )
    {
        switch(extrasType)
        {
        case ETraffic:
            Native.cancelUpdateTrafficInfo();
            break;
        case ESafetyCamera:
            Native.cancelUpdateSafetyCameras();
            break;
        default:
            throw new UnsupportedOperationException("Content update for given extras type is not currently supported. ");
        }

    }

    /**
     * Creates the map on first use; put replaces any listener already stored for the id. All three
     * map methods synchronize on this instance.
     */
    private final synchronized void addLicenseBuyingListener( long itemShopId, ILicenseBuyingListener licenseBuyingListener )
    {
        if (licenseBuyingListeners == null)
            licenseBuyingListeners = new HashMap<Long, ILicenseBuyingListener>(2);
        licenseBuyingListeners.put(Long.valueOf(itemShopId), licenseBuyingListener);
    }

    /**
     * Drops the map once it is empty, so a null map and an empty one mean the same to
     * getLicenseBuyingListener.
     */
    private final synchronized void removeLicenseBuyingListener( long itemShopId )
    {
        if (licenseBuyingListeners != null)
        {
            licenseBuyingListeners.remove(Long.valueOf(itemShopId));
            if (licenseBuyingListeners.isEmpty())
                licenseBuyingListeners = null;
        }
    }

    private final synchronized ILicenseBuyingListener getLicenseBuyingListener( long itemShopId )
    {
        // Returns null when the map is absent or has no entry for the id; callers then skip the
        // event.
        return licenseBuyingListeners != null ? (ILicenseBuyingListener)licenseBuyingListeners.get(Long.valueOf(itemShopId)) : null;
    }

    private LicensesManager()
    {
        licensesListener = new LicensesListener();
        Native.setLicensesListener(licensesListener);
    }

    private static final String TAG = "R66::LicensesManager";
    private static final String HTC_LOCATIONS_PKG = "com.htc.laputa";
    private static LicensesManager INSTANCE = null;
    /**
     * Bitmask of TShopFlags: 0 when no flag applies, 1 when the checked package is installed.
     */
    public static final int SHOP_FLAGS;
    private final LicensesListener licensesListener;
    private IKeySynchronizationCallback keySynchronizationListener;
    private IVoucherActivationCallback voucherActivationListener;
    private IStoreBrowserListener storeBrowserListener;
    /**
     * Null whenever no purchase flow is registered.
     */
    private HashMap<Long, ILicenseBuyingListener> licenseBuyingListeners;
    private IContentUpdateListener contentUpdateListener;

    // shop flags depend on which helper applications are installed on the device
    static 
    {
        // Starts from no bits; with the package installed this becomes 0 | 1 = 1.
        int shopFlags = 0;
        if (AppUtils.isApplicationInstalled(R66Application.getInstance(), "com.htc.laputa"))
            shopFlags |= TShopFlags.EHtcLocationsInstalled.flag;
        SHOP_FLAGS = shopFlags;
    }

}

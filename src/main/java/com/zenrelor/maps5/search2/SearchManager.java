/*
 * Runs every search against the native engine and hands the results back to the screen that
 * started it. Each public search method records the search type and calls prepareNewSearch, which
 * sets the reference point, clears the cancel flag and stores a weak reference to the caller,
 * before it calls Native. A failure to start shows a general error dialog straight away. The
 * engine answers through the static callbacks at the end, which post to the UI handler. Those
 * callbacks drive searchStarted (progress dialog), onSearchError, and handleSearchResult, which
 * stores the four result sets and opens either the details screen or the results list.
 */
package com.zenrelor.maps5.search2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.IR66Activity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.navigation.INavigation;
import com.zenrelor.maps5.search2.address.GuidedSearchHelper;
import com.zenrelor.maps5.search2.favourites.CommonUIFavouritesManager;
import com.zenrelor.maps5.search2.favourites.IFavouritesManager;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.CommonUIConstants;
import com.zenrelor.maps5.util.R66Error;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    /**
     * Eagerly created singleton; the private constructor keeps getInstance the only way in, and
     * the static callbacks below dispatch to this instance.
     */
    private static SearchManager ourInstance = new SearchManager();

    /**
     * Weak, so a pending search does not keep the calling screen alive. It is cleared once a
     * result list is started or an error dialog is shown, so later result callbacks stop at the
     * null-wrapper check.
     */
    private WeakReference<ISearchActivityWrapper> searchActivityRef;

    /**
     * The four sets from the last completed search that was not canceled; each completion replaces
     * all four, even if the caller is gone.
     */
    private SearchResult resultsAroundPos;
    private SearchResult resultsAroundDest;
    private SearchResult resultsAlongRoute;
    private SearchResult resultsFavorites;

    /**
     * Reference point used for the current search, or null when the engine was told to use its
     * default.
     */
    private WGSPoint referencePoint;
    private String whatsNearbyTitle;
    private String searchAroundTitle;

    /**
     * Set by the progress dialog's cancel listener and reset by prepareNewSearch; while true,
     * result and error callbacks show nothing.
     */
    private boolean searchCanceled = false;

    /**
     * Read by handleSearchResult to choose the no-results message and the extras for the results
     * list.
     */
    private SearchType searchType = SearchType.NONE;

    private GuidedSearchHelper guidedSearchHelper = new GuidedSearchHelper();

    private SearchManager() {
    }

    public static SearchManager getInstance() {
        return ourInstance;
    }

    public GuidedSearchHelper getGuidedSearchHelper() {
        return guidedSearchHelper;
    }

    /**
     * The type and the caller are recorded before the native call, because the completion handler
     * reads them to route the results. Only a failure to start is reported here; results and later
     * errors arrive through the callbacks.
     */
    public void freeTextSearch(ISearchActivityWrapper _callingActivity, String text) {
        searchType = SearchType.FREE_TEXT;
        prepareNewSearch(_callingActivity);
        int res = Native.search(text);
        if (res != R66Error.KNoError.intValue) {
            showMessageDialog(R.string.eStrErrMsgKGeneral);
        }
    }

    public void whatsNearbySearch(ISearchActivityWrapper _callingActivity, WGSPoint refPoint) {
        searchType = SearchType.WHATS_NEARBY;
        prepareNewSearch(_callingActivity);
        // Assigned after prepareNewSearch, so refPoint replaces whatever point the caller's
        // wrapper supplied; the search itself receives refPoint's coordinates directly.
        referencePoint = refPoint;
        int res;
        res = Native.whatsNearby(refPoint.getLatitude(),
                refPoint.getLongitude(),
                refPoint.getAltitude());
        if (res != R66Error.KNoError.intValue) {
            showMessageDialog(R.string.eStrErrMsgKGeneral);
        }
    }

    public void searchAddress(ISearchActivityWrapper _callingActivity,
            String strCountry,
            String strCounty,
            String strSettlement,
            String strCity,
            String strStreet,
            String strHousenumber,
            String strPostcode,
            boolean bForceFreeTextSearch) {
        searchType = SearchType.ADDRESS;
        prepareNewSearch(_callingActivity);
        int res = Native.searchAddress(strCountry, strCounty, strSettlement, strCity, strStreet, strHousenumber, strPostcode, bForceFreeTextSearch);
        if (res != R66Error.KNoError.intValue) {
            showMessageDialog(R.string.eStrErrMsgKGeneral);
        }
    }

    /**
     * Uses the same native call as searchAlongRoute. The POI type falls into the last branch of
     * the result handling, which adds IS_SEARCH_AROUND only when the caller supplies a reference
     * point.
     */
    public void searchNearby(ISearchActivityWrapper _callingActivity, int POIId) {
        searchType = SearchType.POI;
        prepareNewSearch(_callingActivity);
        int res = Native.searchNearby(POIId);
        if (res != R66Error.KNoError.intValue) {
            showMessageDialog(R.string.eStrErrMsgKGeneral);
        }
    }

    public void searchAlongRoute(ISearchActivityWrapper _callingActivity, int POIId) {
        // runs a nearby search; the search type marks the results as along route
        searchType = SearchType.ALONG_ROUTE;
        prepareNewSearch(_callingActivity);
        int res = Native.searchNearby(POIId);
        if (res != R66Error.KNoError.intValue) {
            showMessageDialog(R.string.eStrErrMsgKGeneral);
        }
    }

    /**
     * Adds the landmark to the store that getHistoryItems reads; every history call here passes
     * the same true flag to Native.
     */
    public void updateHistory(R66Landmark item) {
        Native.addLandmark(item, true);
    }

    public void deleteFromHistory(R66Landmark item) {
        Native.removelandmark(item, true);
    }

    /**
     * True only when the native removal reports KNoError.
     */
    public boolean deleteFromHistory(int positionId) {
        return Native.removelandmark(positionId, true) == R66Error.KNoError.intValue;
    }

    /**
     * Read history items from the store, sorted by timestamp
     *
     * @return list filled with R66Landmark elements
     */
    public List<R66Landmark> getHistoryItems() {

        // The count is taken first, then the store is sorted in place, so indices 0 to count-1
        // below are read in timestamp order.
        int count = Native.getLandmarksCount(true);
        Native.sortLandmarkStore(CommonUIConstants.TSortCriteria.EByTimestamp, false, true);
        List<R66Landmark> historyList = new ArrayList<R66Landmark>(count);
        for (int i = 0; i < count; ++i) {
            byte[] itemBinary = Native.getLandmark(i, true);
            // Null entries and entries that fail to parse are skipped, so the list can be shorter
            // than count; for example, 5 entries with one unreadable give 4 items.
            if (itemBinary != null) {
                R66Landmark dlm = new R66Landmark();
                try {
                    dlm.readFromBuffer(itemBinary, 0);
                    historyList.add(dlm);
                } catch (IOException e) {
                    R66Log.error(this, "", e);
                    continue;
                }
            }
        }
        return historyList;
    }

    public SearchResult getResultsAroundPos() {
        return resultsAroundPos;
    }

    public SearchResult getResultsAroundDestination() {
        return resultsAroundDest;
    }

    public SearchResult getResultsAlongRoute() {
        return resultsAlongRoute;
    }

    public SearchResult getResultsFavorites() {
        return resultsFavorites;
    }

    public void setResultsAroundPos(SearchResult results) {
        resultsAroundPos = results;
    }

    public WGSPoint getReferencePoint() {
        return referencePoint;
    }

    /**
     * The progress dialog is hidden and the guided search helper is told of the error even when
     * the search was canceled or the caller is gone. The dialog, keyed by errorCode, appears only
     * for a live caller and a search that was not canceled.
     */
    public void onSearchError(final int errorCode) {

        hideProgressDialog();

        guidedSearchHelper.onSearchError(errorCode);

        if (searchActivityRef != null && searchActivityRef.get() != null && (!searchCanceled)) {
            ((IR66Activity) searchActivityRef.get().getActivity()).showDialog(errorCode, null);
            searchActivityRef.clear();
        }
    }

    /**
     * The whole search is ignored once it has been canceled. Favourites are stored but are left
     * out of both the empty check and the single-result check.
     */
    public void handleSearchResult(SearchResult searchResultAroundGPS,
            SearchResult searchResultAroundDest,
            SearchResult searchResultAlongRoute,
            SearchResult searchResultFavorites) {

        if (!searchCanceled) {

            WGSPoint refPt = referencePoint;

            hideProgressDialog();

            Native.useDefaultReferencePoint(); // reset changed ref pt

            resultsAroundPos = searchResultAroundGPS;
            resultsAroundDest = searchResultAroundDest;
            resultsAlongRoute = searchResultAlongRoute;
            resultsFavorites = searchResultFavorites;

            // The results are already stored above, so they stay readable through the getters even
            // when the calling screen has been collected.
            ISearchActivityWrapper wrapper = searchActivityRef.get();
            if (wrapper == null) {
                return;
            }

            // For example, counts 0, 0, 0 with 3 favourites still take the no-results path.
            boolean allThreeEmpty = searchResultAroundGPS.getCount() == 0
                    && searchResultAroundDest.getCount() == 0
                    && searchResultAlongRoute.getCount() == 0;

            if (allThreeEmpty) {
                // The wrapper gets the first chance; when it returns true, no message is shown.
                if (!wrapper.handleNoResultsFound()) {
                    if (searchType == SearchType.FREE_TEXT) {
                        showMessageDialog(R.string.eStrNoSearchRes);
                    } else {
                        showMessageDialog(R.string.eStrNoSearchResPOI);
                    }
                }
            } else {
                Intent intent;

                // Exactly one result across the three sets, with no result requested, opens the
                // details screen. For example, counts 0, 1, 0 pick the single destination result,
                // which is handed over through pushParameters.
                if (searchResultAroundGPS.getCount() + searchResultAroundDest.getCount() + searchResultAlongRoute.getCount() == 1
                        && !wrapper.resultRequested()) {

                    intent = new Intent(wrapper.getActivity(), LocationDetailsActivity.class);

                    R66Landmark landmark = null;

                    if (searchResultAroundGPS.getCount() == 1) {
                        landmark = searchResultAroundGPS.getResultAt(0);
                    } else if (searchResultAroundDest.getCount() == 1){
                        landmark = searchResultAroundDest.getResultAt(0);
                    } else if (searchResultAlongRoute.getCount() == 1){
                        landmark = searchResultAlongRoute.getResultAt(0);
                    }

                    R66Application.getInstance().pushParameters(landmark);
                } else {
                    // Free-text and POI searches reach the last branch, which flags a search
                    // around a point only when the wrapper has one.
                    intent = new Intent(wrapper.getActivity(), SearchResultsActivity.class);
                    if (searchType == SearchType.ADDRESS) {
                        intent.putExtra(
                                "REQUEST_SIMPLE_LIST", true);
                    } else if (searchType == SearchType.WHATS_NEARBY) {
                        intent.putExtra("IS_WHATS_NEARBY", true);
                        // This string title can be replaced under the same key by the int resource
                        // id below when the wrapper supplies a title.
                        intent.putExtra("com.R66.android.search.title",
                                whatsNearbyTitle);
                    } else if (searchType == SearchType.ALONG_ROUTE) {
                        intent.putExtra("IS_ALONG_ROUTE", true);
                    } else {
                        if (wrapper.getSearchReferencePoint() != null) {
                            intent.putExtra("IS_SEARCH_AROUND",
                                    true);
                        }
                    }
                }

                // Added for either screen; SimpleSearchResultActivity reads it to return the
                // tapped landmark instead of opening details.
                if (wrapper.resultRequested()) {
                    intent.putExtra("REQUEST_RESPONSE", true);
                }

            	// -1 is passed as the default and means the wrapper has no title to add.
            	int titleId = wrapper.getTitle(-1);
                if (titleId != -1) {
                    intent.putExtra("com.R66.android.search.title", titleId);
                }

                wrapper.getActivity().startActivityForResult(intent,
                        MainSearchActivity.SEARCH);

                // Clearing after the launch means any later result or error callback for this
                // search finds no caller.
                searchActivityRef.clear();
            }
        }
    }

    /**
     * The stored caller object itself is used as the R66Activity that shows the progress dialog.
     * The cancel listener sets the flag, asks the engine to stop and hides the dialog, so results
     * that still arrive are ignored. The progress listener registered here is removed again by
     * hideProgressDialog.
     */
    public void searchStarted(boolean determinate) {

        final R66Activity act = (searchActivityRef != null) ? (R66Activity) searchActivityRef.get() : null;

        if (searchActivityRef != null && act != null && !act.isFinishing()) {
            act.setDlgProgressText(act.getString(R.string.eStrSearching));
            act.setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    searchCanceled = true;
                    Native.cancelSearch();

                    hideProgressDialog();
                }
            });
            act.setDlgProgressIndeterminate(!determinate);
            act.setDlgProgressVisibility(true);

            Native.addProgressListener(searchProgressDlgManger);

        }
    }

    /**
     * Only progress updates are acted on; showing and hiding are left empty because this class
     * controls the dialog's visibility itself.
     */
    private INavigation searchProgressDlgManger = new INavigation() {

        @Override
        public void updateProgressDialog(int progress) {

            final R66Activity act = (searchActivityRef != null) ? (R66Activity) searchActivityRef.get() : null;

            if (searchActivityRef != null && act != null) {
                act.setDlgProgressValue(progress);
            }
        }

        @Override
        public void hideProgressDialog() {
        }

        @Override
        public void showProgressDialog(boolean determinate) {
        }
    };

    /**
     * Also unregisters the progress listener. When the caller is gone, neither step runs.
     */
    private void hideProgressDialog() {

        final R66Activity act = (searchActivityRef != null) ? (R66Activity) searchActivityRef.get() : null;

        if (searchActivityRef != null && act != null) {
            act.setDlgProgressVisibility(false);
            Native.removeProgressListener(searchProgressDlgManger);
        }
    }

    enum SearchType {
        NONE,
        FREE_TEXT,
        ADDRESS,
        WHATS_NEARBY,
        POI,
        ALONG_ROUTE
    }

    /**
     * A reference point from the wrapper is passed to the engine; when the wrapper has none, the
     * engine's default is restored and referencePoint becomes null. The cancel flag is reset and
     * the caller replaced for every new search.
     */
    private void prepareNewSearch(ISearchActivityWrapper searchActivityWrapper) {
        WGSPoint useRefPt = searchActivityWrapper.getSearchReferencePoint();
        if (useRefPt != null) {
            referencePoint = useRefPt;
            Native.setSearchReferencePoint(useRefPt.getLatitude(),
                    useRefPt.getLongitude(), useRefPt.getAltitude());
        } else {
            referencePoint = null;
            Native.useDefaultReferencePoint();
        }
        searchCanceled = false;
        searchActivityRef = new WeakReference<ISearchActivityWrapper>(searchActivityWrapper);
    }

    /**
     * Uses dialog id -1 with the resolved message text, unlike onSearchError, which uses the error
     * code as the id.
     */
    private void showMessageDialog(int aMsgId) {
        hideProgressDialog();
        Activity activity = searchActivityRef.get().getActivity();
        ((IR66Activity) activity).showDialog(-1, activity.getString(aMsgId));
    }

    // Callback from CPP: the engine reports a search started by this class (and the lists of the
    // guided address search) by name, handed over on the UI thread. Each result set is a landmark
    // list buffer (count, then each landmark as R66Landmark writes it) with its title.
    private static void OnSearchStarted(final boolean determinate) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.searchStarted(determinate));
    }

    private static void OnSearchCompleted(final String aroundPosTitle, final byte[] aroundPos,
            final String aroundDestTitle, final byte[] aroundDest,
            final String alongRouteTitle, final byte[] alongRoute,
            final String favouritesTitle, final byte[] favourites) {
        // The buffers are decoded inside the posted lambda, so parsing happens on the UI thread
        // just before handleSearchResult runs.
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.handleSearchResult(
                readResult(aroundPosTitle, aroundPos), readResult(aroundDestTitle, aroundDest),
                readResult(alongRouteTitle, alongRoute), readResult(favouritesTitle, favourites)));
    }

    private static void OnSearchError(final int errorCode) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.onSearchError(errorCode));
    }

    /**
     * This and the following list-loaded callbacks only forward the result code to the guided
     * search helper on the UI thread.
     */
    private static void OnAddressSearchCountriesListLoaded(final int result) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.guidedSearchHelper.onAddressSearchCountriesListLoaded(result));
    }

    private static void OnAddressSearchCitiesListLoaded(final int result) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.guidedSearchHelper.onAddressSearchCitiesListLoaded(result));
    }

    private static void OnAddressSearchStreetsListLoaded(final int result) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.guidedSearchHelper.onAddressSearchStreetsListLoaded(result));
    }

    private static void OnAddressSearchCrossingsListLoaded(final int result) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.guidedSearchHelper.onAddressSearchCrossingsListLoaded(result));
    }

    private static void OnAddressSearchHouseNumbersListLoaded(final int result) {
        R66Application.getInstance().getUIHandler().post(() -> ourInstance.guidedSearchHelper.onAddressSearchHouseNumbersListLoaded(result));
    }

    /**
     * An unreadable buffer becomes an empty list, so that set counts as having no results instead
     * of failing the whole completion.
     */
    private static SearchResult readResult(String title, byte[] landmarks) {
        List<R66Landmark> results;
        try {
            results = ByteBufferUtils.readListFromBuffer(landmarks, new R66Landmark(), 0);
        } catch (IOException e) {
            R66Log.error(SearchManager.class, "Could not read search results", e);
            results = new ArrayList<R66Landmark>();
        }
        return new SimpleListSearchResult(results, title);
    }

    public IFavouritesManager getFavouritesManager() {
        return CommonUIFavouritesManager.getInstance();
    }

    /**
     * Read when a what's-nearby search opens the results list.
     */
    public void setWhatsNearbyTitle(String aTitle) {
        whatsNearbyTitle = aTitle;
    }

    public String getWhatsNearbyTitle() {
        return whatsNearbyTitle;
    }

    public void setSearchAroundTitle(String aSearchAroundTitle) {
        searchAroundTitle = aSearchAroundTitle;
    }

    public String getSearchAroundTitle() {
        return searchAroundTitle;
    }
}

package com.zenrelor.maps5.search2.address;

/**
 * Callbacks from the guided address search. Each loaded callback carries a result code;
 * AddressSearchController treats 0 as success only for cities.
 */
public interface GuidedAddressSearchListener {

    /**
     * It informs about the list of countries status.
     * @param result result code
     */
    public void onAddressSearchCountriesListLoaded(int result);

    /**
     * It informs about the list of cities status.
     * @param result result code
     */
    public void onAddressSearchCitiesListLoaded(int result);

    /**
     * It informs about the list of streets status.
     * @param result result code
     */
    public void onAddressSearchStreetsListLoaded(int result);


    /**
     * It informs about the list of crossings status.
     * @param result result code
     */
    public void onAddressSearchCrossingsListLoaded(int result);

    /**
     * It informs about the list of house numbers status.
     * @param result result code
     */
    public void onAddressSearchHouseNumbersListLoaded(int result);

    /**
     * Notifies about any search error.
     */
    public void onSearchError(int errorId);
}

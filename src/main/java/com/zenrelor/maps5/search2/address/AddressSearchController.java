/*
 * Drives the guided address search screen: it relays user actions from SearchAddressActivity to
 * the shared GuidedSearchHelper and, as the helper's listener, refreshes the screen's city,
 * street, crossing and house number lists when a load is reported. A country must be chosen first:
 * loadSettings and the country selection result both route through selectedCountryChanged to
 * update the flag, and having no country ends the screen. Current selections are read back from
 * Native as serialized landmarks, and typed text is turned into helper indexes by name lookup.
 */
package com.zenrelor.maps5.search2.address;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.util.AppUtils;

import java.io.IOException;
import java.util.List;

public class AddressSearchController implements GuidedAddressSearchListener {

    /**
     * Request code for ListCountriesActivity, matched again in subactivityFinished.
     */
    public static final int SELECT_COUNTRY = 1;

    private SearchAddressActivity view;
    private GuidedSearchHelper searchHelper;

    /**
     * True only while a country load started by the flag icon is pending; cleared on cancel so a
     * late load callback does not open the country list.
     */
    boolean isLoadingCountries = false;

    public AddressSearchController(SearchAddressActivity view) {
        super();

        this.view = view;
        this.searchHelper = SearchManager.getInstance().getGuidedSearchHelper();
    }

    public GuidedSearchHelper getSearchHelper() {
        return searchHelper;
    }

    public R66Landmark getSelectedCity() {
        R66Landmark city = null;
        // Native returns null when nothing is selected, giving a null result; otherwise the bytes
        // are decoded from offset 0. The street, crossing and house number getters below follow
        // the same pattern.
        byte[] data = Native.getSelectedCity();
        if (data == null) {
            city = null;
        } else {
            try {
                city = new R66Landmark();
                city.readFromBuffer(data, 0);
            } catch (IOException e) {
                R66Log.error(this, "Error when reading landmark for selected city", e);
            }
        }
        return city;
    }

    public R66Landmark getSelectedStreet() {
        R66Landmark street = null;
        byte[] data = Native.getSelectedStreet();
        if (data == null) {
            street = null;
        } else {
            try {
                street = new R66Landmark();
                street.readFromBuffer(data, 0);
            } catch (IOException e) {
                R66Log.error(this, "Error when reading landmark for selected street", e);
            }
        }
        return street;
    }

    public R66Landmark getSelectedCrossing() {
        R66Landmark crossing = null;
        byte[] data = Native.getSelectedCrossing();
        if (data == null) {
            crossing = null;
        } else {
            try {
                crossing = new R66Landmark();
                crossing.readFromBuffer(data, 0);
            } catch (IOException e) {
                R66Log.error(this, "Error when reading landmark for selected crossing", e);
            }
        }
        return crossing;
    }

    public R66Landmark getSelectedHouseNumber() {
        R66Landmark houseNumber = null;
        byte[] data = Native.getSelectedHouseNumber();
        if (data == null) {
            houseNumber = null;
        } else {
            try {
                houseNumber = new R66Landmark();
                houseNumber.readFromBuffer(data, 0);
            } catch (IOException e) {
                R66Log.error(this, "Error when reading landmark for selected house number", e);
            }
        }
        return houseNumber;
    }

    /**
     * Both creation and destruction reset the shared helper, so a new screen does not start with
     * selections held from the previous one.
     */
    public void viewCreated() {
        searchHelper.reset();
    }

    public void viewDestroyed() {
        searchHelper.reset();
    }

    public void flagIconPressed() {
        isLoadingCountries = true;
        // Cancelling the progress dialog clears the flag and cancels the helper's load.
        view.showIndeterminateProgress(R.string.eStrProcessing, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isLoadingCountries = false;
                searchHelper.cancel();
            }
        });

        // The result arrives later through onAddressSearchCountriesListLoaded.
        searchHelper.loadCountriesList("");
    }

    public void submitPressed() {
        // Ignored while the helper is still searching; otherwise the selected address is returned
        // or shown, then the city list is refreshed with false.
        if (!searchHelper.isSearchInProgress()) {
            if (view.resultRequested())
                view.returnResultAndFinish();
            else
                view.showLandmarkDetails();
            // Refresh cities
            view.refreshCityList(false);
        }
    }

    /**
     * Returns true only for SELECT_COUNTRY. A cancel, missing data or an index of -1 keeps the
     * current country if there is one, otherwise finishes the screen; a valid index is stored in
     * the helper and the flag is updated from that entry of the country list.
     */
    public boolean subactivityFinished(int requestCode, int resultCode, Intent data) {
        boolean result = true;
        boolean resultHadled = false;
        switch (requestCode) {
            case SELECT_COUNTRY:
                resultHadled = true;
                // The list is shown first; setSelectedCountryIndex below hides it again until a
                // load callback calls showList.
                view.showList();
                if (data == null || resultCode != Activity.RESULT_OK) {
                    // No country has been selected. if we don't have one, we will quit the activity
                    if (searchHelper.getSelectedCountry() == null) {
                        view.finish();
                    }
                    break;
                }

                int selectedCountryIndex = data.getIntExtra("SELECTED_COUNTRY_INDEX", -1);
                if (selectedCountryIndex == -1 && searchHelper.getSelectedCountry() == null) {
                    // We don't have any country, the activity will not work
                    view.finish();
                    return result;
                }
                if (selectedCountryIndex == -1) {
                    break;
                }

                setSelectedCountryIndex(selectedCountryIndex);

                Country country = (Country) searchHelper.getCountries().get(selectedCountryIndex);
                selectedCountryChanged(country);
                break;
        }

        return resultHadled;
    }

    public void showCountrySelectionView() {
        Intent intent = new Intent(view, ListCountriesActivity.class);
        view.startActivityForResult(intent, SELECT_COUNTRY);
    }

    @Override
    public void onAddressSearchCountriesListLoaded(int result) {
        // The selection screen opens only if this load came from the flag icon and was not
        // cancelled; the list is shown either way.
        if (isLoadingCountries) {
            isLoadingCountries = false;
            view.setDlgProgressVisibility(false);
            showCountrySelectionView();
        }
        view.showList();
    }

    @Override
    public void onAddressSearchCitiesListLoaded(int result) {
        // Only a result of 0 refreshes the cities, while the list is shown whenever no search
        // remains in progress, so a nonzero result leaves the old entries visible.
        if (result == 0) {
            view.refreshCityList(true);
        }
        if (!searchHelper.isSearchInProgress()) {
            view.showList();
        }
    }

    @Override
    public void onAddressSearchStreetsListLoaded(int result) {
        view.refreshStreetList();
        if (!searchHelper.isSearchInProgress()) {
            view.showList();
        }
    }

    @Override
    public void onAddressSearchCrossingsListLoaded(int result) {
        view.refreshCrossingList();
        if (!searchHelper.isSearchInProgress()) {
            view.showList();
        }
    }

    @Override
    public void onAddressSearchHouseNumbersListLoaded(int result) {
        view.refreshHouseNumberList();
        if (!searchHelper.isSearchInProgress()) {
            view.showList();
        }
    }

    @Override
    public void onSearchError(int code) {
        AppUtils.showError(view, code, true);
    }

    public List<ListItem> getHintCityList() {
        return searchHelper.getCities();
    }

    public List<ListItem> getHintStreetList() {
        return searchHelper.getStreets();
    }

    public List<ListItem> getHintCrossingList() {
        return searchHelper.getCrossings();
    }

    public List<ListItem> getHintHouseNumberList() {
        return searchHelper.getHouseNumbers();
    }

    public void loadSettings() {
        Country country = searchHelper.getSelectedCountry();
        if (country == null) {
            showCountrySelectionView();
        } else {
            selectedCountryChanged(country);
        }
    }

    private void selectedCountryChanged(Country country) {
        Drawable flag = null;

        if (country != null && country.getIcon() != null) {
            flag = new BitmapDrawable(country.getIcon().createBitmap());
        }

        view.selectedCountryChanged(flag);
    }

    public void setSelectedCityIndex(int selectedCityIndex) {
        searchHelper.setCity(selectedCityIndex);
    }

    public void setSelectedCountryIndex(int selectedCountryIndex) {
        // Hiding comes before setCountry, so the list stays hidden until a later showList.
        view.hideList();
        searchHelper.setCountry(selectedCountryIndex);
    }

    public void setSelectedStreetIndex(int selectedStreetIndex) {
        searchHelper.setStreet(selectedStreetIndex);
    }

    public void setSelectedCrossingIndex(int selectedCrossingIndex) {
        searchHelper.setCrossing(selectedCrossingIndex);
    }

    public void setSelectedHouseNumberIndex(int selectedHouseNumberIndex) {
        searchHelper.setHouseNumber(selectedHouseNumberIndex);
    }

    /**
     * Returns the matched item's own getIndex value, not its list position, or -1 when city is
     * null, cities are not loaded or nothing matches; the first match wins.
     */
    public int getCityIndex(String city) {
        int result = -1;
        if (city != null && searchHelper.citiesLoaded()) {
            List<ListItem> cities = getHintCityList();
            for (ListItem item : cities) {
                if (item != null && matches(city,item.getName())) {
                    result = item.getIndex();
                    return result;
                }
            }
        }
        return result;
    }

    // Same length and same first and last letter, ignoring case
    private boolean matches(String city, String itemName) {
        // "Paris" matches "PARIS", and "Porto" matches "Pinto", since only length and the end
        // letters are compared. Two empty strings never match because the last-letter check uses
        // offset -1, which regionMatches rejects.
        return
            city.length() == itemName.length() &&
            city.regionMatches(true, 0, itemName, 0, 1) &&
            city.regionMatches(true, city.length()-1, itemName, itemName.length()-1, 1);
    }

    /**
     * Streets use the same loose match as cities.
     */
    public int getStreetIndex(String street) {
        int result = -1;
        if (street != null && searchHelper.streetsLoaded()) {
            List<ListItem> streets = getHintStreetList();
            for (ListItem item : streets) {
                if (item != null && matches(street, item.getName())) {
                    result = item.getIndex();
                    return result;
                }
            }
        }
        return result;
    }

    public int getCrossingIndex(String crossing) {
        int result = -1;
        // Crossings, and house numbers below, require the whole name to be equal ignoring case.
        if (crossing != null && searchHelper.crossingsLoaded()) {
            List<ListItem> crossings = getHintCrossingList();
            for (ListItem item : crossings) {
                if (item != null && crossing.equalsIgnoreCase(item.getName())) {
                    result = item.getIndex();
                    return result;
                }
            }
        }
        return result;
    }

    public int getHouseNumberIndex(String houseNumber) {
        int result = -1;
        if (houseNumber != null && searchHelper.houseNumbersLoaded()) {
            List<ListItem> houseNumbers = getHintHouseNumberList();
            for (ListItem item : houseNumbers) {
                if (item != null && houseNumber.equalsIgnoreCase(item.getName())) {
                    result = item.getIndex();
                    return result;
                }
            }
        }
        return result;
    }
}

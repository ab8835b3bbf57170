/*
 * Drives the search screens from the map: free-text search, guided address search, nearby
 * categories, favourites, history and contacts. Each test feeds engine answers and invokes engine
 * callbacks on SearchManager, then checks the screens that open and the engine calls made. The
 * helpers at the end build byte records in native order with StreamWriter, which the screens read
 * as places, place lists, countries, cities and categories; nameOf reads the name back from a
 * landmark the app hands the engine. start builds and resumes a screen and lets queued work run;
 * host.next returns the screen a tap or callback opened. The contact tests back ContactsContract
 * with ContactsStandIn rows inserted through the content resolver.
 */
package com.zenrelor.maps5.search2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.navigation.DirectionsActivity;
import com.zenrelor.maps5.search2.contacts.ContactListActivity;
import com.zenrelor.maps5.search2.favourites.EditFavouriteActivity;
import com.zenrelor.maps5.search2.favourites.FavouritesActivity;
import com.zenrelor.maps5.search2.history.SearchHistoryActivity;
import com.zenrelor.maps5.search2.nearby.SearchPOIsActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.ContactsStandIn;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.StreamWriter;
import com.zenrelor.maps5.widgets.ActionListOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class SearchScreensTest {
    /**
     * The class on which the engine's search callbacks are invoked.
     */
    private static final String SEARCH = "com.zenrelor.maps5.search2.SearchManager";
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void freeTextSearchShowsTheEnginesResultsAndTheChosenPlaceGoesToTheEngine() throws Exception {
        MainSearchActivity search = start(MainSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_text)).setText("pizza");
        search.findViewById(R.id.submit_button).performClick();
        // Submitting sends the typed text as JNISearch's first argument.
        assertEquals("pizza", EngineStandIn.lastCall("JNISearch").args[0]);

        // The completion callback carries four title and list pairs; only the first list is
        // filled, with two places.
        EngineStandIn.callJava(SEARCH, "OnSearchCompleted", "Around you", places("Luigi", "Napoli"), "", places(), "", places(), "", places());
        SearchResultsActivity results = host.next(SearchResultsActivity.class);
        ListView list = (ListView) results.findViewById(R.id.lstSimpleResults);
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep the order the engine sent, so row 1 is Napoli.
        assertEquals("Napoli", text(list, 1, R.id.tr_location));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        LocationDetailsActivity details = host.next(LocationDetailsActivity.class);
        assertEquals("Napoli", ((TextView) details.findViewById(R.id.locName)).getText().toString());
        ListView options = (ListView) details.findViewById(R.id.locExtraOptionsList);
        int driveTo = position(options, details.getString(R.string.eStrDriveTo));
        options.performItemClick(options.getAdapter().getView(driveTo, null, options), driveTo, driveTo);
        // Drive-to hands the engine Napoli's landmark bytes, read back with nameOf.
        assertEquals("Napoli", nameOf((byte[]) EngineStandIn.lastCall("JNINavigateTo").args[0]));
        // The second argument of JNIAddLandmark is true here; the favourite saved later in the
        // favourites test expects false.
        assertEquals(true, EngineStandIn.lastCall("JNIAddLandmark").args[1]);

        // The typed text is kept in the recents (SQLite) and offered on the next search.
        MainSearchActivity again = start(MainSearchActivity.class);
        ((EditText) again.findViewById(R.id.search_text)).setText("piz");
        // idle lets the recents lookup for the prefix "piz" finish.
        EngineScreens.idle();
        ListView recents = (ListView) again.findViewById(R.id.search_dlg_list);
        assertEquals(1, recents.getAdapter().getCount());
        // The one earlier search, "pizza", matches the prefix, so the list has a single entry.
        assertEquals("pizza", recents.getAdapter().getItem(0));
    }

    @Test
    public void oneResultOpensItsDetailsNoResultAndErrorsAreShownACancelledSearchIsDropped() throws Exception {
        MainSearchActivity search = start(MainSearchActivity.class);
        search.startSearch("museum");
        // With exactly one place across the four lists, here in the second, the details screen
        // opens directly instead of a result list.
        EngineStandIn.callJava(SEARCH, "OnSearchCompleted", "", places(), "Near the destination", places("Louvre"), "", places(), "", places());
        assertEquals("Louvre", ((TextView) host.next(LocationDetailsActivity.class).findViewById(R.id.locName)).getText().toString());

        search.startSearch("nothing");
        // A place only in the fourth list still leaves the search without a result: no screen
        // starts and the no-results message shows.
        EngineStandIn.callJava(SEARCH, "OnSearchCompleted", "", places(), "", places(), "", places(), "Favourites", places("Home"));
        EngineScreens.idle();
        assertNull(EngineScreens.startedIntent());
        assertEquals(search.getString(R.string.eStrNoSearchRes), shownMessage());

        search = start(MainSearchActivity.class);
        search.startSearch("offline");
        // The KNotFound code is expected to show its own message text.
        EngineStandIn.callJava(SEARCH, "OnSearchError", R66Error.KNotFound.intValue);
        EngineScreens.idle();
        assertEquals(search.getString(R.string.eStrErrMsgKNotFound), shownMessage());

        search.startSearch("slow");
        // OnSearchStarted(false) is expected to show a dialog whose cancel sends JNICancelSearch.
        EngineStandIn.callJava(SEARCH, "OnSearchStarted", false);
        EngineScreens.idle();
        ShadowDialog.getLatestDialog().cancel();
        EngineScreens.idle();
        assertNotNull(EngineStandIn.lastCall("JNICancelSearch"));
        // Results that arrive after the cancel start no screen.
        EngineStandIn.callJava(SEARCH, "OnSearchCompleted", "Around you", places("Late"), "", places(), "", places(), "", places());
        EngineScreens.idle();
        assertNull(EngineScreens.startedIntent());
    }

    @Test
    public void guidedAddressSearchOpensWhenTheEngineHasItsCountriesAndHandsTheChosenCityToTheEngine() throws Exception {
        EngineStandIn.answer("JNIIsAddressSearchEnabled", true);
        MainSearchActivity search = start(MainSearchActivity.class);
        ListView options = (ListView) search.findViewById(R.id.search_dlg_list);
        int address = position(options, search.getString(R.string.eStrAddress));
        options.performItemClick(options.getAdapter().getView(address, null, options), address, address);
        // Choosing Address asks the engine to prepare; no form opens until the countries are
        // loaded.
        assertNotNull(EngineStandIn.lastCall("JNIPrepareNewGuidedAddressSearch"));
        assertNull(EngineScreens.startedIntent());

        // Offline, the engine's error while loading the countries is shown; the next try goes on.
        EngineStandIn.callJava(SEARCH, "OnSearchError", R66Error.KNotFound.intValue);
        EngineScreens.idle();
        assertEquals(search.getString(R.string.eStrErrMsgKNotFound), shownMessage());
        ShadowDialog.getLatestDialog().dismiss();
        options.performItemClick(options.getAdapter().getView(address, null, options), address, address);

        // The form reads the selected country from the engine when it opens; with Norway set, the
        // form opens without asking for a country.
        EngineStandIn.answer("JNIGetSelectedCountryForGuidedAddressSearch", country("Norway"));
        EngineStandIn.callJava(SEARCH, "OnAddressSearchCountriesListLoaded", 0);
        com.zenrelor.maps5.search2.address.SearchAddressActivity form = host.next(com.zenrelor.maps5.search2.address.SearchAddressActivity.class);
        EditText city = (EditText) form.findViewById(R.id.city);
        city.requestFocus();
        city.setText("Os");
        // The text typed into the focused city field goes to the engine as the city prefix.
        assertEquals("Os", EngineStandIn.lastCall("JNILoadAddressSearchCitiesList").args[0]);

        EngineStandIn.answer("JNIGetCitiesForGuidedAddressSearch", cities("Oslo", "Osøyro"));
        EngineStandIn.callJava(SEARCH, "OnAddressSearchCitiesListLoaded", 0);
        EngineScreens.idle();
        ListView hints = (ListView) form.findViewById(R.id.recent_list);
        assertEquals(2, hints.getAdapter().getCount());
        // Tapping hint 0 puts Oslo in the field, sends index 0 to JNISetCityForGuidedAddressSearch
        // and asks for the streets with an empty prefix.
        hints.performItemClick(hints.getAdapter().getView(0, null, hints), 0, 0);
        assertEquals("Oslo", city.getText().toString());
        assertEquals(0, EngineStandIn.lastCall("JNISetCityForGuidedAddressSearch").args[0]);
        assertEquals("", EngineStandIn.lastCall("JNILoadAddressSearchStreetsList").args[0]);
        EngineStandIn.callJava(SEARCH, "OnAddressSearchStreetsListLoaded", 0);
        EngineScreens.idle();

        // Submit reads the selected city from the engine and opens its details.
        EngineStandIn.answer("JNIGetSelectedCity", place("Oslo"));
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Oslo", ((TextView) host.next(LocationDetailsActivity.class).findViewById(R.id.locName)).getText().toString());

        // Without a country chosen in the engine the form asks for one first.
        EngineStandIn.answer("JNIGetSelectedCountryForGuidedAddressSearch", null);
        start(com.zenrelor.maps5.search2.address.SearchAddressActivity.class);
        // startedIntent holds the screen started last, here the country list.
        assertEquals(com.zenrelor.maps5.search2.address.ListCountriesActivity.class.getName(), EngineScreens.startedIntent().getComponent().getClassName());
    }

    /**
     * A country record: the name, then the int -1.
     */
    static byte[] country(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        w.writeString(name);
        w.writeInt(-1);
        return out.toByteArray();
    }

    /** The engine's city list: the count, then each name with its icon id. */
    static byte[] cities(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        // The count comes first; for example cities("Oslo", "Osøyro") writes 2, Oslo, -1, Osøyro,
        // -1.
        w.writeInt(names.length);
        for (String name : names) {
            w.writeString(name);
            w.writeInt(-1);
        }
        return out.toByteArray();
    }

    @Test
    public void nearbyPlacesListTheEnginesCategoriesByNameAndSearchTheChosenOne() throws Exception {
        // Id and name pairs: 7 for Restaurants, 3 for Fuel.
        EngineStandIn.answer("JNIGetLandmarkStoreCategories", categories(7, "Restaurants", 3, "Fuel"));
        SearchPOIsActivity nearby = start(SearchPOIsActivity.class);
        ListView list = (ListView) nearby.findViewById(R.id.generic_list);
        assertEquals(2, list.getAdapter().getCount());
        // The rows are sorted by name, so Fuel comes before Restaurants although it was sent
        // second.
        assertEquals("Fuel", list.getAdapter().getItem(0).toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        // Row 1 is Restaurants, so its id 7 goes to JNISearchNearby.
        assertEquals(7, EngineStandIn.lastCall("JNISearchNearby").args[0]);
    }

    @Test
    public void favouritesShowTheEnginesPlacesTheFilterGoesToTheEngineAndAnEditedPlaceIsSaved() throws Exception {
        byte[][] favourites = { place("Home"), place("Work") };
        // The count depends on the first argument: true gives 0 and false gives 2, the reverse of
        // the history test, so each screen sees only its own places.
        EngineStandIn.answer("JNIGetLandmarksCount", args -> (Boolean) args[0] ? 0 : favourites.length);
        // JNIGetLandmark is answered by index, so row i shows favourites[i].
        EngineStandIn.answer("JNIGetLandmark", args -> favourites[(Integer) args[0]]);
        FavouritesActivity list = start(FavouritesActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.tabbed_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Work", text(rows, 1, R.id.list_item_text));

        ((EditText) list.findViewById(R.id.search_text)).setText("wo");
        // The filter text is sent to JNIFilterLandmarkList as typed.
        assertEquals("wo", EngineStandIn.lastCall("JNIFilterLandmarkList").args[0]);

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        LocationDetailsActivity details = host.next(LocationDetailsActivity.class);
        assertEquals("Work", ((TextView) details.findViewById(R.id.locName)).getText().toString());

        // A new favourite from a place: a blank name is refused, a named one goes to the engine.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditFavouriteActivity.class)
                .putExtra("ACTION", 1).putExtra("LANDMARK", new R66Landmark());
        // ACTION 1 with an empty landmark leads to JNIAddLandmark on save; editFavouriteStreet
        // uses ACTION 2, which leads to JNIUpdateLandmark.
        Activity editor = Robolectric.buildActivity(EditFavouriteActivity.class, edit).setup().get();
        editor.findViewById(R.id.save_button).performClick();
        EngineScreens.idle();
        assertEquals(editor.getString(R.string.eStrNameNotFilled), shownMessage());
        // lastCall is null because nothing was sent for the blank name.
        assertNull(EngineStandIn.lastCall("JNIAddLandmark"));

        ((EditText) editor.findViewById(R.id.name_field)).setText("Gym");
        ((EditText) editor.findViewById(R.id.phone_field)).setText("555 123");
        // The name and phone are typed before saving; the name is then read back from the landmark
        // bytes the engine got.
        editor.findViewById(R.id.save_button).performClick();
        EngineStandIn.Call saved = EngineStandIn.lastCall("JNIAddLandmark");
        assertEquals("Gym", nameOf((byte[]) saved.args[0]));
        assertEquals(false, saved.args[1]);
        // After a successful save the favourites list is started.
        assertEquals(FavouritesActivity.class.getName(), EngineScreens.startedIntent().getComponent().getClassName());
    }

    /** A favourite's street number is saved once, unchanged or edited into the street field, never added again. */
    @Test
    public void anEditedFavouriteKeepsItsStreetNumberApartWhenUnchangedAndInTheStreetWhenTyped() throws Exception {
        // Left unchanged, the street and number come back as two fields, Main St and 12.
        assertArrayEquals(new String[] { "Main St", "12" }, editFavouriteStreet(null));
        // A typed street that includes a number is saved whole, with an empty number field.
        assertArrayEquals(new String[] { "Main St 14", "" }, editFavouriteStreet("Main St 14"));
    }

    /** Opens the favourite Home (Main St 12) for editing, types the street if given, saves; the street and number the engine got. */
    private static String[] editFavouriteStreet(String street) throws IOException {
        R66Landmark home = new R66Landmark();
        // place("Home") supplies a full landmark record read from offset 0; the street and number
        // are then set on top of it.
        home.readFromBuffer(place("Home"), 0);
        home.streetName = "Main St";
        home.streetNumber = "12";
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditFavouriteActivity.class)
                .putExtra("ACTION", 2).putExtra("LANDMARK", home);
        Activity editor = Robolectric.buildActivity(EditFavouriteActivity.class, edit).setup().get();
        if (street != null) {
            ((EditText) editor.findViewById(R.id.street_field)).setText(street);
        }
        editor.findViewById(R.id.save_button).performClick();
        ByteBuffer saved = ByteBuffer.wrap((byte[]) EngineStandIn.lastCall("JNIUpdateLandmark").args[0]).order(ByteOrder.nativeOrder());
        // Skips the same 36 bytes as nameOf, so the next string read is the name.
        saved.position(3 * 4 + 3 * 8);
        // Six strings are passed over, the name and the five after it, so the street and number
        // come next.
        for (int i = 0; i < 6; i++) {
            ByteBufferUtils.readString(saved); // name, extension ... building zone
        }
        return new String[] { ByteBufferUtils.readString(saved), ByteBufferUtils.readString(saved) };
    }

    @Test
    public void historyShowsTheEnginesRecentPlacesAndDirectionsToOneGoToTheEngine() throws Exception {
        // Only the call with true counts one place, so Station is the single row.
        EngineStandIn.answer("JNIGetLandmarksCount", args -> (Boolean) args[0] ? 1 : 0);
        EngineStandIn.answer("JNIGetLandmark", place("Station"));
        SearchHistoryActivity history = start(SearchHistoryActivity.class);
        ListView rows = (ListView) history.findViewById(R.id.tabbed_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Station", text(rows, 0, R.id.tr_location));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        LocationDetailsActivity details = host.next(LocationDetailsActivity.class);
        ListView options = (ListView) details.findViewById(R.id.locExtraOptionsList);
        int directions = position(options, details.getString(R.string.eStrTempGetDirections));
        options.performItemClick(options.getAdapter().getView(directions, null, options), directions, directions);
        DirectionsActivity route = host.next(DirectionsActivity.class);
        // The directions list is found as the first child of the content view.
        ListView choices = (ListView) ((ViewGroup) route.findViewById(android.R.id.content)).getChildAt(0);
        int walk = position(choices, route.getString(R.string.eStrWalkTo));
        choices.performItemClick(choices.getAdapter().getView(walk, null, choices), walk, walk);
        EngineStandIn.Call computed = EngineStandIn.lastCall("JNIComputeRouteBetween");
        assertEquals("Station", nameOf((byte[]) computed.args[1]));
        // The walk choice is expected to send false as the third argument.
        assertEquals(false, computed.args[2]);
    }

    @Test
    public void aContactsAddressIsSearchedByItsFieldsAndStoredCoordinatesAreUsedWhileTheAddressIsUnchanged() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        // Ann's street "Main Street, 12" is expected to be split into street and number, and her
        // country "Norway, NO" to be searched as Norway.
        contact(1, "Ann", "Main Street, 12", "Oslo", "Norway, NO", "Main Street, 12, Oslo, Norway");
        contact(2, "Bob", "Harbour Road", "Bergen", "Norway", "Harbour Road, Bergen");
        // Bob has stored coordinates together with the formatted address they were taken for.
        located(2, "60.39 5.32", "Harbour Road, Bergen");
        ContactListActivity contacts = start(ContactListActivity.class);
        ListView rows = (ListView) contacts.findViewById(R.id.tabbed_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The rows come in the order Ann, Bob.
        assertEquals("Bob", text(rows, 1, R.id.list_item_text));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        // Ann has no stored coordinates, so her address is searched by its fields: country, two
        // nulls, city, street, number, null and true.
        assertArrayEquals(new Object[] { "Norway", null, null, "Oslo", "Main Street", "12", null, true }, EngineStandIn.lastCall("JNISearchAddress").args);

        // The answer copies args[2], here Bob, into the first slot of the String array at args[10]
        // and reports success, so the details screen opens with that name.
        EngineStandIn.answer("JNIGetFormattedNameAndDetails", args -> {
            ((String[]) args[10])[0] = (String) args[2];
            return true;
        });
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        // Bob's stored coordinates are used: 60.39 from "60.39 5.32" is the first argument, with
        // no field search.
        assertEquals(60.39, (Double) EngineStandIn.lastCall("JNIGetFormattedNameAndDetails").args[0], 0);
        assertEquals("Bob", ((TextView) host.next(LocationDetailsActivity.class).findViewById(R.id.locName)).getText().toString());

        // Bob has moved: his coordinates belong to the old address, so the new one is searched.
        ContentValues moved = new ContentValues();
        moved.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "Hill Road, Bergen");
        // The formatted address becomes Hill Road, so it no longer matches the address stored with
        // the coordinates.
        contacts.getContentResolver().update(ContactsContract.Data.CONTENT_URI, moved, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS + " = ?", new String[] { "Harbour Road, Bergen" });
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        // A field search is made again, with the city Bergen as args[3].
        assertEquals("Bergen", EngineStandIn.lastCall("JNISearchAddress").args[3]);
    }

    /** Picking a contact from the filtered list hands back the id of the contact the user tapped. */
    @Test
    public void aContactPickedFromTheFilteredListReturnsThatContactsId() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        contact(1, "Ann", "Main Street, 12", "Oslo", "Norway, NO", "Main Street, 12, Oslo, Norway");
        contact(2, "Bob", "Harbour Road", "Bergen", "Norway", "Harbour Road, Bergen");
        Intent pick = new Intent(Intent.ACTION_PICK).setClass(RuntimeEnvironment.getApplication(), ContactListActivity.class);
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        // idle lets the contact list load before the filter is typed.
        EngineScreens.idle();
        ((EditText) contacts.findViewById(R.id.search_text)).setText("Bob");
        // idle lets the filter run on "Bob" before the rows are counted.
        EngineScreens.idle();
        ListView rows = (ListView) contacts.findViewById(R.id.tabbed_list);
        assertEquals(1, rows.getAdapter().getCount());
        // The filter leaves Bob, contact id 2, as the only row.
        assertEquals("Bob", text(rows, 0, R.id.list_item_text));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        assertTrue(contacts.isFinishing());
        // The picked contact's id comes back as the string "2" in the _id extra.
        assertEquals("2", shadowOf(contacts).getResultIntent().getStringExtra("_id"));
    }

    private static void contact(long id, String name, String street, String city, String country, String formatted) {
        // Each contact is two Data rows sharing the CONTACT_ID: a name row and a postal address
        // row.
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.Data.DISPLAY_NAME, name);
        insert(row);
        row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        row.put(CommonDataKinds.StructuredPostal.STREET, street);
        row.put(CommonDataKinds.StructuredPostal.CITY, city);
        row.put(CommonDataKinds.StructuredPostal.COUNTRY, country);
        row.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formatted);
        insert(row);
    }

    /** The coordinates and their address as ContactsUtil stores them with a contact. */
    private static void located(long id, String latLong, String address) {
        // The MIMETYPE of each row is the column name itself: DATA1 for the coordinates and DATA2
        // for the address.
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1);
        row.put(ContactsContract.Data.DATA1, latLong);
        insert(row);
        row = new ContentValues();
        row.put(ContactsContract.Data.CONTACT_ID, id);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA2);
        row.put(ContactsContract.Data.DATA2, address);
        insert(row);
    }

    private static void insert(ContentValues row) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** A category list as the engine hands it over: the count, then id, name and icon id each. */
    static byte[] categories(Object... idsAndNames) throws IOException {
        // Pairs are read as id then name; with an odd count the loop reads past the last element
        // and throws ArrayIndexOutOfBoundsException, while the written count rounds down.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        w.writeInt(idsAndNames.length / 2);
        // For example categories(7, "Restaurants", 3, "Fuel") writes 2, then 7, Restaurants, -1,
        // then 3, Fuel, -1.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            w.writeInt((Integer) idsAndNames[i]);
            w.writeString((String) idsAndNames[i + 1]);
            w.writeInt(-1);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> screen) {
        // setup takes the screen through create to resume; idle then lets posted work finish
        // before the screen is used.
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        EngineScreens.idle();
        return activity;
    }

    private static String text(ListView list, int row, int id) {
        // Builds a fresh row view for the position and reads one TextView in it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last (the app's dialogs are the support library's). */
    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is read from the view with the platform id android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the first position whose ActionListOption label equals the given text and fails the
     * test if none does; every item must be an ActionListOption or the cast throws.
     */
    static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((ActionListOption) list.getAdapter().getItem(i)).getLabel())) {
                return i;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** The name in a landmark the Java side handed the engine (R66Landmark.toByteArray). */
    static String nameOf(byte[] landmark) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(landmark).order(ByteOrder.nativeOrder());
        // The name follows three ints and three doubles, 3 × 4 + 3 × 8 = 36 bytes in, as
        // writePlace lays them out.
        b.position(3 * 4 + 3 * 8);
        return ByteBufferUtils.readString(b);
    }

    /** A landmark list as the engine hands it over: the count, then each place. */
    static byte[] places(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        w.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            // Each place gets its own coordinates, 45 + i and 25 + i, so the second place sits at
            // 46, 26.
            writePlace(w, names[i], 45 + i, 25 + i);
        }
        return out.toByteArray();
    }

    static byte[] place(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A single place uses 45, 25, the same as the first place of a list.
        writePlace(StreamWriter.getWriter(out, ByteOrder.nativeOrder()), name, 45, 25);
        return out.toByteArray();
    }

    /**
     * Writes one landmark in the layout the screens read: three zero ints, latitude, longitude and
     * a zero double, the name, 18 null strings, then the trailing fields, so every place shows 1.5
     * km and Main Street 1.
     */
    private static void writePlace(StreamWriter w, String name, double latitude, double longitude) throws IOException {
        w.writeInt(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeDouble(latitude);
        w.writeDouble(longitude);
        w.writeDouble(0);
        w.writeString(name);
        for (int i = 0; i < 18; i++) {
            w.writeString(null); // extension ... segment name
        }
        w.writeInt(0); // contact fields
        w.writeString(null); // description
        w.writeInt(0); // extra info
        w.writeInt(-1); // icon id
        w.writeInt(-1); // icon
        w.writeString("1.5");
        w.writeString("km");
        // The name is written a second time as the formatted name.
        w.writeString(name); // formatted name
        w.writeString("Main Street 1"); // one-line details
        w.writeInt(1);
        w.writeString("Main Street 1");
        w.writeString("Main Street 1"); // short details
    }
}

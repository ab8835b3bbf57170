/*
 * Starts the app to its map screen with ContactsStandIn holding two contacts: one with a name,
 * postal address and phone, and one with a name only. pick() has EngineStandIn open the contacts
 * view, then feeds the chosen contact's URI back as the picker's result, after which the app reads
 * that contact and calls the engine. sentToEngine() turns the recorded engine calls into strings,
 * so each test can check both order and field values. READ_CONTACTS is either granted before
 * picking, or refused and then allowed through answer().
 */
package com.zenrelor.maps5.search2.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.search2.contacts.AddressHelper.TContactInfoField;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.ContactsStandIn;
import com.zenrelor.maps5.start.DeviceHost;
import com.zenrelor.maps5.start.StartHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Navigate to a contact: the engine's contacts view, the picker, the contact's fields to the engine. */
@RunWith(DeviceRunner.class)
public class ContactsHelperTest {

    /**
     * Class that EngineStandIn.callJava targets when pick() plays the engine opening its contacts
     * view.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    /**
     * Contact ids; each row added in setUp is tied to one of them, and pick() appends the id to
     * the Contacts URI.
     */
    private static final long WITH_ADDRESS = 7;
    private static final long WITHOUT_ADDRESS = 8;

    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        // Clears calls kept from earlier tests, so sentToEngine() and the emptiness check see only
        // this test's calls.
        EngineStandIn.reset();
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        ContentValues name = new ContentValues();
        name.put(CommonDataKinds.StructuredName.DISPLAY_NAME, "Ana Pop");
        name.put(CommonDataKinds.StructuredName.GIVEN_NAME, "Ana");
        name.put(CommonDataKinds.StructuredName.FAMILY_NAME, "Pop");
        contacts.addRow(WITH_ADDRESS, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        ContentValues postal = new ContentValues();
        postal.put(CommonDataKinds.StructuredPostal.STREET, "Rue Neuve, 12");
        postal.put(CommonDataKinds.StructuredPostal.CITY, "Lyon");
        postal.put(CommonDataKinds.StructuredPostal.POSTCODE, "69001");
        // Street and country each carry two parts after a comma; the tests expect them sent as
        // separate fields, e.g. "France, FR" as Country France and CountryCode FR.
        postal.put(CommonDataKinds.StructuredPostal.COUNTRY, "France, FR");
        contacts.addRow(WITH_ADDRESS, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, postal);
        ContentValues phone = new ContentValues();
        phone.put(CommonDataKinds.Phone.NUMBER, "+33 4 1234");
        contacts.addRow(WITH_ADDRESS, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
        ContentValues other = new ContentValues();
        other.put(CommonDataKinds.StructuredName.DISPLAY_NAME, "Ion Ionescu");
        contacts.addRow(WITHOUT_ADDRESS, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, other);

        map = DeviceHost.startToMap();
    }

    @Test
    public void pickedContactGoesToTheEngine() throws Exception {
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        pick(WITH_ADDRESS);

        // Waits for the last expected call, so the list read next is complete.
        DeviceHost.awaitCall("JNISetContactInfo");
        List<String> sent = sentToEngine();
        // Only the first two calls and the last are checked by position; the fields between are
        // checked by membership, so their order is free.
        assertEquals("JNICreateContactInfo", sent.get(0));
        assertEquals("JNIStartGroupOfFields", sent.get(1));
        assertEquals("JNISetContactInfo", sent.get(sent.size() - 1));
        assertTrue(sent.toString(), sent.contains(field(TContactInfoField.DisplayName, "Ana Pop")));
        // "Rue Neuve, 12" is split at the comma into street name and number.
        assertTrue(sent.contains(field(TContactInfoField.StreetName, "Rue Neuve")));
        assertTrue(sent.contains(field(TContactInfoField.StreetNumber, "12")));
        assertTrue(sent.contains(field(TContactInfoField.City, "Lyon")));
        assertTrue(sent.contains(field(TContactInfoField.PostalCode, "69001")));
        assertTrue(sent.contains(field(TContactInfoField.Country, "France")));
        assertTrue(sent.contains(field(TContactInfoField.CountryCode, "FR")));
        assertTrue(sent.contains(field(TContactInfoField.PhoneNumber, "+33 4 1234")));
    }

    @Test
    public void contactWithoutAddressSendsItsNameOnly() throws Exception {
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        pick(WITHOUT_ADDRESS);

        DeviceHost.awaitCall("JNISetContactInfo");
        List<String> sent = sentToEngine();
        assertTrue(sent.contains(field(TContactInfoField.DisplayName, "Ion Ionescu")));
        for (String call : sent) {
            // Matching the prefix up to the comma catches any value, so no City or StreetName
            // field may be sent at all.
            assertFalse(call, call.startsWith("JNIAddField[" + TContactInfoField.City.ordinal() + ","));
            assertFalse(call, call.startsWith("JNIAddField[" + TContactInfoField.StreetName.ordinal() + ","));
        }
    }

    @Test
    public void withoutReadContactsThePermissionIsAskedFor() throws Exception {
        // No permission is granted here, so the pick ends in the READ_CONTACTS prompt.
        pick(WITH_ADDRESS);

        // Refused: the engine hears that its contacts view failed.
        answer(false);
        // The failure call's first argument is the ordinal of the contacts view type.
        assertEquals(Native.UnmanagedViewType.EUVTContacts.ordinal(), DeviceHost.awaitCall("JNICreateUnmanagedViewFailed").args[0]);
        assertTrue(EngineStandIn.calls("JNISetContactInfo").isEmpty());

        // Allowed: the kept contact goes to the engine.
        pick(WITH_ADDRESS);
        answer(true);
        DeviceHost.awaitCall("JNISetContactInfo");
        assertTrue(sentToEngine().contains(field(TContactInfoField.City, "Lyon")));
    }

    /** The engine opens its contacts view; the user picks the contact in the contacts app. */
    private void pick(long contactId) {
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", Native.UnmanagedViewType.EUVTContacts.ordinal());
        DeviceHost.idle();
        // The picker is started for result with request code 100 inside a chooser; the ACTION_PICK
        // intent on Contacts.CONTENT_URI is the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = DeviceHost.nextStartedForResult(map);
        assertEquals(100, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
        // Runs the app's handling of the result before the caller checks calls.
        DeviceHost.idle();
    }

    /** The user answers the READ_CONTACTS prompt (request code 3). */
    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        // Both contacts tests expect request code 3 for this prompt.
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        StartHost.answerPermissionPrompt(map, allow);
        DeviceHost.idle();
    }

    private static String field(TContactInfoField id, String value) {
        // Must render exactly as sentToEngine() does, with ", " between ordinal and value, or
        // contains() never matches.
        return "JNIAddField[" + id.ordinal() + ", " + value + "]";
    }

    /** The contact calls in the order the engine got them, fields as JNIAddField[id, value]. */
    private static List<String> sentToEngine() {
        List<String> sent = new ArrayList<String>();
        // Keeps only contact-info calls, so unrelated engine calls cannot shift the positions
        // checked with sent.get; String.matches needs the whole name to match.
        for (EngineStandIn.Call call : EngineStandIn.calls()) {
            if (call.name.equals("JNIAddField")) {
                sent.add("JNIAddField[" + call.args[0] + ", " + call.args[1] + "]");
            } else if (call.name.matches("JNI(CreateContactInfo|StartGroupOfFields|EndGroupOfFields|SetContactInfo)")) {
                sent.add(call.name);
            }
        }
        return sent;
    }
}

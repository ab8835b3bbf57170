/*
 * Checks how ACTION_VIEW intents from other apps are handled through NavigationReceiver, an
 * activity that must finish at once. A web link must reach JNIHandleIntentURI with its escapes
 * decoded, unless JNICanHandleUrl answers true. A contact's postal-address URI must be read from
 * the contacts provider, with its fields handed to the engine. A link arriving before the app runs
 * must start MapActivity in a new task and reach the engine once the map is shown.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.search2.contacts.AddressHelper.TContactInfoField;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.ContactsStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Links from outside: a VIEW intent reaches NavigationReceiver, which hands the link or the contact to the engine. */
@RunWith(DeviceRunner.class)
public class NavigationReceiverTest {

    private ContactsStandIn contacts;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        // Registering ContactsStandIn under ContactsContract.AUTHORITY sends the app's contact
        // queries to it. This lets each test plant the rows it needs.
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void linkGoesToTheEngineDecoded() throws Exception {
        DeviceHost.startToMap();

        // For example, Main%20Street%0A12 is expected as Main Street 12: the escaped space is
        // decoded, and the escaped line break also ends up as a single space.
        open(Uri.parse("https://maps.example/?q=Main%20Street%0A12"));

        assertEquals("https://maps.example/?q=Main Street 12", DeviceHost.awaitCall("JNIHandleIntentURI").args[0]);
        assertEquals("https://maps.example/?q=Main Street 12", EngineStandIn.lastCall("JNICanHandleUrl").args[0]);
    }

    @Test
    public void linkTheEngineCanHandleIsNotHandedOn() throws Exception {
        DeviceHost.startToMap();
        // When JNICanHandleUrl answers true, the link must stop there and never be passed to
        // JNIHandleIntentURI.
        EngineStandIn.answer("JNICanHandleUrl", true);

        open(Uri.parse(R66Application.APPLICATION_INTENT + "?open_search"));

        assertEquals(R66Application.APPLICATION_INTENT + "?open_search", DeviceHost.awaitCall("JNICanHandleUrl").args[0]);
        // settle runs before the empty check, so a late JNIHandleIntentURI call would have had
        // time to be recorded.
        DeviceHost.settle();
        assertTrue(EngineStandIn.calls("JNIHandleIntentURI").isEmpty());
    }

    @Test
    public void contactAddressGoesToTheEngine() throws Exception {
        ContentValues postal = new ContentValues();
        postal.put(CommonDataKinds.StructuredPostal.STREET, "Karlsplatz, 1");
        postal.put(CommonDataKinds.StructuredPostal.CITY, "Wien");
        // addRow's return value is the id appended to the postal content URI below, so the
        // receiver is opened on exactly this row.
        long addressId = contacts.addRow(12, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, postal);
        DeviceHost.startToMap();

        open(Uri.withAppendedPath(CommonDataKinds.StructuredPostal.CONTENT_URI, String.valueOf(addressId)));

        DeviceHost.awaitCall("JNISetContactInfo");
        boolean city = false;
        for (EngineStandIn.Call call : EngineStandIn.calls("JNIAddField")) {
            // The field kind is compared as the enum's ordinal, because the engine receives it as
            // an int. Any one matching JNIAddField call is enough.
            city |= call.args[0].equals(TContactInfoField.City.ordinal()) && call.args[1].equals("Wien");
        }
        // The full list of JNIAddField calls is the failure message, so a failure shows what was
        // sent instead.
        assertTrue(EngineStandIn.calls("JNIAddField").toString(), city);
    }

    @Test
    public void linkStartsTheAppWhenItIsNotRunning() throws Exception {

        // The map is not started before this call, so the receiver handles the link while the app
        // is not running.
        open(Uri.parse("https://maps.example/?q=Opera"));

        Intent start = null;
        // Drains the whole started-activity queue and keeps the last intent aimed at MapActivity,
        // skipping any other starts. That intent must carry FLAG_ACTIVITY_NEW_TASK.
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MapActivity.class.getName())) {
                start = next;
            }
        }
        assertTrue(start != null && (start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The app starts; once the map is shown the link goes to the engine.
        DeviceHost.startToMap();
        assertEquals("https://maps.example/?q=Opera", DeviceHost.awaitCall("JNIHandleIntentURI").args[0]);
    }

    /** Another app sends ACTION_VIEW; the receiver finishes at once and the system destroys it. */
    private static void open(Uri uri) {
        // Robolectric's setup takes the activity through create, start and resume, so isFinishing
        // shows whether it called finish during that time.
        ActivityController<NavigationReceiver> receiver =
                Robolectric.buildActivity(NavigationReceiver.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        assertTrue(receiver.get().isFinishing());
        receiver.pause().stop().destroy();
        // The short idle lets the work posted by the receiver run before the caller's checks.
        DeviceHost.idleFor(10);
    }
}

/*
 * Has EngineStandIn request the save-contact view with a serialized place, then checks that the
 * app wrote a contact to ContactsStandIn and opened the contact editor on it. place() builds the
 * buffer the app parses. assertEditorOpened() takes the contact id from the editor intent's URI
 * and reads that contact's rows back, keyed by mime type and column. With WRITE_CONTACTS granted,
 * no prompt appears; without it the app asks for READ_CONTACTS, and the test refuses once, then
 * allows.
 */
package com.zenrelor.maps5.search2.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.ContactsStandIn;
import com.zenrelor.maps5.start.DeviceHost;
import com.zenrelor.maps5.start.StartHost;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Save a place as a contact: the engine's place buffer -> the device's contacts -> the contact editor. */
@RunWith(DeviceRunner.class)
public class ContactsUtilTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    /**
     * View type passed first to createUnmanagedView; a refusal reports the same ordinal back.
     */
    private static final int SAVE = Native.UnmanagedViewType.EUVTSaveContacts.ordinal();

    private ContactsStandIn contacts;
    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        // Kept so assertEditorOpened() can read back the rows the app inserted.
        contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        map = DeviceHost.startToMap();
    }

    @Test
    public void placeIsSavedAndOpenedInTheEditor() throws Exception {
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);

        EngineStandIn.callJava(NATIVE, "createUnmanagedView", SAVE, place());
        DeviceHost.idle();

        assertEditorOpened();
    }

    @Test
    public void withoutWriteContactsReadContactsIsAskedFor() throws Exception {
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", SAVE, place());
        DeviceHost.idle();
        // Refusing makes the app report that the save view failed.
        answer(false);
        assertEquals(SAVE, DeviceHost.awaitCall("JNICreateUnmanagedViewFailed").args[0]);

        // A new request after the refusal; allowing it reaches the editor.
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", SAVE, place());
        DeviceHost.idle();
        answer(true);
        assertEditorOpened();
    }

    private void answer(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(map).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        StartHost.answerPermissionPrompt(map, allow);
        DeviceHost.idle();
    }

    /** The contact editor is opened on the new contact, which holds the place's data. */
    private void assertEditorOpened() {
        ShadowActivity.IntentForResult chooser = DeviceHost.nextStartedForResult(map);
        // The edit intent is wrapped in a chooser started for result with request code 1.
        assertEquals(1, chooser.requestCode);
        Intent edit = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The URI's last segment is parsed as the raw contact id used to look up the inserted
        // rows; a non-numeric segment throws NumberFormatException.
        long rawContactId = Long.parseLong(edit.getData().getLastPathSegment());
        assertTrue(edit.getData().toString(), edit.getData().toString().startsWith(ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString()));

        Cursor cursor = contacts.rowsOf(rawContactId);
        Map<String, String> values = new HashMap<String, String>();
        // Keys join mime type and column, so equal column names in different kinds stay apart; a
        // later row of one kind overwrites an earlier one's values.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            for (String column : cursor.getColumnNames()) {
                values.put(type + "/" + column, cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        assertEquals("Cafe Central", values.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.Organization.COMPANY));
        assertEquals("+43 1 234", values.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.Phone.NUMBER));
        // Street name and number from the buffer, "Herrengasse" and "14", arrive joined as
        // "Herrengasse, 14"; country and code are joined the same way as "Austria, AT".
        assertEquals("Herrengasse, 14", values.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.StructuredPostal.STREET));
        assertEquals("Wien", values.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.StructuredPostal.CITY));
        assertEquals("Austria, AT", values.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.StructuredPostal.COUNTRY));
        assertEquals("1010", values.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "/" + CommonDataKinds.StructuredPostal.POSTCODE));
    }

    /** The place as the engine serializes it: coordinates, ten strings, then (type, value) fields. */
    private static byte[] place() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two 8-byte doubles fill the 16-byte head, in native byte order like every other field of
        // the buffer.
        ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
        head.putDouble(48.2097).putDouble(16.3655);
        out.write(head.array(), 0, 16);
        // Ten strings in a fixed order; the asserts use the 1st as company, the 2nd and 3rd as
        // street and number, the 4th as postcode, the 6th as city, and the 8th and 9th as country
        // and code.
        for (String s : new String[] { "Cafe Central", "Herrengasse", "14", "1010", "", "Wien", "", "Austria", "AT", "Herrengasse 14, 1010 Wien" }) {
            putString(out, s);
        }
        // One field follows: type 0 carrying the phone number, which the editor check finds as
        // Phone.NUMBER.
        putInt(out, 1);
        putInt(out, 0);
        putString(out, "+43 1 234");
        return out.toByteArray();
    }

    private static void putInt(ByteArrayOutputStream out, int value) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).array(), 0, 4);
    }

    private static void putString(ByteArrayOutputStream out, String value) {
        // UTF-16 in native order with no byte-order mark, prefixed by its length in bytes, not
        // characters: "Wien" gives 8.
        byte[] bytes = value.getBytes(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
                ? java.nio.charset.StandardCharsets.UTF_16LE : java.nio.charset.StandardCharsets.UTF_16BE);
        putInt(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}

/*
 * Stand-in for the device's contacts provider (com.android.contacts), not the real one. It keeps
 * the data rows of ContactsContract.Data in one in-memory SQLite table (the provider's columns:
 * contact_id, raw_contact_id, mimetype, display_name, data1..data15) and serves the URIs the app uses:
 * contacts (one row per contact that has a name row), contacts/N, data, data/postals[/N], data/phones,
 * data/emails, raw_contacts, raw_contacts/N/data, and updates of data rows. A query or insert on any other
 * URI fails as the real provider would.
 * Register it with Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).
 */
package com.zenrelor.maps5.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;
    private long lastRawContactId = 100;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER, mimetype TEXT, display_name TEXT");
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (" + columns + ")");
        return true;
    }

    /** Adds a data row of a contact (columns named as in ContactsContract); returns its _id. */
    public long addRow(long contactId, String mimeType, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(ContactsContract.Data.CONTACT_ID, contactId);
        row.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        return db.insert("data", null, row);
    }

    /** The data rows of a raw contact that the app inserted, as mimetype -> values. */
    public Cursor rowsOf(long rawContactId) {
        return db.rawQuery("SELECT * FROM data WHERE raw_contact_id = ?", new String[] { String.valueOf(rawContactId) });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            // Unlike the real provider, this ignores the projection, selection and sort order and
            // always gives _id and display_name of the name rows, sorted by name.
            return db.rawQuery("SELECT contact_id AS _id, display_name FROM data WHERE mimetype = ? ORDER BY display_name",
                    new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
        }
        if ("contacts".equals(first) && path.size() == 2) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
            // Any N gets one row with _id N, whether or not such a contact exists; the real
            // provider returns no row for an unknown contact.
            cursor.addRow(new Object[] { Long.parseLong(path.get(1)) });
            return cursor;
        }
        if ("raw_contacts".equals(first) && path.size() == 3 && "data".equals(path.get(2))) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.RawContacts.CONTACT_ID, ContactsContract.Contacts.LOOKUP_KEY });
            cursor.addRow(new Object[] { Long.parseLong(path.get(1)), "lookup" + path.get(1) });
            return cursor;
        }
        if (!"data".equals(first)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = selection;
        String[] args = selectionArgs;
        if (path.size() >= 2) {
            String mimeType;
            switch (path.get(1)) {
            case "postals":
                mimeType = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
                break;
            case "phones":
                mimeType = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
                break;
            case "emails":
                mimeType = CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            List<String> bound = new ArrayList<String>();
            bound.add(mimeType);
            where = "mimetype = ?";
            if (path.size() == 3) {
                where += " AND _id = ?";
                bound.add(String.valueOf(Long.parseLong(path.get(2))));
            }
            if (selection != null) {
                where += " AND (" + selection + ")";
                if (selectionArgs != null) {
                    bound.addAll(Arrays.asList(selectionArgs));
                }
            }
            args = bound.toArray(new String[0]);
        }
        return db.query("data", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            // Nothing is stored here: this only hands out the next id (101 first), where the real
            // provider creates a raw contact row.
            return ContentUris.withAppendedId(uri, ++lastRawContactId);
        }
        if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(ContactsContract.Data.CONTACT_ID)) {
                row.put(ContactsContract.Data.CONTACT_ID, values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            }
            return ContentUris.withAppendedId(uri, db.insert("data", null, row));
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // In this stub, getType gives null for every URI, unlike the real provider, which returns
        // the MIME types of its URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // In this stub, nothing is deleted and 0 is returned, unlike the real provider, which
        // removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return uri.equals(ContactsContract.Data.CONTENT_URI) ? db.update("data", values, selection, selectionArgs) : 0;
    }
}

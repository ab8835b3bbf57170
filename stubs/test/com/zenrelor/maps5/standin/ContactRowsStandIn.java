/*
 * Stand-in for the device's contacts provider (com.android.contacts), not the real one. It keeps
 * the data rows in one in-memory SQLite table with the provider's column names (_id, contact_id,
 * mimetype, display_name, data1..data15) and serves what the contacts list uses: contacts (one row
 * per contact that has a name row), data/postals (the postal address rows), data (any rows, with
 * the caller's selection) and updates and inserts of data rows. Register it with
 * Robolectric.setupContentProvider(ContactRowsStandIn.class, ContactsContract.AUTHORITY); a test
 * adds rows through ContentResolver.insert(ContactsContract.Data.CONTENT_URI, values).
 */
package com.zenrelor.maps5.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

public class ContactRowsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, display_name TEXT");
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (" + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            return db.rawQuery("SELECT contact_id AS _id, display_name FROM data WHERE mimetype = ? ORDER BY display_name",
                    new String[] { CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
        }
        String where = selection == null ? "1" : "(" + selection + ")";
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        if (uri.equals(CommonDataKinds.StructuredPostal.CONTENT_URI)) {
            where += " AND mimetype = ?";
            String[] withType = java.util.Arrays.copyOf(args, args.length + 1);
            withType[args.length] = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
            args = withType;
        } else if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query("data", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("data", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

/*
 * Opens a SQLite database for search history through an inner SQLiteOpenHelper whose table list
 * and CREATE statements come from subclasses. Callers must call open before using db or close,
 * since db stays null until then.
 */
package com.zenrelor.maps5.search2.address;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseRecentsDBAdapter {
    protected static final String CITY_TABLE_NAME = "address_search_city_history";

    protected myDbHelper dbHelper;
    protected final Context context;
    protected SQLiteDatabase db;

    public BaseRecentsDBAdapter(Context context, String DATABASE_NAME, int DATABASE_VERSION) {
        this.context = context;
        dbHelper = new myDbHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    protected abstract String[] getTableNames();
    protected abstract String getSQLCreate(String tableName);

    private class myDbHelper extends SQLiteOpenHelper {
        public myDbHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase _db) {
            // Each name from getTableNames gets its own CREATE statement from getSQLCreate.
            String[] tableNames = getTableNames();
            for (int i = 0; i < tableNames.length; i++) {
                _db.execSQL( getSQLCreate(tableNames[i] ) );
            }
        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
                              int _newVersion) {
            String[] tableNames = getTableNames();
            for (int i = 0; i < tableNames.length; i++) {
                // Any version change drops every listed table and rebuilds it, so stored history
                // is lost on upgrade; tables no longer listed by getTableNames are not dropped.
                _db.execSQL("DROP TABLE IF EXISTS " + tableNames[i]);
            }
            onCreate(_db);
        }
    }

    public BaseRecentsDBAdapter open() throws SQLException {
        // getWritableDatabase may create or upgrade the database, running the helper callbacks
        // above.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        db.close();
    }

    /**
     * Names the table for each kind of history; the city table is the separate constant above.
     */
    public enum Type {
        STREET("address_search_street_history"),
        FREE_TEXT("free_text_history");

        String tableName;

        Type(String tableName) {
            this.tableName = tableName;
        }
    }

}

/*
 * Keeps a history of city names used in address search, one row per name and country ISO code with
 * the time it was last used, in a SQLite table reached through the db field inherited from
 * BaseRecentsDBAdapter. insertEntry refreshes the timestamp of an existing name and country pair
 * or adds a new row. getEntries returns the newest names for one country.
 */
package com.zenrelor.maps5.search2.address;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentCityDBAdapter extends BaseRecentsDBAdapter
{
	public static enum CityColumn
	{
		/**
		 * Declaration order is the column order of the created table, and the queries read cursor
		 * columns by ordinal, so reordering these constants would make reads return the wrong
		 * columns.
		 */
		ID("c_id", "integer primary key autoincrement"), TEXT("c_name", "text"), COUNTRY("c_iso", "text"), TIMESTAMP("c_timestamp", "integer not null");

		public String columnName;

		public String columnType;

		private CityColumn(String columnName, String columnType)
		{
			this.columnName = columnName;
			this.columnType = columnType;
		}
	}

	private static final String DATABASE_NAME = "AddressSearchCityHistory.db";

	private static final int DATABASE_VERSION = 9;
	
	public RecentCityDBAdapter(Context _context)
	{
		super(_context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	protected String[] getTableNames()
	{
		return new String[] { "address_search_city_history" };
	}
	
	@Override
	public String getSQLCreate(String tableName)
	{
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ").append(tableName).append("(");

		CityColumn[] columns = CityColumn.values();
		for(CityColumn col : columns)
		{
			sql.append(col.columnName).append(" ").append(col.columnType);
			// Adds a comma after every column but the last, giving "CREATE TABLE
			// address_search_city_history(c_id integer primary key autoincrement,c_name text,c_iso
			// text,c_timestamp integer not null);".
			if(col.ordinal() < columns.length - 1)
			{
				sql.append(",");
			}
		}
		sql.append(");");
		return sql.toString();
	}

	public void insertEntry(String text, String countryIso)
	{
		// Null or empty names are ignored.
		if(text != null && text.length() != 0)
		{
			long id = getEntryId(text, countryIso);
			if(id != -1)
			{
				updateTimestamp(id);
			}
			else
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put(CityColumn.TEXT.columnName, text);
				contentValues.put(CityColumn.COUNTRY.columnName, countryIso);
				contentValues.put(CityColumn.TIMESTAMP.columnName, System.currentTimeMillis());
				db.insert("address_search_city_history", null, contentValues);
			}
		}
	}

	public long updateTimestamp(long id)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(CityColumn.TIMESTAMP.columnName, System.currentTimeMillis());
		// Returns the number of rows updated, which is 0 for an id that does not exist.
		return db.update("address_search_city_history", contentValues, CityColumn.ID.columnName + " =" + id, null);
	}

	public List<String> getEntries(int nr, String countryIso)
	{
		List<String> result;
		// A null ISO code yields an immutable empty list without querying.
		if(countryIso != null)
		{
			Cursor c = db.query("address_search_city_history", null, CityColumn.COUNTRY.columnName + " = ?", new String[] { countryIso }, null, null,
					CityColumn.TIMESTAMP.columnName + " desc");
			c.moveToFirst();
			// nr must not be negative, since it is also the initial capacity; the loop stops after
			// nr rows or at the end of the cursor.
			result = new ArrayList<String>(nr);
			while(!c.isAfterLast() && nr-- > 0)
			{
				result.add(c.getString(CityColumn.TEXT.ordinal()));
				c.moveToNext();
			}
			c.close();
		}
		else
		{
			result = Collections.emptyList();
		}
		return result;
	}

	public long getEntryId(String text, String countryIso)
	{
		long entryId = -1;
		if(text == null || text.length() == 0)
		{
			return entryId;
		}

		// A NULL column is matched with "is null" because "= ?" never matches NULL in SQL, so the
		// argument array then holds one value instead of two.
		String query = "select * from " + 
				"address_search_city_history where " + 
				CityColumn.TEXT.columnName + " = ? and " + 
				CityColumn.COUNTRY.columnName + (countryIso == null ? " is null" : " = ?") + " order by " + 
				CityColumn.TIMESTAMP.columnName;
		
		Cursor c = db.rawQuery(query, countryIso == null ? new String[] { text } : new String[] { text, countryIso });
		if(c.getCount() != 0)
		{
			// Rows come in ascending timestamp order, so with several matches the id of the least
			// recently used one is returned; -1 means no match.
			c.moveToFirst();
			entryId = c.getLong(CityColumn.ID.ordinal());
		}

		c.close();
		return entryId;
	}

}

/*
 * Keeps recently used search texts, one row per text with its last-use time, in two SQLite tables
 * named by Type.STREET and Type.FREE_TEXT. Methods without a Type argument act on the defaultType
 * given to the constructor. Inserting a text that already exists only refreshes its timestamp, and
 * getAllEntries returns every text of one table, newest first.
 */
package com.zenrelor.maps5.search2.address;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RecentsDBAdapter extends BaseRecentsDBAdapter
{
	enum Column
	{
		/**
		 * Declaration order is the created column order, which reads by ordinal depend on.
		 */
		ID("c_id", "integer primary key autoincrement"), TEXT("c_name", "text"), TIMESTAMP("c_timestamp", "integer not null");

		public String columnName;

		public String columnType;

		private Column(String columnName, String columnType)
		{
			this.columnName = columnName;
			this.columnType = columnType;
		}
	}

	private static final String DATABASE_NAME = "AddressSearchHistory.db";

	private static final int DATABASE_VERSION = 1;
	
	protected Type defaultType;
	
	public RecentsDBAdapter(Context _context, Type defaultType)
	{
		super(_context, DATABASE_NAME, DATABASE_VERSION);
		this.defaultType = defaultType;
	}

	@Override
	protected String[] getTableNames()
	{
		return new String[] { Type.STREET.tableName, Type.FREE_TEXT.tableName };
	}
	
	@Override
	public String getSQLCreate(String tableName)
	{
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ").append(tableName).append("(");
		Column[] columns = Column.values();
		for(Column col : columns)
		{
			sql.append(col.columnName).append(" ").append(col.columnType);
			if(col.ordinal() < columns.length - 1)
			{
				sql.append(",");
			}
		}
		sql.append(");");
		return sql.toString();
	}

	public void insertEntry(final String text)
	{
		// Runs on a new thread so the caller does not wait for the database write; the call
		// returns before the row is written.
		Thread auxThread = new Thread() {
			public void run()
			{
				super.run();
				insertEntry(text, defaultType);
			}
		};
		auxThread.start();
	}

	/**
	 * Synchronized so two inserts on this adapter cannot both find no row and add the same text
	 * twice; the other methods are not synchronized.
	 */
	public synchronized void insertEntry(String text, Type type)
	{
		if(text != null && text.length() != 0)
		{
			long id = getEntryId(text, type);
			if(id != -1)
			{
				updateTimestamp(id, type);
			}
			else
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put(Column.TEXT.columnName, text);
				contentValues.put(Column.TIMESTAMP.columnName, System.currentTimeMillis());
				db.insert(type.tableName, null, contentValues);
			}
		}
	}

	public long updateTimestamp(long id)
	{
		return updateTimestamp(id, defaultType);
	}
	
	public long updateTimestamp(long id, Type type)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(Column.TIMESTAMP.columnName, System.currentTimeMillis());
		// Returns the number of rows updated, 0 for an unknown id.
		return db.update(type.tableName, contentValues, Column.ID.columnName + " =" + id, null);
	}

	public List<String> getAllEntries()
	{
		return getAllEntries(defaultType);
	}
	
	public List<String> getAllEntries(Type type)
	{
		// No limit is applied: every row of the table comes back, newest first.
		Cursor c = db.query(type.tableName, null, null, null, null, null, Column.TIMESTAMP.columnName + " desc");
		c.moveToFirst();
		List<String> result = new ArrayList<String>();
		while(!c.isAfterLast())
		{
			result.add(c.getString(Column.TEXT.ordinal()));
			c.moveToNext();
		}
		c.close();
		return result;
	}

	public long getEntryId(String text)
	{
		return getEntryId(text, defaultType);
	}
	
	public long getEntryId(String text, Type type)
	{
		long entryId = -1;
		if(text == null || text.length() == 0)
		{
			return entryId;
		}

		// Ascending timestamp order, so with duplicate texts the id of the least recently used row
		// is returned; -1 for no match or empty text.
		String query = "select * from " + type.tableName + " where " + Column.TEXT.columnName + " = ? order by " + Column.TIMESTAMP.columnName;
		Cursor c = db.rawQuery(query, new String[] { text });
		if(c.getCount() != 0)
		{
			c.moveToFirst();
			entryId = c.getLong(Column.ID.ordinal());
		}

		c.close();
		return entryId;
	}

}

package org.galvalix.support.utils.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One SQLite table behind a common CRUD interface; DBHandler drives creation and upgrades.
 */
public interface Table {
	/**
	 * Table name
	 */
	public String getTableName();
	
	/**
	 * Table columns
	 */
	public String[] getColumns();
	
	/**
	 * Create Table.
	 */
	public void createTable(SQLiteDatabase db);
	
	/**
	 * Upgrade Table from old_version to new_version
	 */
	public void upgradeTable(SQLiteDatabase db, int old_version, int new_version);
	
	/**
	 * Return the query cursor
	 */
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder);
	
	/**
	 * Insert values
	 */
	public long insert(ContentValues values);
	
	/**
	 * Delete matching rows
	 */
	public int delete(String selection, String[] selectionArgs);
	
	/**
	 * Update value
	 */
	public int update(ContentValues values, String selection, String[] selectionArgs);

	public SQLiteDatabase getDatabase();
}

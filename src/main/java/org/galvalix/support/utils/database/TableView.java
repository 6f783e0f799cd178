/*
 * Describes a named database view that creates itself and can be queried like a table.
 */
package org.galvalix.support.utils.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface TableView {
	public String getViewName();
	public void createView(SQLiteDatabase db);
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder);
}

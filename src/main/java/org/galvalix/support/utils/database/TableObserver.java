/*
 * Provides empty before-and-after hooks for insert, delete and update on a Table, so a subclass
 * overrides only those it needs; post hooks also receive the new row id or the affected row count.
 */
package org.galvalix.support.utils.database;

import android.content.ContentValues;

public abstract class TableObserver {

	public void preInsert(Table table, ContentValues values) {
	}

	public void postInsert(Table table, ContentValues values, long id) {
	}
	
	public void preDelete(Table table, String selection, String[] selectionArgs) {
	}

	public void postDelete(Table table, String selection, String[] selectionArgs, int result) {
	}
	
	public void preUpdate(Table table, ContentValues values, String selection, String[] selectionArgs) {
	}
	
	public void postUpdate(Table table, ContentValues values, String selection, String[] selectionArgs, int result) {
	}
}

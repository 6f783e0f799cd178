/*
 * Keeps tables and views registered by name and, as an SQLiteOpenHelper, builds them when the
 * database is first created and upgrades tables on a version change; register everything before
 * the database is first opened.
 */
package org.galvalix.support.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DBHandler extends SQLiteOpenHelper {
	// Map from table name to Table
	private HashMap<String, Table> mTables = new HashMap<String, Table>();
	private HashMap<String, TableView> mTableViews = new HashMap<String, TableView>();
	
	public DBHandler(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public void addTable(String name, Table table) {
		mTables.put(name, table);
	}
	
	public Table getTable(String name) {
		return mTables.get(name);
	}
	
	public void addTableView(String name, TableView tableView) {
		mTableViews.put(name, tableView);
	}

	public TableView getTableView(String name) {
		return mTableViews.get(name);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created before any view; HashMap order leaves the order among tables
		// themselves unfixed.
		for (Table table : mTables.values()) {
			table.createTable(db);
		}
		for (TableView tableView : mTableViews.values()) {
			tableView.createView(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
		// Views are not passed the upgrade; only tables see it.
		for (Table table : mTables.values()) {
			table.upgradeTable(db, old_version, new_version);
		}
	}
}

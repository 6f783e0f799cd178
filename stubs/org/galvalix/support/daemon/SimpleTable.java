package org.galvalix.support.daemon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.galvalix.support.utils.database.DBHandler;
import org.galvalix.support.utils.database.Table;

/**
 * Part of the stand-in daemon (the real daemon app can't be had here): one plain SQLite table
 * with an _id key, kept in a DBHandler of the library.
 */
public class SimpleTable implements Table {

    private final DBHandler mHandler;
    private final String mName;
    private final String[] mColumns;

    /**
     * Each column is a name followed by its SQL type, such as "stage INTEGER DEFAULT 0".
     */
    public SimpleTable(DBHandler handler, String name, String... columns) {
        mHandler = handler;
        mName = name;
        mColumns = columns;
    }

    @Override
    public String getTableName() {
        return mName;
    }

    @Override
    public String[] getColumns() {
        return mColumns;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + mName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(", ", mColumns) + ")");
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int old_version, int new_version) {
        db.execSQL("DROP TABLE IF EXISTS " + mName);
        createTable(db);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public long insert(ContentValues values) {
        return getDatabase().insert(mName, null, values);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return getDatabase().delete(mName, selection, selectionArgs);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(mName, values, selection, selectionArgs);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return mHandler.getWritableDatabase();
    }
}

package org.galvalix.support.daemon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.galvalix.support.utils.database.DBHandler;
import org.galvalix.support.utils.database.Table;

/**
 * Part of the stand-in daemon (the real daemon app can't be had here): a content provider that
 * serves each table of its DBHandler as content://authority/table and, for one row,
 * content://authority/table/id. Every change notifies the URI of each row it changes.
 */
public abstract class TableProvider extends ContentProvider {

    protected DBHandler mDBHandler;

    /**
     * The handler, with its tables added under the names of their paths.
     */
    protected abstract DBHandler createDBHandler();

    @Override
    public boolean onCreate() {
        mDBHandler = createDBHandler();
        return true;
    }

    /**
     * The table's name: the first segment of the URI's path.
     */
    protected static String getPath(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    protected Table getTable(Uri uri) {
        return mDBHandler.getTable(getPath(uri));
    }

    protected static Uri getTableUri(Uri uri) {
        return uri.buildUpon().path(getPath(uri)).build();
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String selection(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * The URIs of the rows that a change will touch, which are those that observers listen at.
     */
    private List<Uri> getRowUris(Uri uri, String selection, String[] selectionArgs) {
        List<Uri> rowUris = new ArrayList<Uri>();
        Cursor cursor = query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            rowUris.add(ContentUris.withAppendedId(getTableUri(uri), cursor.getLong(0)));
        }
        cursor.close();
        return rowUris;
    }

    private void notifyChange(List<Uri> rowUris) {
        for (Uri rowUri : rowUris) {
            getContext().getContentResolver().notifyChange(rowUri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return getTable(uri).query(projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getTable(uri).insert(values);
        if (id < 0) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Uri> rowUris = getRowUris(uri, selection, selectionArgs);
        int count = getTable(uri).update(values, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
        notifyChange(rowUris);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Uri> rowUris = getRowUris(uri, selection, selectionArgs);
        int count = getTable(uri).delete(selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(rowUris);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

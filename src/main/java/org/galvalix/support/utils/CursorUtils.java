package org.galvalix.support.utils;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;

/**
 * Reads columns of a cursor's current row by name, and builds selections for string ids.
 */
public class CursorUtils {

    /**
     * SQL NULL gives "", as JSONStringBuilder writes it.
     */
    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Matches the rows whose column equals any of the ids. Callers pass no selection args, so each
     * id goes in as an escaped SQL string literal: column IN ('a','b').
     */
    public static String generateSelectionStringForStringID(String column, ArrayList<String> ids) {
        StringBuilder selection = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                selection.append(",");
            }
            DatabaseUtils.appendEscapedSQLString(selection, ids.get(i));
        }
        return selection.append(")").toString();
    }
}

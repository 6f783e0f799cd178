/*
 * Base for background jobs: run calls the subclass's execute, so start() runs it on a new thread
 * while execute() runs it on the caller's. The helpers work through the application context's
 * content resolver, gathering distinct column values, optionally filtered by a Condition or
 * limited to children of given parent ids, and reading or resetting rows' download_finish status.
 */
package org.galvalix.support.utils.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.galvalix.support.utils.ApplicationInterface;
import org.galvalix.support.utils.CursorUtils;

public abstract class Operation extends Thread {
	private static final String TAG = "Operation";

	/**
	 * Taken from the application singleton when the operation is constructed, not when it runs.
	 */
	protected Context mContext = ApplicationInterface.getInstance().getBaseContext();

	/**
	 * Lets a caller filter rows: extraColumn names a column added to the query so selected can
	 * inspect it for each row.
	 */
	public interface Condition {
		String extraColumn();
		boolean selected(Cursor cursor);
	}

	public abstract void execute();

	@Override
	public void run() {
		execute();
	}

	protected void query(Uri uri, String column, String selection,
			String[] selectionArgs, String order, ArrayList<String> values,
			Condition condition) {
		String[] projection;
		// Example: column "id" with extraColumn "path" queries ["id","path"]; if extraColumn is
		// also "id", just ["id"], avoiding a duplicate column.
		if (condition != null && !column.equals(condition.extraColumn())) {
			projection = new String[2];
			projection[1] = condition.extraColumn();
		} else {
			projection = new String[1];
		}
		projection[0] = column;
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, order);
		while (cursor.moveToNext()) {
			if (condition == null || condition.selected(cursor)) {
				String value = CursorUtils.getString(cursor, column);
				// Empty strings and values already in the list are skipped, so values keeps
				// first-seen order without duplicates, even across calls that share the list.
				if (!value.equals("") && !values.contains(value)) {
					values.add(value);
				}
			}
		}
		cursor.close();
	}

	public ArrayList<String> getCollection(Uri uri, String column,
			String order, Condition condition) {
		ArrayList<String> values = new ArrayList<String>();
		query(uri, column, null, null, order, values, condition);
		return values;
	}

	public ArrayList<String> getChildCollection(ArrayList<String> parentIDs,
			Uri uri, String column, String parentColumn, String order, Condition condition) {
		ArrayList<String> values = new ArrayList<String>();
		if (parentIDs != null && parentIDs.size() > 0) {
			String selection = CursorUtils.generateSelectionStringForStringID(parentColumn, parentIDs);
			query(uri, column, selection, null, order, values, condition);
		}
		return values;
	}

	/**
	 * Appends to list, in place, each entry of newList it doesn't already contain, and returns
	 * that same list.
	 */
	public ArrayList<String> combine(ArrayList<String> list,
			ArrayList<String> newList) {
		Object[] values = newList.toArray();
		for (Object value : values) {
			if (!list.contains(value))
				list.add(value.toString());
		}
		return list;
	}

	public void updateDownloadStatusById(Uri uri, String id, String status) {
		ContentValues values = new ContentValues();
		values.put("download_finish", status);
		mContext.getContentResolver().update(uri, values, "id=?",
				new String[] { id });
	}

	public void updateDownloadStatusByStatus(Uri uri, String from, String to) {
		ContentValues values = new ContentValues();
		values.put("download_finish", to);
		mContext.getContentResolver().update(uri, values,
				"download_finish=?", new String[] { String.valueOf(from) });
	}

	/**
	 * Resets "waiting" and "downloading" first, then any other value but "none" and "1"; rows with
	 * a NULL download_finish match no condition and stay unchanged.
	 */
	public void clearDownloadingStatus(Uri uri) {
		updateDownloadStatusByStatus(uri, "waiting", "none");
		updateDownloadStatusByStatus(uri, "downloading", "none");
		ContentValues values = new ContentValues();
		values.put("download_finish", "none");
		mContext.getContentResolver().update(uri, values, "download_finish NOT IN (?,?)",
				new String[] { "none", "1" });
	}

	public ArrayList<String> getIDsByDownloadStatus(Uri uri, String status) {
		Cursor cursor = mContext.getContentResolver().query(uri,new String[] { "id" }, "download_finish=?", new String[] { String.valueOf(status) }, null);
		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(CursorUtils.getString(cursor, "id"));
		}
		cursor.close();
		return list;
	}

	/**
	 * Rows with a NULL status are left out, since NOT IN yields NULL for them.
	 */
	public ArrayList<String> getDownloadingIDs(Uri uri) {
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] { "id" }, "download_finish NOT IN (?,?,?)",
				new String[] { "none", "1", "waiting" }, null);
		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(CursorUtils.getString(cursor, "id"));
		}
		cursor.close();
		return list;
	}
}

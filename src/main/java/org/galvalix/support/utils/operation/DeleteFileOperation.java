/*
 * Collects distinct file ids and, when executed, deletes them all through one
 * FileManager.deleteFiles call, logging the returned count.
 */
package org.galvalix.support.utils.operation;

import android.util.Log;

import java.util.ArrayList;

import org.galvalix.support.api.file.FileManager;

public class DeleteFileOperation extends Operation {
	private static final String TAG = "DeleteFileOperation";

	private FileManager mFileManager;
	private ArrayList<Integer> mFileIDs = new ArrayList<Integer>();

	public DeleteFileOperation(FileManager manager) {
		mFileManager = manager;
	}
	
	public void add(int id) {
		// contains compares boxed Integer values, so add(7) twice keeps one 7.
		if (!mFileIDs.contains(id)) {
			mFileIDs.add(id);
		}
	}

	public ArrayList<Integer> getFileIDs() {
		return mFileIDs;
	}

	@Override
	public void execute() {
		// With no ids collected, FileManager is not called.
		if (mFileIDs.size() > 0) {
			int count = mFileManager.deleteFiles(mFileIDs);
			Log.i(TAG, "delete count: " + count);
		}
	}
}

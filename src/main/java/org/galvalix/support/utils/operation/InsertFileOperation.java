/*
 * Inserts one row at the given Uri linking a media id to a file's id and absolute path, using the
 * application context's content resolver when executed or started as a thread.
 */
package org.galvalix.support.utils.operation;

import android.content.ContentValues;
import android.net.Uri;

import org.galvalix.support.api.file.FileInfo;

public class InsertFileOperation extends Operation {

	private FileInfo mFileInfo;
	private String mMediaID;
	private Uri mUri;

	public InsertFileOperation(FileInfo file, String id, Uri uri) {
		mFileInfo = file;
		mMediaID = id;
		mUri = uri;
	}

	@Override
	public void execute() {
		ContentValues values = new ContentValues();
		values.put("id", mMediaID);
		values.put("file_id", mFileInfo.getId());
		values.put("path", mFileInfo.getAbsolutePath());
		mContext.getContentResolver().insert(mUri, values);
	}
}

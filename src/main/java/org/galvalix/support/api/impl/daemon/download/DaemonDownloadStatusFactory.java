/*
 * Turns the current cursor row of a download record into a DaemonDownloadStatus, and hands out one
 * lazily created shared instance.
 */
package org.galvalix.support.api.impl.daemon.download;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.download.DownloadStatusFactory;
import org.galvalix.support.utils.CursorUtils;

class DaemonDownloadStatusFactory implements DownloadStatusFactory {

	private static DaemonDownloadStatusFactory sInstance;
	
	private static final String TAG = "DaemonDownloadStatusFactory";
	

	@Override
	public DownloadStatus buildFromCursor(Cursor cursor) {
		DaemonDownloadStatus status = new DaemonDownloadStatus();
		
		// Any failure is logged and the partly filled status is still returned, with the remaining
		// fields left at their defaults.
		try {
			status.mId = CursorUtils.getLong(cursor, "_id");
			status.mSourceUri = Uri.parse(CursorUtils.getString(cursor, "resource_uri"));
			status.mFilePath = CursorUtils.getString(cursor, "file_path");
			status.mStageCode = CursorUtils.getInt(cursor, "stage");
			status.mErrorCode = CursorUtils.getInt(cursor, "error");
			status.mFileSize = CursorUtils.getInt(cursor, "content_size");
			
			if(status.mFileSize > 0) {
				// Progress is a whole percent computed in long, so multiplying by 100 cannot
				// overflow int. For example, 2500 of 10000 bytes gives 2500*100/10000 = 25. If the
				// size is 0 or less, progress stays 0.
				long p = CursorUtils.getInt(cursor, "bytes_downloaded");
				p = p * 100 / status.mFileSize;
				
				status.mProgress = (int) p;
			} 
			
		} catch(Exception e) {
			Log.e(TAG, "Error parsing cursor: ", e);
		} 
		
		return status;
	}
	
	static DaemonDownloadStatusFactory getInstance() {
		if(sInstance == null) {
			sInstance = new DaemonDownloadStatusFactory();
		}
		
		return sInstance;
	}
	
}

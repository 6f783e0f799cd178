/*
 * Holds one download's values as plain fields that the factory in this package fills in directly,
 * and exposes them read-only through the DownloadStatus getters.
 */
package org.galvalix.support.api.impl.daemon.download;

import android.net.Uri;

import org.galvalix.support.api.download.DownloadStatus;

public class DaemonDownloadStatus implements DownloadStatus {
	/**
	 * A field the factory leaves unset stays at 0 or null, as happens after a failed cursor parse.
	 */
	long mId;
	Uri mSourceUri;
	int mProgress;
	String mFilePath;
	int mFileSize;
	int mStageCode;
	int mErrorCode;
	
	public DaemonDownloadStatus() {}

	@Override
	public long getID() {
		return mId;
	}

	@Override
	public Uri getSourceUri() {
		return mSourceUri;
	}

	@Override
	public int getProgress() {
		return mProgress;
	}

	@Override
	public String getFilePath() {
		return mFilePath;
	}

	@Override
	public int getFileSize() {
		return mFileSize;
	}

	@Override
	public int getStageCode() {
		return mStageCode;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}
	
}

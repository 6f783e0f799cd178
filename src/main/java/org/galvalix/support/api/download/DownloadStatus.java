package org.galvalix.support.api.download;

import android.net.Uri;

/**
 * Stage codes run 0 to 5 in order. Error codes start at 1, so 0 can mean no error, and -1 from any
 * int getter marks an invalid state.
 */
public interface DownloadStatus {
    /** Stage constants. */

    /** Download request received, not yet sent. */
    public static final int STAGE_REQUESTED = 0;

    /** This download is queued with the daemon, but not started. */
    public static final int STAGE_QUEUED = 1;

    /** Actively downloading. */
    public static final int STAGE_DOWNLOADING = 2;

    /** Download completed and successful. */
    public static final int STAGE_COMPLETED = 3;

    /** Download failed - see error code for details. */
    public static final int STAGE_FAILED = 4;

    /** The daemon has been notified the content is no longer needed. */
    public static final int STAGE_MARKED_FOR_DELETE = 5;

    // Errors

    /** The resource could not be located (does not exist). */
    public static final int ERROR_RESOURCE_NOT_FOUND = 1;

    /** The server returned a malformed response */
    public static final int ERROR_SERVER_ERROR = 2;

    /** Server could not be reached */
    public static final int ERROR_SERVER_NOT_REACHABLE = 3;


    /** Returns the download ID */
    public long getID();
    /** Returns the uri being downloaded, or null if an invalid state */
    public Uri getSourceUri();
    /** Returns the current progress as a pct between 0-100, or -1 if an invalid state */
    public int getProgress();
    /** Returns the file path to the downloaded file, or null if an invalid state */
    public String getFilePath();
    /** Returns the total number of bytes downloaded, or -1 if an invalid state */
    public int getFileSize();
    /** Returns the current stage of the download, or -1 if an invalid state */
    public int getStageCode();
    /** Returns the error code if the download failed, otherwise 0, or -1 if an invalid state */
    public int getErrorCode();
}

/*
 * Turns the cursor's current row into a DownloadStatus.
 */
package org.galvalix.support.api.download;

import android.database.Cursor;

public interface DownloadStatusFactory {
    public DownloadStatus buildFromCursor(Cursor cursor);
}

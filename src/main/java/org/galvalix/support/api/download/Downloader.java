/*
 * Starts downloads, giving a monitor for each, lists all downloads as a cursor or as monitors, and
 * clears deleted ones.
 */
package org.galvalix.support.api.download;

import android.database.Cursor;

import java.util.List;

public interface Downloader {
    public DownloadMonitor createNewDownload(DownloadRequest request);
    public Cursor getCursorForAllDownloads();
    public DownloadStatusFactory getDownloadMonitorFactory();
    public void clearDeleted();
    public List<DownloadMonitor> getAllDownloadMonitors();
}

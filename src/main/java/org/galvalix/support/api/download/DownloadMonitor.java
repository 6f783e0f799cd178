/*
 * Handle on one download: status, progress listener and delete marking.
 */
package org.galvalix.support.api.download;

public interface DownloadMonitor {
    public DownloadStatus getCurrentStatus();
    public void setProgressListener(DownloadProgressListener listener);
    public void markDelete();
}

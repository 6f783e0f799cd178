package org.galvalix.support.api.download;

import org.galvalix.support.utils.listener.ProgressListener;

/**
 * Abstract listener class for monitoring downloads.
 *
 */
public abstract class DownloadProgressListener implements ProgressListener<DownloadMonitor> {

    /**
     * Handles download failure from the monitor.
     * @param monitor
     */
    @Override
    public final void onFailure(DownloadMonitor monitor) {
        // Subclasses decide through handleFinishedDownload. Returning true makes this call
        // markDelete on the same monitor.
        if(handleFinishedDownload(monitor.getCurrentStatus(), false)) {
            monitor.markDelete();
        }
    }

    /**
     * Handles download completion from the monitor.
     * @param monitor
     */
    @Override
    public final void onComplete(DownloadMonitor monitor) {
        if(handleFinishedDownload(monitor.getCurrentStatus(), true)) {
            monitor.markDelete();
        }
    }

    /**
     * Does nothing by default; override to receive progress updates.
     */
    public void onProgressUpdate(int progress) {
    }

    /**
     * Action taken on download completion or failure.
     * @param status status information of the download matching this monitor.
     * @param finishSuccessful true if download completed, false otherwise.
     * @return if true, requests that the corresponding download record be marked for deletion.
     */
    public abstract boolean handleFinishedDownload(DownloadStatus status,
            boolean finishSuccessful);
}

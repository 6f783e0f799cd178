package org.galvalix.support.utils.sync;

/**
 * Activities who want to receive re-rendering requests
 * from the synchronization manager should implement this interface.
 * Every time the synchronization progress changes,
 * the sync manager will call the callback function passing through this interface.
 *
 */
public interface SyncObserver {
    /**
     * Be invoked when synchronization started.
     */
    public void onSyncStart();

    /**
     * Be invoked when synchronization received json result from server.
     */
    public void onJsonReceived();

    /**
     * Be invoked when synchronization parsed json successfully.
     */
    public void onJsonParsed();

    /**
     * Be invoked when synchronization completed
     * @param result True if succeed, otherwise, false.
     */
    public void onSyncCompleted(boolean result);

    /**
     * Be invoked when the download of a dataset finished
     * @param collectionID The ID of the dataset
     * @param result True if succeed, otherwise, false.
     */
    public void onCollectionDownloaded(String collectionID, boolean result);

    /**
     * Be invoked when the download progress of a dataset changes
     * @param collectionID The ID of the dataset
     * @param progress Download progress of the dataset
     */
    public void onCollectionDownloadProgress(String collectionID, float progress);
}

package org.galvalix.support.utils.sync;

import java.util.ArrayList;

/**
 * Defines the interface of a synchronization state machine.
 *
 */
public interface StateMachine {

    /**
     * Automatically select an appropriate type of synchronization and synchronize.
     * Only one synchronization can be allowed at the same time.
     * If a synchronization is in progress, calling this function has no effect.
     * @return True if the synchronization ends successfully, otherwise, false.
     */
    public boolean autoSync();

    /**
     * Synchronize the latest datasets on the server with the local database information.
     * Only one synchronization can be allowed at the same time.
     * If a synchronization is in progress, calling this function has no effect.
     */
    public void sync();

    /**
     * Download resources of the given dataset.
     * @param collectionID The ID of the dataset
     */
    public void download(String collectionID);

    /**
     * Return a list of datasets who are under the downloading operation.
     * @return A list of datasets who are under the downloading operation.
     */
    public ArrayList<String> getCurrentDownloadingCollectionIDs();

    /**
     * Delete files that are no longer used.
     */
    public int deleteUnusedFiles();

    /**
     * Return whether a synchronization is in progress.
     * @return True if a synchronization is in progress, otherwise, false.
     */
    public boolean isSynchronizing();

    /**
     * Return true if the JSON file for synchronizing is received and still parsing.
     * @return true if the JSON file for synchronizing is received and still parsing.
     */
    public boolean isJsonParsing();

    /**
     * Register a activity to receive sync change callback.
     */
    public void register(SyncObserver observer);

    /**
     * Remove a activity from receiving sync change callback.
     */
    public void remove(SyncObserver observer);

    /**
     * Store the status of a activity.
     */
    public void store(SyncObserver observer);

    /**
     * Return true if the status of a activity changed, otherwise, false.
     * @return true if the status of a activity changed, otherwise, false.
     */
    public boolean dataChanged(SyncObserver observer);
}

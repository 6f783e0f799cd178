package org.galvalix.support.utils.sync;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.galvalix.support.api.ApiManager;
import org.galvalix.support.api.ApiUriBuilder;
import org.galvalix.support.api.download.DownloadMonitor;
import org.galvalix.support.api.download.DownloadProgressListener;
import org.galvalix.support.api.download.DownloadRequest;
import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.file.FileInfo;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.utils.operation.InsertFileOperation;

/**
 * FileRequest class is used to download a number of files,
 * and insert their database information into Android content provider
 *
 */
public class FileRequest extends DownloadProgressListener {

    private static final String TAG = "FileRequest";

    ArrayList<String> mMediaIDs;
    HashMap<Long, String> mMap;
    ApiManager mApiManager;
    FileObserver mObserver;
    Uri mUri;
    int mCount = 0;
    boolean mInsertComplete = false;


    /**
     * Create a FileRequest object.
     *
     * @param apiManager An ApiManager object for operations on file system.
     * @param fo A FileObserver object for invoking callback to report
     *           download progress and result.
     * @param uri URI of the database table.
     */
    public FileRequest(ApiManager apiManager, FileObserver fo, Uri uri) {
        mApiManager = apiManager;
        mMediaIDs = new ArrayList<String>();
        mMap = new HashMap<Long, String>();
        mObserver = fo;
        mUri = uri;
    }

    /**
     * Add a file to download request
     * @param mediaID id of the file
     */
    public void add(String mediaID) {
        // Null, empty and duplicate IDs are skipped, so each media file is requested once.
        if (mediaID != null && !mediaID.equals("") && !mMediaIDs.contains(mediaID)) {
            mMediaIDs.add(mediaID);
        }
    }

    /**
     * Add list of files to download request
     * @param mediaIDs ids of the files
     */
    public void addAll(ArrayList<String> mediaIDs) {
        for (String mediaID : mediaIDs) {
            this.add(mediaID);
        }
    }

    /**
     * Remove the file with the given media id
     * @param mediaID The file's id to be removed
     */
    public void remove(String mediaID) {
        mMediaIDs.remove(mediaID);
    }

    /**
     * Get the number of files
     * @return the number of files in the FileRequest.
     */
    public int getCount() {
        return mMediaIDs.size();
    }

    /**
     * Request download of the files.
     * A DownloadRequest object is created for each file to be downloaded,
     * then they are passed to a Downloader object.
     * When the file download is finished later,
     * we will be notified by the callback function handleFinishedDownload(DownloadStatus, boolean).
     */
    public void requestDownload() {
        Downloader dl = mApiManager.getDownloader();
        // The total is fixed here; IDs added or removed later do not change it.
        mCount = mMediaIDs.size();
        for (String mediaID : mMediaIDs) {
            DownloadRequest dr = new DownloadRequest(ApiUriBuilder.getMediaDownloadUri(mediaID));
            DownloadMonitor dm = dl.createNewDownload(dr);
            DownloadStatus ds = dm.getCurrentStatus();
            dm.setProgressListener(this);
            // The download ID is the key that handleFinishedDownload uses to find the media ID.
            mMap.put(ds.getID(), mediaID);
        }
        mInsertComplete = true;
    }

    /**
     * When the download progress updates,
     * notify the callback function to report download progress
     * @param current Download progress of the current file
     */
    protected void notifyObserver(int current) {
        // Overall progress counts each file as 100 units: finished files are mCount minus the IDs
        // still in mMap, plus the percentage of the file in progress. Example: 4 files, 1
        // finished, current 50 gives (100 + 50) / 400 = 0.375.
        float finish = (mCount - mMap.size()) * 100 + current;
        mObserver.onProgressUpdate(finish / (mCount * 100.0F));
    }

    @Override
    public boolean handleFinishedDownload(DownloadStatus downloadStatus, boolean bSuccess) {
        Log.i(TAG, "handleFinishedDownload:" + downloadStatus + bSuccess);
        long id = downloadStatus.getID();
        // Statuses for downloads this request did not start, or has already handled, are ignored.
        if (mMap.containsKey(id)) {
            if (bSuccess) {
                String dmPath = downloadStatus.getFilePath();
                FileManager fm = mApiManager.getFileManager();
                FileInfo fi = fm.createFile(dmPath);
                String mediaID = mMap.get(id);
                InsertFileOperation ifo = new InsertFileOperation(fi, mediaID, mUri);
                ifo.execute();
            }
            // The entry is removed even when the download failed, so onAllComplete fires once
            // every download has ended, whatever its result.
            mMap.remove(id);
            if (mMap.isEmpty()) {
                mObserver.onAllComplete();
            }
        }
        // Always returns true, whether or not the download belongs to this request.
        return true;
    }

    @Override
    public void onProgressUpdate(int status) {
        Log.i(TAG, "onProgressUpdate:" + status);
        // Progress is reported only after requestDownload has registered every download, because
        // the finished count depends on mMap being fully filled.
        if (mInsertComplete) notifyObserver(status);
    }

    /**
     * Defines callback functions to report the progress of download
     * and the result of download
     */
    public interface FileObserver {
        /**
         * Callback function to report the download progress
         * @param progress Overall download progress of all files
         */
        void onProgressUpdate(float progress);

        void onAllComplete();
    }
}

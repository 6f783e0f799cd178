/*
 * Tracks this app's downloads through the download content provider and keeps one monitor per
 * resource URI string. The monitor map loads lazily on first use from this package's rows whose
 * stage is not marked for delete. createNewDownload either returns the monitor already mapped for
 * the URI or inserts a new row and maps a monitor for the row URI the provider returns.
 * Construction also starts a background thread that deletes this package's rows already marked for
 * delete.
 */
package org.galvalix.support.api.impl.daemon.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.galvalix.support.api.download.DownloadMonitor;
import org.galvalix.support.api.download.DownloadRequest;
import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.download.DownloadStatusFactory;
import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.impl.daemon.contracts.DownloadContract;
import org.galvalix.support.utils.CursorUtils;

/**
 * Downloader that keeps its download records through the download content provider
 *
 */
public class DaemonDownloader implements Downloader {

	/**
	 * Selects this package's downloads that are not marked deleted.
	 */
	private static final String QUERY_STRING = String.format("%s = ? AND %s <> ?",
														"package_name",
														"stage");
	
	/**
	 * Uses the same columns as the query selection but matches rows whose stage equals the
	 * marked-for-delete code, so the two selections split this package's rows between them.
	 */
	private static final String DELETE_STRING = String.format("%s = ? AND %s = ?",
														"package_name",
														"stage");
	
	private String[] mQueryParams;
	private String[] mDeleteParams;
	private Context mContext;
	private ContentResolver mResolver;
	private DaemonDownloadStatusFactory mFactory;
	private Map<String, DownloadMonitor> mDownloadMonitorMap;
	private String mPackageName;
	
	public DaemonDownloader(Context context) {
		mContext = context;
		mPackageName = context.getPackageName();
		mResolver = context.getContentResolver();
		mFactory = DaemonDownloadStatusFactory.getInstance();
		
		// Selection arguments are strings, so the stage code is passed as text; both arrays hold
		// the package name and the marked-for-delete code.
		mQueryParams = new String[]{mPackageName, String.valueOf(DownloadStatus.STAGE_MARKED_FOR_DELETE)};
		mDeleteParams = new String[]{mPackageName, String.valueOf(DownloadStatus.STAGE_MARKED_FOR_DELETE)};
		
		// The cleanup runs off the calling thread, with no ordering against the first map load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				clearDeleted();
			}
		}).start();
	}

	@Override
	public DownloadMonitor createNewDownload(DownloadRequest request) {	
		// Sanity check
		if(request.resourceUri == null) { return null; }
			
		// Check to see if there is already a download entry existing for this resource
		DownloadMonitor monitor = getDownloadMonitorMap().get(request.resourceUri.toString());

		// If download exists, return it
		if(monitor != null) {
			return monitor;
		}
			
		// Create a download record
		ContentValues values = new ContentValues();
		values.put("resource_uri", request.resourceUri.toString());
		values.put("package_name", mPackageName);
			
		// The provider returns the new row's URI, which the monitor then uses as its own content
		// URI; if it returns null, nothing is mapped and null goes back to the caller.
		Uri uri = mResolver.insert(DownloadContract.getInstance().getContentUri(), values);
		
		// Sanity check
		if(uri == null){
			return null;
		}
					
		monitor = new DaemonDownloadMonitor(mContext, uri);	
			
		// Add the newly created downloader
		getDownloadMonitorMap().put(request.resourceUri.toString(), monitor);
		
		return monitor;
	}

	@Override
	public List<DownloadMonitor> getAllDownloadMonitors() {	
		// Get list of values from the download monitor map
		return new LinkedList<DownloadMonitor>(getDownloadMonitorMap().values());
	}
	
	/**
	 * Lazy get download monitor map
	 */
	private Map<String, DownloadMonitor> getDownloadMonitorMap() {
		// The map is built only once; after that, only createNewDownload adds entries. If two rows
		// share a resource_uri, the later row's monitor replaces the earlier one.
		if(mDownloadMonitorMap == null) {						
			mDownloadMonitorMap = new HashMap<String, DownloadMonitor>();
			Cursor cursor = getCursorForAllDownloads();
			if(cursor.moveToFirst()) {
				do {
					// Build the map from the cursor
					int id = CursorUtils.getInt(cursor, "_id");
					String resourceUri = CursorUtils.getString(cursor, "resource_uri");
					Uri contentUri = DownloadContract.getInstance().getDownloadUri(id);
					
					DownloadMonitor monitor = new DaemonDownloadMonitor(mContext, contentUri);
					
					if(monitor != null) {
						mDownloadMonitorMap.put(resourceUri, monitor);
					}		
				} while(cursor.moveToNext());
			}
			
			// Close cursor
			cursor.close();
		}
		
		return mDownloadMonitorMap;
	}
	
	/**
	 * Returns an open cursor over this package's rows that are not marked for delete; the caller
	 * must close it, as the map load does.
	 */
	public Cursor getCursorForAllDownloads() {
		return mResolver.query(DownloadContract.getInstance().getContentUri(), null, QUERY_STRING, mQueryParams, null);
	}
	
	public void clearDeleted() {
		mResolver.delete(DownloadContract.getInstance().getContentUri(), DELETE_STRING, mDeleteParams);
	}
	
	@Override
	public DownloadStatusFactory getDownloadMonitorFactory() {
		return mFactory;
	}

}

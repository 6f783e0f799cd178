package org.galvalix.support.api.impl.daemon.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.galvalix.support.api.download.DownloadMonitor;
import org.galvalix.support.api.download.DownloadProgressListener;
import org.galvalix.support.api.download.DownloadStatus;

/**
 * Watches one download row at its content URI and pushes its changes to listeners through a pool
 * shared by all monitors.
 */
class DaemonDownloadMonitor implements DownloadMonitor {
	
	public static final String TAG = "DaemonDownloadMonitor";
	
	private static Executor sExecutor;
	private ContentResolver mResolver;
	private Uri mContentUri;
	private Cursor mCursor;
	private DaemonDownloadStatusFactory mFactory = DaemonDownloadStatusFactory.getInstance();
	private DownloadStatus mCurrentStatus;
	private ProgressNotifier mProgressNotifier;
	private ContentObserver mObserver;
	private boolean isMarked;
	
	public DaemonDownloadMonitor(Context context, Uri contentUri) {
		mResolver = context.getContentResolver();
		mContentUri = contentUri;
		isMarked = false;
	}
	
	/**
	 * Queries only while no status is held; if the row or the provider is missing, null is
	 * returned, and the next call queries again.
	 */
	public DownloadStatus getCurrentStatus() {
		if(mCurrentStatus == null) {
			mCursor = mResolver.query(mContentUri, null, null, null, null);
			if(mCursor == null) { return null; }
			
			// The observer task and cleanUp lock this same cursor object, so status updates and
			// closing do not interleave.
			synchronized (mCursor) {
				if(mCursor.moveToFirst()) {		
					// Build the observer
					mObserver = new DownloadContentObserver(new Handler(Looper.getMainLooper()));

					mCurrentStatus = mFactory.buildFromCursor(mCursor);
					
					// Register observer and deactivate the cursor
					mResolver.registerContentObserver(mContentUri, false, mObserver);
					// Deactivating frees the cursor's data but, unlike close, keeps it requeryable
					// by the observer task.
					mCursor.deactivate();
				} else {
					mCursor.close();
				}
			}	
		} 
		
		return mCurrentStatus;
	}
	
	public synchronized void markDelete() {
		
		// isMarked stops repeated updates once the delete has been written.
		if(isMarked) { return; }
		
		if (mCurrentStatus == null || mCurrentStatus.getStageCode() != DownloadStatus.STAGE_MARKED_FOR_DELETE) {
			ContentValues values = new ContentValues();
			values.put("stage", DownloadStatus.STAGE_MARKED_FOR_DELETE);
			mResolver.update(mContentUri, values, null, null);
			isMarked = true;
		}
	}
	
	@Override
	public void setProgressListener(DownloadProgressListener progressListener) {
		addProgressListener(progressListener);
	}
	
	private void addProgressListener(DownloadProgressListener progressListener) {
		if(mProgressNotifier == null) {
			mProgressNotifier = new ProgressNotifier();
		}
		
		if(progressListener != null) {
			mProgressNotifier.addListener(progressListener);
			
			// Each added listener triggers an immediate run so it receives the current state
			// without waiting for a change.
			getExecutor().execute(mProgressNotifier);
		}
	}
	
	/**
	 * Start the process of notifying progress listeners on the status of the download
	 */
	private void notifyProgress() {
		if(mProgressNotifier == null) { return; }
		getExecutor().execute(mProgressNotifier);
	}
	
	/**
	 * Created lazily on first use; the cached pool makes threads as tasks arrive and reuses idle
	 * ones.
	 */
	private static Executor getExecutor() {
		if(sExecutor == null) {
			// Build an executor
			sExecutor = Executors.newCachedThreadPool();
		}
		
		return sExecutor;
	}
	
	private class DownloadContentObserver extends ContentObserver {

		private Runnable progressCheckTask;
		
		public DownloadContentObserver(Handler handler) {
			super(handler);	
			
			// Initialize the progress check task
			initProgressCheckTask();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);	
			
			Log.i("DEBUG", "Received update " + mContentUri.getPath());
			
			// Notify observers (post notification to run on separate thread)
			getExecutor().execute(progressCheckTask);
		}
		
		private void initProgressCheckTask() {
			progressCheckTask = new Runnable() {
				
				@Override
				public void run() {
					boolean foundUpdate = false;
					
					synchronized (mCursor) {
						if(!mCursor.isClosed()) {			
							// Requery cursor and update member objects
							if(mCursor.requery()) {
								if(mCursor.moveToFirst()) {
									// Set current status
									mCurrentStatus = mFactory.buildFromCursor(mCursor);
									
									foundUpdate = true;
								}
		
								// Deactivate cursor after requerying and updating member variables
								mCursor.deactivate();
							}
						}
					}
					
					// Run cleanup if no updates were found
					if(!foundUpdate) {
						cleanUp();
						return;
					}
					
					int stage = getCurrentStatus().getStageCode();
					
					// Check to see if the download is in progress
					if(stage == DownloadStatus.STAGE_DOWNLOADING) {
						// Notify progress
						notifyProgress();
					} 
					
					// Check to see if download has completed or failed. Clean up
					if(stage == DownloadStatus.STAGE_COMPLETED || stage == DownloadStatus.STAGE_FAILED) {
						notifyProgress();
						cleanUp();
					}
					
					if(stage == DownloadStatus.STAGE_MARKED_FOR_DELETE) {
						cleanUp();
					}
				}
			};
		}
		
		/**
		 * The isClosed check makes a second call do nothing.
		 */
		private void cleanUp() {
			synchronized (mCursor) {
				if(!mCursor.isClosed()) {
					// Unregister observer and close cursor
					mResolver.unregisterContentObserver(mObserver);
					mCursor.close();
				}
			}
		}
	}
		
	/**
	 * Handles the task of notifying all listeners of the progress of a download
	 */
	private class ProgressNotifier implements Runnable {	
		
		private List<DownloadProgressListener> mProgressListeners;
		
		public ProgressNotifier() {
			mProgressListeners = new CopyOnWriteArrayList<DownloadProgressListener>();
		}

		@Override
		public void run() {	
			// No status yet, and stages other than downloading, completed and failed, notify nobody.
			DownloadStatus status = getCurrentStatus();
			if(status == null) { return; }
			int stage = status.getStageCode();
			int progress = status.getProgress();
			
			if(stage == DownloadStatus.STAGE_DOWNLOADING) {
				onProgressUpdate(progress);
			} else if (stage == DownloadStatus.STAGE_COMPLETED) {
				onComplete();
			} else if(stage == DownloadStatus.STAGE_FAILED) {
				onFailure();
			}
		}
		
		protected void addListener(DownloadProgressListener progressListener) {
			// Null listeners are ignored; a listener added twice is notified twice.
			if(progressListener != null){
				mProgressListeners.add(progressListener);
			}
		}
		
		/**
		 * Handle posting the progress to the listeners
		 */
		private void onProgressUpdate(int progress) {
			for(DownloadProgressListener listener : mProgressListeners) {
				listener.onProgressUpdate(progress);
			}
		}
		
		/**
		 * Handle notifying listeners that the download has completed
		 */
		private void onComplete() {
			for(DownloadProgressListener listener : mProgressListeners) {
				listener.onComplete(DaemonDownloadMonitor.this);
			}
		}

		/**
		 * Handle notifying listeners that the download has failed
		 */
		private void onFailure() {
			for(DownloadProgressListener listener : mProgressListeners) {
				listener.onFailure(DaemonDownloadMonitor.this);
			}
		}	
	}
}

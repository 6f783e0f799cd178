/*
 * Manages this app's subscriptions through a content resolver and drives their data sync. The
 * constructor loads a map from source URI to subscription out of the provider.
 * getOrCreateNewSubscription uses that map to reuse an existing entry, and fetchData uses it to
 * accept only known subscriptions. fetchData marks a subscription busy, registers a
 * SyncStatusObserver on its row and queues a first check. Each change notification queues another
 * check on a cached thread pool, and the observer follows the row's stage until it reports the
 * result to the listener and unregisters itself. reset clears both the map and the package's rows.
 */
package org.galvalix.support.api.impl.daemon.subscription;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.galvalix.support.api.impl.daemon.contracts.SubscriptionContract;
import org.galvalix.support.api.subscription.Subscription;
import org.galvalix.support.api.subscription.SubscriptionDataListener;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.subscription.SubscriptionRequest;
import org.galvalix.support.utils.CursorUtils;
import org.galvalix.support.utils.Guard;
import org.galvalix.support.utils.JSONUtils;

public class DaemonSubscriptionManager implements SubscriptionManager {

    private static final String TAG = "DaemonSubscriptionManager";
    private static final String COMPLETE_MESSAGE = "Synchronization of %s completed in %d iterations.";

    private ContentResolver mResolver;
    private SubscriptionContract mSubscriptionContract;
    private Executor mExecutor;
    private Handler mHandler;
    /**
     * Holds one instance per source URI, so every caller shares the same syncInProgress flag for a
     * given URI. Entries are added by initializeMap and getOrCreateNewSubscription, and only reset
     * removes them.
     */
    private Map<Uri,DaemonSubscription> mSubscriptionMap;
    private String mPackageName;

    private final String[] mQueryParams;
    private static final String QUERY_STRING = "package_name = ?";

    public DaemonSubscriptionManager(Context context){
        this.mPackageName = context.getPackageName();
        this.mQueryParams = new String[]{mPackageName};
        this.mResolver = context.getContentResolver();
        this.mSubscriptionContract = SubscriptionContract.getInstance();
        // Checks, listener calls and completion callbacks run on threads from this pool. Change
        // notifications arrive on the main looper through mHandler and only queue work here.
        this.mExecutor = Executors.newCachedThreadPool();
        this.mHandler = new Handler(Looper.getMainLooper());
        // This call comes last because getAllSubscriptions uses the resolver, contract and query
        // arguments set above.
        initializeMap();
    }

    private void initializeMap(){
        mSubscriptionMap = new HashMap<>();
        List<Subscription> subscriptionList = getAllSubscriptions();
        for (Subscription sub : subscriptionList){
            // The cast holds because getAllSubscriptions only builds DaemonSubscription instances.
            // If two rows share a source URI, the later row replaces the earlier one.
            mSubscriptionMap.put(sub.getSourceUri(),(DaemonSubscription) sub);
        }
    }

    @Override
    public Subscription getOrCreateNewSubscription(SubscriptionRequest request) {
        DaemonSubscription sub = mSubscriptionMap.get(request.sourceUri);
        if(sub == null){
            Uri subUri = mResolver.insert(mSubscriptionContract.getContentUri(),getContentValuesForNewRequest(request));
            // The id is the last path segment of the returned URI, so a URI ending in /42 gives
            // 42. The Guard rejects 0 and negative ids.
            int id = Integer.parseInt(subUri.getLastPathSegment());
            Guard.assertTrue(id > 0,"Subscription service failed to add new subscription.");
            sub = new DaemonSubscription(id,request.sourceUri);
            mSubscriptionMap.put(request.sourceUri,sub);
        }
        return sub;
    }

    private ContentValues getContentValuesForNewRequest(SubscriptionRequest request){
        ContentValues cv = new ContentValues();
        cv.put("source_uri", request.sourceUri.toString());
        cv.put("current_timestamp",0);
        cv.put("package_name",mPackageName);
        return cv;
    }

    private ContentValues getContentValuesForFetch(){
        ContentValues cv = new ContentValues();
        // Writing this stage asks for the next fetch. It is written after the listener has taken
        // the content, and on a first check that finds the row quiet.
        cv.put("stage",SubscriptionContract.STAGE_WAITING_FETCH);
        return cv;
    }

    @Override
    public List<Subscription> getAllSubscriptions() {
        List<Subscription> subscriptionList = new ArrayList<Subscription>();
        // Rows that fail to parse are left out of the list.
        Cursor cursor = mResolver.query(mSubscriptionContract.getContentUri(),null,QUERY_STRING,mQueryParams,null);
        if(cursor.moveToFirst()){
            do{
                Subscription sub = DaemonSubscription.buildFromCursor(cursor);
                if(sub != null){
                    subscriptionList.add(sub);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        return subscriptionList;
    }

    @Override
    public boolean fetchData(Subscription sub, SubscriptionDataListener subListener) {
        Guard.assertNotNull(subListener,"DataListener should not be null.");
        // The lookup goes by source URI. The instance from the map, not the argument, is the one
        // that is locked and flagged.
        DaemonSubscription daemonSubscription = mSubscriptionMap.get(sub.getSourceUri());
        if(daemonSubscription == null)
            return false;
        // The lock makes the test and set of syncInProgress one step, so when two calls race on
        // the same subscription, only one starts a sync and the other returns false.
        synchronized (daemonSubscription){
            if(daemonSubscription == null || daemonSubscription.isSyncInProgress())
                return false;
            daemonSubscription.syncInProgress = true;
            Uri subscriptionUri = mSubscriptionContract.getSubscriptionUri(daemonSubscription.getID());
            SyncStatusObserver statusObserver = new SyncStatusObserver(subscriptionUri,daemonSubscription,subListener);
            // The first check is queued only once the observer is registered, so the stage is read
            // once even if no change is ever notified, and no change of that check is missed.
            mResolver.registerContentObserver(subscriptionUri,false,statusObserver);
            mExecutor.execute(statusObserver.mCheckUpdateTask);
            return true;
        }
    }

    @Override
    public void reset() {
        mSubscriptionMap.clear();
        mResolver.delete(mSubscriptionContract.getContentUri(),QUERY_STRING,mQueryParams);
    }

    /**
     * One observer exists per fetch. Each check reads the stage and content, one check at a time,
     * and none after the sync has ended. Stage 3 hands the content to the listener and then writes
     * stage 1. Stage 0 writes stage 1 on the first check, and on any later check ends the sync as
     * successful. A missing row or unparsable content ends the sync as failed.
     */
    private class SyncStatusObserver extends ContentObserver{

        private DaemonSubscription mSubscription;
        private SubscriptionDataListener mDataListener;
        private Uri mContentUri;
        /**
         * Counts the checks that finish without an exception. A value of 0 marks the first check.
         */
        private int numIterations;
        private JSONObject mBody;
        /**
         * This becomes true only when a later check finds the quiet stage. The completion callback
         * reads it when that callback runs.
         */
        private boolean isSuccess;
        private boolean isDone;

        public SyncStatusObserver(Uri contentUri,DaemonSubscription sub, SubscriptionDataListener dataListener) {
            // Passing mHandler delivers onChange on the main looper, where it only queues a check.
            super(mHandler);
            this.mContentUri = contentUri;
            this.mSubscription = sub;
            this.mDataListener = dataListener;
            this.isSuccess = false;
            initCheckUpdateTask();
            initInvokeListenerTask();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mExecutor.execute(mCheckUpdateTask);
        }

        private Runnable mCheckUpdateTask;
        private Runnable mInvokeListenerTask;

        private void initCheckUpdateTask(){
            mCheckUpdateTask = new Runnable() {
                @Override
                public synchronized void run() {
                    if(isDone)
                        return;
                    Cursor c = mResolver.query(mContentUri,null,QUERY_STRING,mQueryParams,null);
                    try {
                        Guard.assertTrue(c.moveToFirst(),"Subscription should exist:" + mSubscription.getSourceUri());
                        int stage = CursorUtils.getInt(c,"stage");
                        String resp = CursorUtils.getString(c,"content");
                        // The cursor is closed before the listener runs, so it is not held open
                        // during the callback.
                        c.close();
                        if(stage == SubscriptionContract.STAGE_WAITING_READ){
                            mBody = JSONUtils.parse(resp);
                            Guard.assertNotNull(mBody,"Subscription response body should not be empty.");
                            // Run within this check, so a check queued meanwhile reads the stage the
                            // listener task has written.
                            mInvokeListenerTask.run();
                        }else if(stage == SubscriptionContract.STAGE_QUIET){
                            // Example: the checks read stage 0, then 3, then 0. The first writes
                            // the fetch stage, the second hands over the content and writes the
                            // fetch stage, and the third sees numIterations equal to 2 and ends as
                            // successful. A check that reads any other stage only adds to the
                            // count.
                            if(numIterations == 0){
                                changeStage();
                            } else {
                                isSuccess = true;
                                onSyncComplete();
                                cleanUp();
                            }
                        }
                        numIterations++;
                    } catch (Exception e) {
                        // Any exception here, including a failed Guard or a failure in
                        // changeStage, ends the sync with isSuccess still false.
                        c.close();
                        onSyncComplete();
                        cleanUp();
                    }
                }
            };
        }

        private void initInvokeListenerTask(){
            mInvokeListenerTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener is called on the pool thread that is running the check,
                        // while that check's lock is held.
                        mDataListener.onDataReceived(mSubscription,mBody);
                        //Note that, this needs to happen AFTER the data was received and processed. Not before.
                        changeStage();
                    }catch (Exception e){
                        // If the listener throws, the stage is left unchanged and the sync ends as
                        // failed.
                        onSyncComplete();
                        cleanUp();
                    }
                }
            };
        }

        private void onSyncComplete(){
            // The listener's onSyncComplete runs on another pool thread, not under the check's
            // lock, and it may run after cleanUp has returned.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mDataListener.onSyncComplete(mSubscription,isSuccess);
                }
            });
        }

        private void changeStage(){
            // The selection limits the update to the row only if its package name matches this
            // app's.
            mResolver.update(mContentUri,getContentValuesForFetch(),QUERY_STRING,mQueryParams);
        }

        private void cleanUp(){
            // isDone is set first, so checks already queued by earlier notifications return at
            // once.
            isDone = true;
            Log.i(TAG,String.format(COMPLETE_MESSAGE,mSubscription.getSourceUri(),numIterations));
            mResolver.unregisterContentObserver(SyncStatusObserver.this);
            // Clearing the flag under the subscription's monitor matches the block in fetchData,
            // so the next fetchData on this subscription can start.
            synchronized (mSubscription){
                mSubscription.syncInProgress = false;
            }
        }

    }
}

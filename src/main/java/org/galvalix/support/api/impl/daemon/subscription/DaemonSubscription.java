/*
 * Holds one subscription: a fixed id and source URI, plus a timestamp and a sync-in-progress flag
 * that code in this package writes directly. buildFromCursor turns the current cursor row into an
 * instance. If any column cannot be read, it logs the error and returns null.
 */
package org.galvalix.support.api.impl.daemon.subscription;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.galvalix.support.api.subscription.Subscription;
import org.galvalix.support.utils.CursorUtils;

public class DaemonSubscription implements Subscription {

    private static final String TAG = "DaemonSubscription";

    private final int mId;
    private final Uri mSourceUri;

    protected long currentTimestamp;
    /**
     * The manager sets and clears this flag while holding this object's monitor. It is always
     * false on instances made by the constructor or by buildFromCursor.
     */
    protected boolean syncInProgress;

    public DaemonSubscription(int id, Uri sourceUri) {
        this.mId = id;
        this.mSourceUri = sourceUri;
    }

    @Override
    public int getID() {
        return this.mId;
    }

    @Override
    public Uri getSourceUri() {
        return this.mSourceUri;
    }

    @Override
    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    @Override
    public boolean isSyncInProgress() {
        return syncInProgress;
    }

    /**
     * The cursor must be positioned on a row. The _id, source_uri and current_timestamp columns
     * are read through CursorUtils.
     */
    protected static DaemonSubscription buildFromCursor(Cursor cursor) {
        DaemonSubscription subscription = null;
        try {
            int id = CursorUtils.getInt(cursor, "_id");
            Uri sourceUri = Uri.parse(CursorUtils.getString(cursor, "source_uri"));
            subscription = new DaemonSubscription(id, sourceUri);
            subscription.currentTimestamp = CursorUtils.getLong(cursor, "current_timestamp");
        } catch (Exception e) {
            Log.e(TAG, "Failed parsing cursor: ", e);
            subscription = null;
        }
        return subscription;
    }

}

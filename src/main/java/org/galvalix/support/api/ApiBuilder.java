/*
 * Base factory for the four service objects that ApiManager hands out, keeping the Context given
 * at construction for subclasses to use. Each build method throws UnsupportedOperationException
 * unless a subclass overrides it, so a subclass supplies only the services it supports.
 */
package org.galvalix.support.api;

import android.content.Context;

import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.upload.UserRecordUploader;

public abstract class ApiBuilder {
    protected Context mContext;

    public ApiBuilder(Context applicationCtx) {
        mContext = applicationCtx;
    }

    public Downloader buildDownloader() {
        throw new UnsupportedOperationException();
    }

    public FileManager buildFileManager() {
        throw new UnsupportedOperationException();
    }

    public UserRecordUploader buildUserRecordUploader() {
        throw new UnsupportedOperationException();
    }

    public SubscriptionManager buildSubscriptionManager() {
        throw new UnsupportedOperationException();
    }


}

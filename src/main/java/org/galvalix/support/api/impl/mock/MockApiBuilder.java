/*
 * Builds the API objects for a test setup. The downloader, file manager and subscription manager
 * are the daemon-backed implementations, but the constructor first points ApiContract at a
 * separate mock authority. Record uploads go to the echo uploader, which only shows a Toast.
 */
package org.galvalix.support.api.impl.mock;

import android.content.Context;

import org.galvalix.support.api.ApiBuilder;
import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.download.DaemonDownloader;
import org.galvalix.support.api.impl.daemon.file.DaemonFileManager;
import org.galvalix.support.api.impl.daemon.subscription.DaemonSubscriptionManager;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.upload.UserRecordUploader;

/**
 * ApiBuilder的Mock版本。
 *
 * 可以在测试环境中使用，设计为调用登记在 org.galvalix.support.daemon.mock 下的服务，以避免对正常的Daemon和Client程序产生影响。
 *
 */
public class MockApiBuilder extends ApiBuilder {
    public MockApiBuilder(Context context) {
        super(context);

        // This runs in the constructor, so the authority is already switched before any build
        // method on this instance can create a daemon-backed object.
        ApiContract.setAuthority("org.galvalix.support.daemon.mock");
    }

    @Override
    public Downloader buildDownloader() { return new DaemonDownloader(mContext); }

    @Override
    public FileManager buildFileManager() {
        return new DaemonFileManager(mContext);
    }

    @Override
    public UserRecordUploader buildUserRecordUploader() {
        return new EchoUserRecordUploader(mContext);
    }

    @Override
    public SubscriptionManager buildSubscriptionManager() {
        return new DaemonSubscriptionManager(mContext);
    }
}

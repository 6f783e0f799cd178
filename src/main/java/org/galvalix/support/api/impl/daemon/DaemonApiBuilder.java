/*
 * Implements ApiBuilder by returning a Daemon* service for every build method, each constructed
 * with the stored application Context. The constructor first points ApiContract at the non-mock
 * authority, which also replaces the download, file and subscription contract singletons. It then
 * creates a DBHandler and keeps it in a field.
 */
package org.galvalix.support.api.impl.daemon;

import android.content.Context;

import org.galvalix.support.api.ApiBuilder;
import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.database.DaemonApiDBHandlerFactory;
import org.galvalix.support.api.impl.daemon.download.DaemonDownloader;
import org.galvalix.support.api.impl.daemon.file.DaemonFileManager;
import org.galvalix.support.api.impl.daemon.subscription.DaemonSubscriptionManager;
import org.galvalix.support.api.impl.daemon.upload.DaemonUserRecordUploader;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.upload.UserRecordUploader;
import org.galvalix.support.utils.database.DBHandler;

public class DaemonApiBuilder extends ApiBuilder {
    private DBHandler dbHandler;

    public DaemonApiBuilder(Context applicationCtx) {
        super(applicationCtx);

        // This runs in the constructor, so the contract singletons already point at AUTHORITY
        // before ApiManager can request any service. Any mock authority set earlier is
        // overwritten.
        ApiContract.setAuthority(ApiContract.AUTHORITY);
        dbHandler = DaemonApiDBHandlerFactory.newDaemonApiDBHandler(applicationCtx);
    }

    /**
     * Each build call returns a new instance. ApiManager keeps the first one it receives.
     */
    @Override
    public Downloader buildDownloader() {
        return new DaemonDownloader(mContext);
    }

    @Override
    public FileManager buildFileManager() {
        return new DaemonFileManager(mContext);
    }

    @Override
    public UserRecordUploader buildUserRecordUploader() {
        return new DaemonUserRecordUploader(mContext);
    }

    @Override
    public SubscriptionManager buildSubscriptionManager() {
        return new DaemonSubscriptionManager(mContext);
    }
}

/*
 * Picks one ApiBuilder per process and serves the download, file, upload and subscription services
 * built from it. The first getInstance call chooses MockApiBuilder if a package named
 * MOCK_PACKAGE_NAME is installed, and DaemonApiBuilder otherwise. The choice is stored in the
 * static sManager. Each getter builds its service on first use and caches it in a field. A setter
 * replaces the cached object, so a value set before the first get means the builder is never asked
 * for that service.
 */
package org.galvalix.support.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.impl.daemon.DaemonApiBuilder;
import org.galvalix.support.api.impl.mock.MockApiBuilder;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.upload.UserRecordUploader;
import org.galvalix.support.utils.Guard;

public class ApiManager {

    private static final String MOCK_PACKAGE_NAME = "org.galvalix.support.daemon.mock";

    private static ApiManager sManager;

    private ApiBuilder mBuilder;

    private Downloader mDownloader;

    private FileManager mFileManager;

    private UserRecordUploader mUserRecordUploader;

    private SubscriptionManager mSubscriptionManager;

    /**
     * Only the first call inspects the installed packages. Later calls return the same instance
     * whatever Context they pass.
     */
    public static ApiManager getInstance(Context applicationCtx) {
        if (sManager == null) {
            if (isUsingMock(applicationCtx)) {
                sManager = new ApiManager(new MockApiBuilder(applicationCtx));
            } else {
                sManager = new ApiManager(new DaemonApiBuilder(applicationCtx));
            }
        }

        return sManager;
    }

    /**
     * Walks every installed application, queried with flags 0, and returns true on the first exact
     * package-name match. An empty list yields false.
     */
    private static boolean isUsingMock(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);

        for(ApplicationInfo appInfo : appInfoList){
            if(appInfo.packageName.equals(MOCK_PACKAGE_NAME)){
                return true;
            }
        }

        return false;
    }

    /**
     * A caller can build its own instance with a custom builder. Such an instance is separate from
     * the one getInstance stores.
     */
    public ApiManager(ApiBuilder builder) {
        mBuilder = builder;
    }

    /**
     * If the builder does not override buildDownloader, UnsupportedOperationException propagates
     * before the assignment. Nothing is cached, so the next call tries to build again.
     */
    public Downloader getDownloader() {
        if (mDownloader == null) {
            mDownloader = mBuilder.buildDownloader();
            Guard.assertNotNull(mDownloader);
        }
        return mDownloader;
    }

    public FileManager getFileManager() {
        if (mFileManager == null) {
            mFileManager = mBuilder.buildFileManager();
            Guard.assertNotNull(mFileManager);
        }
        return mFileManager;
    }

    public UserRecordUploader getUserRecordUploader() {
        if(mUserRecordUploader == null) {
            mUserRecordUploader = mBuilder.buildUserRecordUploader();
            Guard.assertNotNull(mUserRecordUploader);
        }
        return mUserRecordUploader;
    }

    public SubscriptionManager getSubscriptionManager() {
        if(mSubscriptionManager == null) {
            mSubscriptionManager = mBuilder.buildSubscriptionManager();
            Guard.assertNotNull(mSubscriptionManager);
        }
        return mSubscriptionManager;
    }

    /**
     * Setting null clears the cache, so the next getDownloader asks the builder again.
     */
    public void setDownloader(Downloader downloader) {
        mDownloader = downloader;
    }

    public void setFileManager(FileManager fileManager) {
        mFileManager = fileManager;
    }

    public void setUserRecordUploader(UserRecordUploader userRecordUploader) {
        mUserRecordUploader = userRecordUploader;
    }


}

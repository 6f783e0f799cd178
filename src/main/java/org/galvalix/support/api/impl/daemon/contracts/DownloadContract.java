package org.galvalix.support.api.impl.daemon.contracts;

import android.net.Uri;

/**
 * Contract class for the DownloadContentProvider of Api.
 *
 */
public final class DownloadContract {
    private static DownloadContract singleContract;

    /**
     * Falls back to the daemon authority if setAuthority has not run. That instance then stays
     * until setInstance is called again.
     */
    public static DownloadContract getInstance() {
        if(singleContract == null) {
            setInstance(new DownloadContract(ApiContract.AUTHORITY_URI));
        }

        return singleContract;
    }

    // The authority URI of the provider that this contract is tied to.
    private final Uri mAuthorityUri;
    // The content URI associated with this contract's content provider.
    private final Uri mContentUri;

    // Path constants
    private static final String DOWNLOAD_PATH = "downloads";

    // Content URI instance method accessors

    public Uri getContentUri() {
        return mContentUri;
    }

    public Uri getDownloadUri(int downloadId) {
        return mContentUri.buildUpon().appendPath(String.valueOf(downloadId)).build();
    }

    // Static content URI builders

    public static Uri getContentUri(Uri authorityUri) {
        return authorityUri.buildUpon().appendPath(DOWNLOAD_PATH).build();
    }

    public static Uri getDownloadUri(Uri authorityUri, int downloadId) {
        return getContentUri(authorityUri).buildUpon().appendPath(
                String.valueOf(downloadId)).build();
    }

    // Constructor/instance setter

    protected static void setInstance(DownloadContract instance) {
        singleContract = instance;
    }

    /**
     * Only code in this package can construct a contract. ApiContract.setAuthority builds a new
     * one on each authority change.
     */
    protected DownloadContract(Uri authorityUri) {
        mAuthorityUri = authorityUri;
        mContentUri = getContentUri(mAuthorityUri);
    }

    // Column names
    public static final String _ID = "_id";
    public static final String _RESOURCE_URI = "resource_uri";
    public static final String _PACKAGE_NAME = "package_name";
    public static final String _FILE_PATH = "file_path";
    public static final String _CONTENT_SIZE = "content_size";
    public static final String _BYTES_DOWNLOADED = "bytes_downloaded";
    public static final String _STAGE = "stage";
    public static final String _ERROR = "error";
}

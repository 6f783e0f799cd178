package org.galvalix.support.api.impl.daemon.contracts;

import android.net.Uri;

/**
 * Contract class for the FileContentProvider of Api.
 *
 */
public final class FileContract {
    private static FileContract singleContract;

    /**
     * Falls back to the daemon authority if setAuthority has not run. That instance then stays
     * until setInstance is called again.
     */
    public static FileContract getInstance() {
        if(singleContract == null) {
            setInstance(new FileContract(ApiContract.AUTHORITY_URI));
        }

        return singleContract;
    }

    // The authority URI of the provider that this contract is tied to.
    private final Uri mAuthorityUri;
    // The content URI associated with this contract's content provider.
    private final Uri mContentUri;

    // Path constants
    private static final String FILE_PATH = "files";

    // Content URI instance method accessors

    public Uri getContentUri() {
        return mContentUri;
    }

    public Uri getFileUri(int fileId) {
        return mContentUri.buildUpon().appendPath(String.valueOf(fileId)).build();
    }

    // Constructor/instance setter
    protected static void setInstance(FileContract instance) {
        singleContract = instance;
    }

    protected FileContract(Uri authorityUri) {
        mAuthorityUri = authorityUri;
        // The content URI is the authority URI plus "files". It is fixed for the life of this
        // instance.
        mContentUri = mAuthorityUri.buildUpon().appendPath(FILE_PATH).build();
    }

    // Column names
    public static final String _ID = "_id";
    public static final String _FILE_SIZE = "file_size";
    public static final String _FILE_DIR = "file_dir";
    public static final String _FILE_HASH = "file_hash";
    public static final String _FILE_EXTENSION = "file_extension";
    public static final String _PACKAGE_NAME= "package_name";
    public static final String _REF_COUNT = "reference_count";
    public static final String _ORIGINAL_PATH = "original_path";
}

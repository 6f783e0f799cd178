/*
 * Maps the provider's subscription table to URIs and column names. One shared instance holds the
 * content URI authority/subscriptions. That instance is created either by ApiContract.setAuthority
 * or lazily by getInstance with the normal authority. Row URIs append the numeric id. The static
 * builders produce the same URIs for any authority without touching the shared instance.
 */
package org.galvalix.support.api.impl.daemon.contracts;

import android.net.Uri;

public final class SubscriptionContract {

    private static SubscriptionContract singleContract;

    /**
     * Lazy fallback: if setAuthority has not run, the instance is tied to AUTHORITY_URI. A later
     * setAuthority call replaces it.
     */
    public static SubscriptionContract getInstance() {
        if(singleContract == null) {
            setInstance(new SubscriptionContract(ApiContract.AUTHORITY_URI));
        }

        return singleContract;
    }

    // The authority URI of the provider that this contract is tied to.
    private final Uri mAuthorityUri;
    // The content URI associated with this contract's content provider.
    private final Uri mContentUri;

    private static final String SUBSCRIPTION_PATH = "subscriptions";

    // Content URI instance method accessors

    public Uri getContentUri() {
        return mContentUri;
    }

    public Uri getSubscriptionUri(int subscriptionId) {
        return mContentUri.buildUpon().appendPath(String.valueOf(subscriptionId)).build();
    }

    // Static content URI builders

    public static Uri getContentUri(Uri authorityUri) {
        return authorityUri.buildUpon().appendPath(SUBSCRIPTION_PATH).build();
    }

    /**
     * Gives the same result as the instance method for a matching authority and id, but needs no
     * shared instance.
     */
    public static Uri getSubscriptionUri(Uri authorityUri, int subId) {
        return getContentUri(authorityUri).buildUpon().appendPath(
                String.valueOf(subId)).build();
    }

    // Constructor/instance setter

    protected static void setInstance(SubscriptionContract instance) {
        singleContract = instance;
    }

    /**
     * The content URI is derived once here. Within this class, mAuthorityUri is read only by this
     * constructor.
     */
    protected SubscriptionContract(Uri authorityUri) {
        mAuthorityUri = authorityUri;
        mContentUri = getContentUri(mAuthorityUri);
    }

    // Column names
    public static final String _ID = "_id";
    public static final String _PACKAGE_NAME = "package_name";
    public static final String _SOURCE_URI = "source_uri";
    public static final String _CURRENT_TIMESTAMP = "current_timestamp";
    public static final String _STAGE = "stage";
    public static final String _CONTENT = "content";

    /**
     * Codes 0 to 3 stored in the _STAGE column.
     */
    public static final int STAGE_QUIET = 0;
    public static final int STAGE_WAITING_FETCH = 1;
    public static final int STAGE_FETCHING = 2;
    public static final int STAGE_WAITING_READ = 3;
}

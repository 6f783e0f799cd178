package org.galvalix.support.api.impl.daemon.contracts;

import android.net.Uri;

/**
 * Contract class that specifies the shared constants for the Api related content providers.
 *
 */
public final class ApiContract {

    public static final String AUTHORITY = "org.galvalix.support.daemon";

    public static final String MOCK_AUTHORITY = "org.galvalix.support.daemon.mock";

    public static final Uri AUTHORITY_URI = new Uri.Builder()
            .scheme("content")
            .authority(AUTHORITY).build();

    public static final Uri MOCK_AUTHORITY_URI = new Uri.Builder()
            .scheme("content")
            .authority(MOCK_AUTHORITY).build();

    private static String sAuthority;

    /**
     * Returns the authority associated with the Api content provider.
     */
    public static String getAuthority() {
        return sAuthority;
    }

    public static void setAuthority(String authority) {
        // Any other string, including null, is ignored and leaves both the stored authority and
        // the contracts unchanged.
        if(!AUTHORITY.equals(authority) && !MOCK_AUTHORITY.equals(authority)) {
            return;
        }

        sAuthority = authority;

        Uri authorityUri = AUTHORITY.equals(sAuthority) ? AUTHORITY_URI : MOCK_AUTHORITY_URI;
        DownloadContract.setInstance(new DownloadContract(authorityUri));
        FileContract.setInstance(new FileContract(authorityUri));
        SubscriptionContract.setInstance(new SubscriptionContract(authorityUri));
    }
}

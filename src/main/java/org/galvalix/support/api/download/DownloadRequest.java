package org.galvalix.support.api.download;

import android.net.Uri;

/**
 * A request to download a single resource
 *
 */
public class DownloadRequest {

    /**
     * Resource to download. It is set once in the constructor and never changed.
     */
    public final Uri resourceUri;

    public DownloadRequest(Uri resourceUri) {
        this.resourceUri = resourceUri;
    }
}

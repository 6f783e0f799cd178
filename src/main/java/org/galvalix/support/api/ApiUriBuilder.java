/*
 * Builds http URIs under HOST_URI. For example, getMediaDownloadUri("42") yields HOST_URI followed
 * by /download/media/42, with the id appended as one encoded segment.
 */
package org.galvalix.support.api;

import android.net.Uri;

public class ApiUriBuilder {

    public static final String DUMMY_HOST = "api.sun.web";

    public final static Uri HOST_URI = new Uri.Builder().scheme("http").authority(DUMMY_HOST).build();

    private final static Uri DOWNLOAD_URI = HOST_URI.buildUpon().appendPath("download").build();

    private final static Uri MEDIA_DOWNLOAD_URI = DOWNLOAD_URI.buildUpon().appendPath("media").build();

    public static Uri getMediaDownloadUri(String mediaId) {
        return MEDIA_DOWNLOAD_URI.buildUpon().appendPath(mediaId).build();
    }

    /**
     * Splits on "/" and appends each piece as its own segment, so "a/b" becomes HOST_URI/a/b.
     */
    public static Uri getUriFromPath(String path) {
        String[] segments = path.split("/");

        Uri.Builder builder = HOST_URI.buildUpon();
        for (String seg : segments) {
            builder.appendPath(seg);
        }

        return builder.build();
    }
}

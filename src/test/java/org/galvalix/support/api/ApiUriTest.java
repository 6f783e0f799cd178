/*
 * Checks the URIs that ApiUriBuilder builds and the authority switch in ApiContract. A media id is
 * encoded as a single path segment, while a path keeps its slashes. setAuthority moves the
 * download, file and subscription contracts together and ignores an authority it does not know.
 * The authority is static, so restoreAuthority puts the default back after each test.
 */
package org.galvalix.support.api;

import static org.junit.Assert.assertEquals;

import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.contracts.DownloadContract;
import org.galvalix.support.api.impl.daemon.contracts.FileContract;
import org.galvalix.support.api.impl.daemon.contracts.SubscriptionContract;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUriTest {

    @After
    public void restoreAuthority() {
        ApiContract.setAuthority(ApiContract.AUTHORITY);
    }

    @Test
    public void mediaIdStaysOneSegmentAndPathsKeepTheirSegments() {
        // "/" is encoded as %2F and a space as %20, and getLastPathSegment decodes the segment
        // back to "a/b c".
        assertEquals("http://api.sun.web/download/media/a%2Fb%20c",
                ApiUriBuilder.getMediaDownloadUri("a/b c").toString());
        assertEquals("a/b c", ApiUriBuilder.getMediaDownloadUri("a/b c").getLastPathSegment());
        assertEquals("http://api.sun.web/sets/7/items", ApiUriBuilder.getUriFromPath("sets/7/items").toString());
    }

    @Test
    public void setAuthoritySwitchesTheThreeContractsAndIgnoresUnknownOnes() {
        ApiContract.setAuthority(ApiContract.MOCK_AUTHORITY);
        // This unknown authority leaves MOCK_AUTHORITY in place, as the next assertion shows.
        ApiContract.setAuthority("org.example.other");

        assertEquals(ApiContract.MOCK_AUTHORITY, ApiContract.getAuthority());
        String mock = "content://" + ApiContract.MOCK_AUTHORITY;
        assertEquals(mock + "/downloads/1", DownloadContract.getInstance().getDownloadUri(1).toString());
        assertEquals(mock + "/files/2", FileContract.getInstance().getFileUri(2).toString());
        assertEquals(mock + "/subscriptions/3",
                SubscriptionContract.getInstance().getSubscriptionUri(3).toString());

        // Switching back works too, and the base content URIs follow.
        ApiContract.setAuthority(ApiContract.AUTHORITY);
        assertEquals("content://" + ApiContract.AUTHORITY + "/downloads",
                DownloadContract.getInstance().getContentUri().toString());
    }
}

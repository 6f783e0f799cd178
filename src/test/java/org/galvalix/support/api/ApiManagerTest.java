/*
 * Checks which build ApiManager.getInstance settles on. With no mock package installed, it keeps
 * ApiContract.AUTHORITY and sends user records as a started service for UserInfo.PACKAGE_NAME,
 * which UploadService writes to its records file. With the mock package installed, the contracts
 * move to MOCK_AUTHORITY, and an upload shows the record in a toast and starts no service.
 * startAfresh clears the singletons around each test, so each getInstance call builds its manager
 * anew.
 */
package org.galvalix.support.api;

import static org.galvalix.support.TestHost.daemon;
import static org.galvalix.support.TestHost.resetStatics;
import static org.galvalix.support.TestHost.serverFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.nio.file.Files;

import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.contracts.DownloadContract;
import org.galvalix.support.api.impl.daemon.contracts.SubscriptionContract;
import org.galvalix.support.daemon.UploadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * The package name whose presence the second test installs.
     */
    private static final String MOCK_PACKAGE = "org.galvalix.support.daemon.mock";

    /**
     * It runs before each test, so no earlier singleton carries in, and after each test, so a
     * switched authority does not leak out.
     */
    @Before
    @After
    public void startAfresh() throws Exception {
        resetStatics();
    }

    @Test
    public void daemonBuildIsKeptAndSendsRecordsToTheDaemonsUploadService() throws Exception {
        Application app = daemon(ApiContract.AUTHORITY);
        ApiManager api = ApiManager.getInstance(app);
        // Within a test, getInstance keeps returning one manager.
        assertSame(api, ApiManager.getInstance(app));
        // The contracts follow the chosen authority.
        assertEquals(ApiContract.AUTHORITY, DownloadContract.getInstance().getContentUri().getAuthority());

        api.getUserRecordUploader().uploadRecord("{\"score\":1}");
        // Takes the oldest Intent started through the application.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UserInfo.PACKAGE_NAME, started.getPackage());
        // Drives UploadService by hand with the captured Intent, as the system would, with flags 0
        // and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        assertEquals("{\"score\":1}\n",
                new String(Files.readAllBytes(UploadService.getRecordsFile(app).toPath()), "UTF-8"));
    }

    @Test
    public void mockBuildIsChosenWhenItsPackageIsInstalledAndEchoesRecords() throws Exception {
        Application app = daemon(ApiContract.MOCK_AUTHORITY);
        PackageInfo mock = new PackageInfo();
        mock.packageName = MOCK_PACKAGE;
        mock.applicationInfo = new ApplicationInfo();
        mock.applicationInfo.packageName = MOCK_PACKAGE;
        // Installs the package in the shadow package manager, which is all that is needed for the
        // mock build to be chosen.
        shadowOf(app.getPackageManager()).installPackage(mock);

        ApiManager api = ApiManager.getInstance(app);
        assertEquals(ApiContract.MOCK_AUTHORITY,
                SubscriptionContract.getInstance().getContentUri().getAuthority());
        // Files can still be created, because daemon() registered DaemonProvider at the mock
        // authority.
        assertNotNull(api.getFileManager().createFile(serverFile("a.txt", "a").getPath()));

        api.getUserRecordUploader().uploadRecord("{\"score\":2}");
        // The toast text ends with the record itself.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("{\"score\":2}"));
        // No Intent was started for the upload.
        assertNull(shadowOf(app).getNextStartedService());
    }
}

/*
 * Runs the Downloader against DaemonProvider. A finished download reports percent progress, its
 * file and its size, and its row is then marked for delete. A missing server file fails with
 * ERROR_RESOURCE_NOT_FOUND. An equal request reuses its monitor, and a null URI gives no monitor.
 * Only this package's downloads are listed, and clearDeleted removes only marked rows. A monitor
 * whose row and daemon are gone has no status and calls nobody. Each test builds its own
 * ApiManager on DaemonApiBuilder instead of the singleton, and it reads the daemon's downloads
 * table directly through mDownloads.
 */
package org.galvalix.support.api;

import static org.galvalix.support.TestHost.app;
import static org.galvalix.support.TestHost.daemon;
import static org.galvalix.support.TestHost.insert;
import static org.galvalix.support.TestHost.rows;
import static org.galvalix.support.TestHost.serverFile;
import static org.galvalix.support.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.galvalix.support.api.download.DownloadMonitor;
import org.galvalix.support.api.download.DownloadProgressListener;
import org.galvalix.support.api.download.DownloadRequest;
import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.download.Downloader;
import org.galvalix.support.api.impl.daemon.DaemonApiBuilder;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.impl.daemon.contracts.DownloadContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * JUnit makes a new instance for each test, so the daemon is registered and a manager built
     * afresh each time.
     */
    private final Downloader mDownloader =
            new ApiManager(new DaemonApiBuilder(daemon(ApiContract.AUTHORITY))).getDownloader();
    /**
     * The daemon's downloads table; the tests read its stage and resource_uri columns to see what
     * the daemon did.
     */
    private final Uri mDownloads = DownloadContract.getInstance().getContentUri();

    /**
     * Collects the callbacks; the finish fields are volatile because waitFor reads them from the
     * test thread.
     */
    private static class Listener extends DownloadProgressListener {
        final List<Integer> progress = new ArrayList<Integer>();
        volatile DownloadStatus finished;
        volatile boolean successful;

        @Override
        public void onProgressUpdate(int percent) {
            progress.add(percent);
        }

        @Override
        public boolean handleFinishedDownload(DownloadStatus status, boolean finishSuccessful) {
            successful = finishSuccessful;
            finished = status;
            return true;
        }
    }

    /**
     * Starts the download, attaches the listener and blocks until handleFinishedDownload has run,
     * failing the test after about five seconds.
     */
    private Listener follow(String mediaId) throws Exception {
        Listener listener = new Listener();
        mDownloader.createNewDownload(new DownloadRequest(ApiUriBuilder.getMediaDownloadUri(mediaId)))
                .setProgressListener(listener);
        waitFor(() -> listener.finished != null);
        return listener;
    }

    @Test
    public void downloadReportsProgressThenItsFileAndIsMarkedDeleted() throws Exception {
        // The path matches getMediaDownloadUri("song.txt"), and the text is 23 bytes.
        File source = serverFile("download/media/song.txt", "la la la la la la la la");
        Listener listener = follow("song.txt");

        assertTrue(listener.successful);
        assertFalse(listener.progress.isEmpty());
        for (int percent : listener.progress) {
            assertTrue(percent >= 0 && percent <= 100);
        }
        // The reported size is the source's byte count, 23 here.
        assertEquals(source.length(), listener.finished.getFileSize());
        assertEquals("la la la la la la la la",
                new String(Files.readAllBytes(new File(listener.finished.getFilePath()).toPath())));
        // A raw SQL selection on the row's _id.
        String row = "_id = " + listener.finished.getID();
        // The stage change is polled rather than checked once, because it is not yet there when
        // the listener is called.
        waitFor(() -> rows(mDownloads, row, "stage").equals("" + DownloadStatus.STAGE_MARKED_FOR_DELETE));
    }

    @Test
    public void missingResourceFailsWithResourceNotFound() throws Exception {
        // No server file exists for this id.
        Listener listener = follow("missing.txt");

        assertFalse(listener.successful);
        assertEquals(DownloadStatus.STAGE_FAILED, listener.finished.getStageCode());
        assertEquals(DownloadStatus.ERROR_RESOURCE_NOT_FOUND, listener.finished.getErrorCode());
    }

    @Test
    public void monitorsAndCursorListThisPackagesDownloadsUntilClearDeletedPurgesTheMarked()
            throws Exception {
        // A row of another package, written straight into the daemon's table; it must not be
        // listed as this package's, and clearDeleted must keep it.
        insert(mDownloads, "resource_uri", "http://api.sun.web/other", "package_name", "org.other");
        DownloadRequest first = new DownloadRequest(ApiUriBuilder.getMediaDownloadUri("a"));
        DownloadMonitor monitor = mDownloader.createNewDownload(first);
        mDownloader.createNewDownload(new DownloadRequest(ApiUriBuilder.getMediaDownloadUri("b")));

        // The same request object gives back the same monitor rather than a new download.
        assertSame(monitor, mDownloader.createNewDownload(first));
        // A request with a null URI yields no monitor.
        assertNull(mDownloader.createNewDownload(new DownloadRequest(null)));
        // Two monitors, for a and b; the other package's row is not among them.
        assertEquals(2, mDownloader.getAllDownloadMonitors().size());
        assertTrue(mDownloader.getAllDownloadMonitors().contains(monitor));
        // Waits until no row has a stage other than STAGE_FAILED, since a and b do not exist on
        // the server; a row with a NULL stage also drops out, because NULL <> x is not true in
        // SQL.
        waitFor(() -> rows(mDownloads, "stage <> " + DownloadStatus.STAGE_FAILED, "_id").isEmpty());

        // After markDelete the cursor lists only b, while the table still holds all three rows
        // until clearDeleted runs.
        monitor.markDelete();
        Cursor cursor = mDownloader.getCursorForAllDownloads();
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertEquals(3, rows(mDownloads, null, "_id").split(";").length);

        // Only the marked row for a goes; sorted by resource_uri, b comes before the other
        // package's URI.
        mDownloader.clearDeleted();
        assertEquals("http://api.sun.web/download/media/b;http://api.sun.web/other",
                rows(mDownloads, null, "resource_uri"));
    }

    @Test
    public void monitorWithoutItsRowOrDaemonHasNoStatusAndNotifiesNobody() throws Exception {
        // x does not exist on the server, so this download fails.
        DownloadMonitor monitor =
                mDownloader.createNewDownload(new DownloadRequest(ApiUriBuilder.getMediaDownloadUri("x")));
        waitFor(() -> rows(mDownloads, null, "stage").equals("" + DownloadStatus.STAGE_FAILED));
        // Removes every row without the monitor knowing.
        app().getContentResolver().delete(mDownloads, null, null);
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception on any thread, such as one thrown by the monitor's background work, is
        // collected so that the test can show there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            Listener listener = new Listener();
            monitor.setProgressListener(listener);
            // Gives the background work time to react to the missing row.
            Thread.sleep(300);
            assertNull(monitor.getCurrentStatus());
            // reset drops the registered providers, so this status read finds no daemon at all,
            // and it must still return null rather than throw.
            ShadowContentResolver.reset();
            assertNull(monitor.getCurrentStatus());
            assertEquals(new ArrayList<Throwable>(), thrown);
            assertNull(listener.finished);
        } finally {
            // Restores the earlier handler so that later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}

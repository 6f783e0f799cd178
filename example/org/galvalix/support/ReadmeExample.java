/*
 * Runs the library once end to end inside Robolectric, with the host side first and the app side
 * after it. The host registers DaemonProvider at ApiContract.AUTHORITY, sets the application and
 * writes a media file and a JSON feed into the daemon's server directory. The app side then goes
 * through ApiManager: it downloads the media file, stores the downloaded path with the file
 * manager, uploads a user record and fetches the feed through a subscription. Download and sync
 * results arrive on listener callbacks that set the two fields, and waitFor turns the main looper
 * until each is set.
 */
package org.galvalix.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.galvalix.support.api.ApiManager;
import org.galvalix.support.api.ApiUriBuilder;
import org.galvalix.support.api.download.DownloadProgressListener;
import org.galvalix.support.api.download.DownloadRequest;
import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.file.FileInfo;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.api.subscription.Subscription;
import org.galvalix.support.api.subscription.SubscriptionDataListener;
import org.galvalix.support.api.subscription.SubscriptionManager;
import org.galvalix.support.api.subscription.SubscriptionRequest;
import org.galvalix.support.daemon.DaemonProvider;
import org.galvalix.support.daemon.UploadService;
import org.galvalix.support.utils.ApplicationInterface;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app's use of the library against the stand-in daemon, with Robolectric
 * as the host. Run it with: mvn -q test -Dtest=ReadmeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    /**
     * Stays null until handleFinishedDownload runs, which is what the first waitFor polls for.
     */
    private DownloadStatus mDownloaded;
    /**
     * A Boolean object rather than a boolean, so that null can mean the sync has not reported yet;
     * onSyncComplete stores its success flag here.
     */
    private Boolean mSynced;

    @Test
    public void run() throws Exception {
        // The host's part: the daemon's provider, the application, the server's files.
        Application app = RuntimeEnvironment.getApplication();
        // Content-resolver calls to ApiContract.AUTHORITY reach this provider from here on.
        Robolectric.setupContentProvider(DaemonProvider.class, ApiContract.AUTHORITY);
        // ApplicationInterface holds the application statically; Contract and Command read it back
        // through getInstance.
        ApplicationInterface.setApplication(app);
        // The files below sit at the paths the later URIs name: download/media/lesson-1.txt for
        // getMediaDownloadUri("lesson-1.txt") and feeds/lessons.json for
        // getUriFromPath("feeds/lessons.json").
        File server = DaemonProvider.getServerDir(app);
        new File(server, "download/media").mkdirs();
        Files.write(new File(server, "download/media/lesson-1.txt").toPath(),
                "Lesson one: the alphabet.\nA B C D E F G\n".getBytes("UTF-8"));
        new File(server, "feeds").mkdirs();
        Files.write(new File(server, "feeds/lessons.json").toPath(),
                "{\"lessons\":[{\"id\":\"lesson-1\",\"title\":\"The alphabet\"}]}".getBytes("UTF-8"));

        // The app's part.
        ApiManager api = ApiManager.getInstance(app);

        // createNewDownload returns a monitor, and the listener is attached to that monitor after
        // the download has been requested.
        api.getDownloader().createNewDownload(
                new DownloadRequest(ApiUriBuilder.getMediaDownloadUri("lesson-1.txt")))
                .setProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgressUpdate(int progress) {
                        // Progress comes as a whole percentage, which DownloaderTest checks to lie
                        // between 0 and 100.
                        System.out.println("download progress: " + progress + "%");
                    }

                    @Override
                    public boolean handleFinishedDownload(DownloadStatus status, boolean successful) {
                        mDownloaded = status;
                        return true;
                    }
                });
        // Blocks until handleFinishedDownload has stored the status, for at most about five
        // seconds.
        waitFor(() -> mDownloaded != null);
        System.out.println("downloaded: " + mDownloaded.getFilePath()
                + " (" + mDownloaded.getFileSize() + " bytes)");

        // createFile takes the path the download reported and returns the stored copy's id,
        // absolute path and size.
        FileInfo file = api.getFileManager().createFile(mDownloaded.getFilePath());
        System.out.println("stored file " + file.getId() + ": " + file.getAbsolutePath()
                + " (" + file.getSize() + " bytes)");

        // The record is plain JSON text; with the default authority, uploading starts a service
        // with an Intent rather than writing anything itself.
        api.getUserRecordUploader().uploadRecord("{\"lesson\":\"lesson-1\",\"score\":90}");
        // The host hands the started Intent to the daemon's service, as the system would.
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // UploadService ends each record it writes with a newline, so print rather than println
        // keeps the output to one line per record.
        System.out.print("server received: " + new String(
                Files.readAllBytes(UploadService.getRecordsFile(app).toPath()), "UTF-8"));

        SubscriptionManager subscriptions = api.getSubscriptionManager();
        // Asking again with the same source URI returns this same subscription.
        Subscription subscription = subscriptions.getOrCreateNewSubscription(
                new SubscriptionRequest(ApiUriBuilder.getUriFromPath("feeds/lessons.json")));
        // The boolean that fetchData returns, whether the sync started, goes unused here.
        subscriptions.fetchData(subscription, new SubscriptionDataListener() {
            @Override
            public void onDataReceived(Subscription subscription, JSONObject data) {
                System.out.println("subscription data: " + data);
            }

            @Override
            public void onSyncComplete(Subscription subscription, boolean success) {
                mSynced = success;
            }
        });
        // Waits for onSyncComplete, which comes after any onDataReceived.
        waitFor(() -> mSynced != null);
        System.out.println("subscription synced: " + mSynced);
    }

    /** The host's main looper, where the library's content observers hear the daemon. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a looper pass plus 10 ms sleep, about five seconds; it returns
        // silently when time runs out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the tasks queued on the main looper, which lets content observers deliver the
            // daemon's changes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Checks FileManager, FileRequest and DeleteFileOperation against DaemonProvider. createFile
 * copies a file into storage under a name of 40 hex digits plus the original extension. getFiles
 * and deleteFiles skip unknown ids, and createFile on a missing path returns null. A FileRequest
 * fetches each media id and stores the file. It writes one row per id, with file_id and path, into
 * the application's items table and calls onAllComplete once. Each test builds its own ApiManager
 * on DaemonApiBuilder.
 */
package org.galvalix.support.api;

import static org.galvalix.support.TestHost.daemon;
import static org.galvalix.support.TestHost.items;
import static org.galvalix.support.TestHost.rows;
import static org.galvalix.support.TestHost.serverFile;
import static org.galvalix.support.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.galvalix.support.api.file.FileInfo;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.impl.daemon.DaemonApiBuilder;
import org.galvalix.support.api.impl.daemon.contracts.ApiContract;
import org.galvalix.support.utils.operation.DeleteFileOperation;
import org.galvalix.support.utils.sync.FileRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a newly built manager rather
     * than the singleton.
     */
    private final ApiManager mApi = new ApiManager(new DaemonApiBuilder(daemon(ApiContract.AUTHORITY)));
    private final FileManager mFiles = mApi.getFileManager();

    /**
     * Reads the whole file and decodes it as UTF-8.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void createdFileIsStoredUnderItsHashAndCanBeFoundAndDeleted() throws Exception {
        FileInfo info = mFiles.createFile(serverFile("photo.png", "not really a png").getPath());

        assertTrue(info.getId() > 0);
        // "not really a png" is 16 bytes.
        assertEquals(16, info.getSize());
        // The stored name is 40 lowercase hex digits followed by the source's extension.
        assertTrue(new File(info.getAbsolutePath()).getName().matches("[0-9a-f]{40}\\.png"));
        assertEquals("not really a png", read(info.getAbsolutePath()));

        // The unknown id 999 is skipped rather than giving an entry.
        List<FileInfo> found = mFiles.getFiles(Arrays.asList(info.getId(), 999));
        assertEquals(1, found.size());
        assertEquals(info.getAbsolutePath(), found.get(0).getAbsolutePath());
        // deleteFiles returns how many files it actually deleted: 1 of the 2 ids.
        assertEquals(1, mFiles.deleteFiles(Arrays.asList(info.getId(), 999)));
        assertTrue(mFiles.getFiles(Collections.singletonList(info.getId())).isEmpty());
        // A source path that does not exist gives null.
        assertNull(mFiles.createFile(new File(info.getAbsolutePath() + ".gone").getPath()));
    }

    @Test
    public void fileRequestStoresEachMediaFileInTheApplicationsTable() throws Exception {
        // Registers AppProvider at the package name and returns its items table URI.
        Uri items = items();
        serverFile("download/media/m1.txt", "first media file");
        serverFile("download/media/m2.txt", "second");
        final List<Float> progress = Collections.synchronizedList(new ArrayList<Float>());
        // A one-element array, so that the anonymous observer can change the count.
        final int[] completions = {0};
        FileRequest request = new FileRequest(mApi, new FileRequest.FileObserver() {
            @Override
            public void onProgressUpdate(float fraction) {
                progress.add(fraction);
            }

            @Override
            public void onAllComplete() {
                completions[0]++;
            }
        }, items);
        request.add("m1.txt");
        request.add("m2.txt");
        request.requestDownload();
        // Waits for the first completion, then sleeps so that a second call, if there were one,
        // would show in the count.
        waitFor(() -> completions[0] > 0);
        Thread.sleep(300);

        assertEquals(1, completions[0]);
        assertTrue(!progress.isEmpty());
        for (float fraction : progress) {
            // FileRequest reports progress as a fraction from 0 to 1, not a percentage like the
            // downloader.
            assertTrue(fraction >= 0 && fraction <= 1);
        }
        // Sorted by id, so m1.txt comes before m2.txt.
        String[] rows = rows(items, null, "id", "file_id", "path").split(";");
        assertEquals(2, rows.length);
        String[] first = rows[0].split("\\|");
        assertEquals("m1.txt", first[0]);
        // The path in the row is the stored file's path for that file_id.
        assertEquals(mFiles.getFiles(Arrays.asList(Integer.valueOf(first[1]))).get(0).getAbsolutePath(),
                first[2]);
        assertEquals("first media file", read(first[2]));
        assertEquals("second", read(rows[1].split("\\|")[2]));

        DeleteFileOperation delete = new DeleteFileOperation(mFiles);
        delete.add(Integer.valueOf(first[1]));
        // Adding the same id twice keeps one entry, so two ids remain for the two files.
        delete.add(Integer.valueOf(first[1]));
        delete.add(Integer.valueOf(rows[1].split("\\|")[1]));
        assertEquals(2, delete.getFileIDs().size());
        delete.execute();
        // execute removed both files.
        assertTrue(mFiles.getFiles(delete.getFileIDs()).isEmpty());
    }
}

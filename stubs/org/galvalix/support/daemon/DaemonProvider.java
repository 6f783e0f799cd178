package org.galvalix.support.daemon;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.galvalix.support.api.download.DownloadStatus;
import org.galvalix.support.api.impl.daemon.contracts.DownloadContract;
import org.galvalix.support.api.impl.daemon.contracts.FileContract;
import org.galvalix.support.api.impl.daemon.contracts.SubscriptionContract;
import org.galvalix.support.api.impl.daemon.database.DaemonApiDBHandlerFactory;
import org.galvalix.support.utils.CursorUtils;
import org.galvalix.support.utils.database.DBHandler;

/**
 * Stand-in for the daemon app, which can't be had here: its one content provider, serving
 * downloads, files and subscriptions with the columns of the library's contracts. The API host is
 * stood in by a local folder, the server folder, that the system property
 * "galvalix.daemon.server" names (by default "server" in the files folder): a resource is the
 * path of its URI under that folder. Nothing goes to the network.
 */
public class DaemonProvider extends TableProvider {

    public static final String SERVER_DIR_PROPERTY = "galvalix.daemon.server";

    private static final String DOWNLOADS = "downloads";
    private static final String FILES = "files";
    private static final String SUBSCRIPTIONS = "subscriptions";

    private static final int CHUNKS = 4;
    private static final long CHUNK_PAUSE_MS = 100;

    public static File getServerDir(Context context) {
        return new File(System.getProperty(SERVER_DIR_PROPERTY,
                new File(context.getFilesDir(), "server").getPath()));
    }

    /**
     * The server folder's file for a resource URI of the API host.
     */
    static File getServerFile(Context context, Uri resourceUri) {
        return new File(getServerDir(context), resourceUri.getPath());
    }

    @Override
    protected DBHandler createDBHandler() {
        DBHandler handler = DaemonApiDBHandlerFactory.newDaemonApiDBHandler(getContext());
        handler.addTable(DOWNLOADS, new SimpleTable(handler, DOWNLOADS,
                DownloadContract._RESOURCE_URI + " TEXT",
                DownloadContract._PACKAGE_NAME + " TEXT",
                DownloadContract._FILE_PATH + " TEXT",
                DownloadContract._CONTENT_SIZE + " INTEGER DEFAULT 0",
                DownloadContract._BYTES_DOWNLOADED + " INTEGER DEFAULT 0",
                DownloadContract._STAGE + " INTEGER DEFAULT " + DownloadStatus.STAGE_REQUESTED,
                DownloadContract._ERROR + " INTEGER DEFAULT 0"));
        handler.addTable(FILES, new SimpleTable(handler, FILES,
                FileContract._FILE_SIZE + " INTEGER",
                FileContract._FILE_DIR + " TEXT",
                FileContract._FILE_HASH + " TEXT",
                FileContract._FILE_EXTENSION + " TEXT",
                FileContract._PACKAGE_NAME + " TEXT",
                FileContract._REF_COUNT + " INTEGER",
                FileContract._ORIGINAL_PATH + " TEXT"));
        handler.addTable(SUBSCRIPTIONS, new SimpleTable(handler, SUBSCRIPTIONS,
                SubscriptionContract._PACKAGE_NAME + " TEXT",
                SubscriptionContract._SOURCE_URI + " TEXT",
                SubscriptionContract._CURRENT_TIMESTAMP + " INTEGER DEFAULT 0",
                SubscriptionContract._STAGE + " INTEGER DEFAULT " + SubscriptionContract.STAGE_QUIET,
                SubscriptionContract._CONTENT + " TEXT"));
        return handler;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (FILES.equals(getPath(uri))) {
            try {
                storeFile(values);
            } catch (IOException e) {
                return null;
            }
        }
        Uri rowUri = super.insert(uri, values);
        if (rowUri != null && DOWNLOADS.equals(getPath(uri))) {
            startDownload(rowUri, Uri.parse(values.getAsString(DownloadContract._RESOURCE_URI)));
        }
        return rowUri;
    }

    /**
     * Writing STAGE_WAITING_FETCH makes each row read its source at once: newer than the row's
     * timestamp, it is handed over at STAGE_WAITING_READ; else the row goes back to STAGE_QUIET.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Integer stage = values.getAsInteger(SubscriptionContract._STAGE);
        if (!SUBSCRIPTIONS.equals(getPath(uri)) || stage == null
                || stage != SubscriptionContract.STAGE_WAITING_FETCH) {
            return super.update(uri, values, selection, selectionArgs);
        }
        int count = 0;
        Cursor cursor = query(uri, null, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            ContentValues fetched = new ContentValues(values);
            try {
                fetchSource(cursor, fetched);
            } catch (IOException e) {
                fetched.put(SubscriptionContract._STAGE, SubscriptionContract.STAGE_QUIET);
            }
            count += super.update(ContentUris.withAppendedId(getTableUri(uri),
                    CursorUtils.getLong(cursor, SubscriptionContract._ID)), fetched, null, null);
        }
        cursor.close();
        return count;
    }

    private void fetchSource(Cursor row, ContentValues values) throws IOException {
        File source = getServerFile(getContext(),
                Uri.parse(CursorUtils.getString(row, SubscriptionContract._SOURCE_URI)));
        long timestamp = source.lastModified();
        if (timestamp > CursorUtils.getLong(row, SubscriptionContract._CURRENT_TIMESTAMP)) {
            values.put(SubscriptionContract._CONTENT,
                    new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
            values.put(SubscriptionContract._CURRENT_TIMESTAMP, timestamp);
            values.put(SubscriptionContract._STAGE, SubscriptionContract.STAGE_WAITING_READ);
        } else {
            values.put(SubscriptionContract._STAGE, SubscriptionContract.STAGE_QUIET);
        }
    }

    /**
     * Copies the original into the file folder as hash.extension, and fills the row's columns.
     */
    private void storeFile(ContentValues values) throws IOException {
        File original = new File(values.getAsString(FileContract._ORIGINAL_PATH));
        byte[] data = Files.readAllBytes(original.toPath());
        String hash;
        try {
            hash = String.format("%040x",
                    new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String name = original.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        File dir = new File(getContext().getFilesDir(), "daemon/files");
        dir.mkdirs();
        Files.write(new File(dir, hash + "." + extension).toPath(), data);

        values.put(FileContract._FILE_SIZE, data.length);
        values.put(FileContract._FILE_DIR, dir.getAbsolutePath());
        values.put(FileContract._FILE_HASH, hash);
        values.put(FileContract._FILE_EXTENSION, extension);
        values.put(FileContract._REF_COUNT, 1);
    }

    /**
     * Fetches the resource on a thread of its own, in a few paced chunks, each one a change of the
     * row that a listening client hears.
     */
    private void startDownload(final Uri rowUri, final Uri resourceUri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                try {
                    pause();
                    File source = getServerFile(getContext(), resourceUri);
                    if (!source.isFile()) {
                        values.put(DownloadContract._STAGE, DownloadStatus.STAGE_FAILED);
                        values.put(DownloadContract._ERROR, DownloadStatus.ERROR_RESOURCE_NOT_FOUND);
                        update(rowUri, values, null, null);
                        return;
                    }
                    byte[] data = Files.readAllBytes(source.toPath());
                    File target = new File(getContext().getFilesDir(),
                            "daemon/downloads/" + rowUri.getLastPathSegment() + "/" + source.getName());
                    target.getParentFile().mkdirs();
                    values.put(DownloadContract._CONTENT_SIZE, data.length);
                    values.put(DownloadContract._STAGE, DownloadStatus.STAGE_DOWNLOADING);
                    int chunk = Math.max(1, (data.length + CHUNKS - 1) / CHUNKS);
                    try (OutputStream out = new FileOutputStream(target)) {
                        for (int done = 0; done < data.length; ) {
                            int length = Math.min(chunk, data.length - done);
                            out.write(data, done, length);
                            done += length;
                            values.put(DownloadContract._BYTES_DOWNLOADED, done);
                            update(rowUri, values, null, null);
                            pause();
                        }
                    }
                    values.clear();
                    values.put(DownloadContract._FILE_PATH, target.getAbsolutePath());
                    values.put(DownloadContract._STAGE, DownloadStatus.STAGE_COMPLETED);
                } catch (IOException | InterruptedException e) {
                    values.clear();
                    values.put(DownloadContract._STAGE, DownloadStatus.STAGE_FAILED);
                    values.put(DownloadContract._ERROR, DownloadStatus.ERROR_SERVER_ERROR);
                }
                update(rowUri, values, null, null);
            }
        }).start();
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(CHUNK_PAUSE_MS);
    }
}

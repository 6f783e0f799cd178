package org.galvalix.support.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.galvalix.support.api.impl.daemon.contracts.UploadContract;

/**
 * Stand-in for the daemon app's upload service, which can't be had here: in place of the post, it
 * appends each user record, one line each, to a file in the stand-in's server folder.
 */
public class UploadService extends Service {

    public static final String RECORDS_FILE = "user_records.txt";

    public static File getRecordsFile(Context context) {
        return new File(DaemonProvider.getServerDir(context), RECORDS_FILE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (UploadContract.ACTION_UPLOAD_USER_RECORD.equals(intent.getAction())) {
            File records = getRecordsFile(this);
            records.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(records, true)) {
                writer.write(intent.getStringExtra(UploadContract.KEY_USER_RECORD) + "\n");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

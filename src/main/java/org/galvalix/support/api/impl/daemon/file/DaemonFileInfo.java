/*
 * Builds a file record from the current row of a cursor. The row's id and size are copied as they
 * are, and the path is put together from the row's directory, hash and extension. Any failure
 * while reading the row is logged, and the method returns null instead of throwing.
 */
package org.galvalix.support.api.impl.daemon.file;

import android.database.Cursor;
import android.util.Log;

import java.io.File;

import org.galvalix.support.api.file.FileInfo;

public class DaemonFileInfo implements FileInfo{

    private static final String TAG = "DaemonFileInfo";

    /**
     * These fields are set only by newFromCursor, and nothing in this class changes them after
     * that.
     */
    protected int id;
    protected long size;
    protected String filePath;

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public String getAbsolutePath() {
        return this.filePath;
    }

    /**
     * The cursor must already be positioned on a row that has the columns _id, file_size,
     * file_dir, file_hash and file_extension.
     */
    public static FileInfo newFromCursor(Cursor fileCursor){
        DaemonFileInfo fileInfo = null;
        try {
            fileInfo = new DaemonFileInfo();
            fileInfo.id = fileCursor.getInt(fileCursor.getColumnIndex("_id"));
            fileInfo.size = fileCursor.getLong(fileCursor.getColumnIndex("file_size"));
            String dir =  fileCursor.getString(fileCursor.getColumnIndex("file_dir"));
            String fileHash = fileCursor.getString(fileCursor.getColumnIndex("file_hash"));
            String fileExt = fileCursor.getString(fileCursor.getColumnIndex("file_extension"));
            // For example, directory "/data/f", hash "ab12" and extension "png" give the path
            // "/data/f/ab12.png".
            fileInfo.filePath = new File(dir,fileHash + "." + fileExt).getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Error parsing FileInfo: ", e);
            fileInfo = null;
        }
        return fileInfo;
    }
}

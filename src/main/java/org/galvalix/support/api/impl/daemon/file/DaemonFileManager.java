/*
 * Lists, creates and deletes file rows through a content resolver. Every query, insert and delete
 * passes this app's package name, either as the selection argument or as a column value. getFiles
 * and deleteFiles make one resolver call for each id, using the per-file URI from the file
 * contract. createFile inserts a row and then reads it back from the URI the insert returns.
 * DaemonFileInfo.newFromCursor turns each row into a record.
 */
package org.galvalix.support.api.impl.daemon.file;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.galvalix.support.api.file.FileInfo;
import org.galvalix.support.api.file.FileManager;
import org.galvalix.support.api.impl.daemon.contracts.FileContract;

public class DaemonFileManager implements FileManager {

    private ContentResolver mResolver;
    private FileContract mFileContract;
    private String mPackageName;

    /**
     * This array is built once in the constructor and fills the single placeholder of
     * QUERY_STRING.
     */
    private String[] mQueryParams;

    private static final String QUERY_STRING = "package_name = ?";

    public DaemonFileManager(Context context){
        this.mResolver = context.getContentResolver();
        this.mFileContract = FileContract.getInstance();
        this.mPackageName = context.getPackageName();
        this.mQueryParams = new String[]{mPackageName};
    }

    @Override
    public List<FileInfo> getFiles(List<Integer> fileIds) {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        // An id whose row is missing or fails to parse is skipped, so the list can be shorter than
        // fileIds. An id given twice yields two entries.
        for (int fileId: fileIds){
            Cursor fileCursor = mResolver.query(mFileContract.getFileUri(fileId),null,QUERY_STRING,mQueryParams,null);
            if(fileCursor.moveToFirst()){
                FileInfo fileInfo = DaemonFileInfo.newFromCursor(fileCursor);
                if(fileInfo != null){
                    fileInfos.add(fileInfo);
                }
            }
            // Each cursor is closed inside the loop, so only one cursor is open at a time.
            fileCursor.close();
        }
        return fileInfos;
    }

    @Override
    public FileInfo createFile(String srcFilePath) {
        ContentValues cv = new ContentValues();
        cv.put("original_path",srcFilePath);
        cv.put("package_name",mPackageName);
        // Only original_path and package_name are written here. The size, directory, hash and
        // extension that newFromCursor needs are not supplied by this call, which is why the row
        // is queried back below.
        Uri fileUri = mResolver.insert(mFileContract.getContentUri(),cv);
        // Returns null if the row is not inserted, or cannot be read back or parsed.
        if(fileUri == null){
            return null;
        }
        Cursor fileCursor = mResolver.query(fileUri,null,QUERY_STRING,mQueryParams,null);
        FileInfo targetFileInfo = null;
        if(fileCursor.moveToFirst()){
            targetFileInfo = DaemonFileInfo.newFromCursor(fileCursor);
        }
        fileCursor.close();
        return targetFileInfo;
    }

    @Override
    public int deleteFiles(List<Integer> fileIds) {
        int count = 0;
        for (int fileId: fileIds){
           // The total is the sum of the row counts that each delete reports. An empty list gives
           // 0.
           count += mResolver.delete(mFileContract.getFileUri(fileId),QUERY_STRING,mQueryParams);
        }
        return count;
    }
}

package org.galvalix.support.api.impl.daemon.upload;

import android.content.Context;
import android.content.Intent;

import org.galvalix.support.api.UserInfo;
import org.galvalix.support.api.upload.UserRecordUploader;

/**
 * User Record Uploader 的实现类。
 *
 */
public class DaemonUserRecordUploader implements UserRecordUploader {
    /**
     * Kept for the lifetime of this uploader and used only to start the upload service.
     */
    private final Context mContext;

    /**
     * 构造函数。
     *
     * @param context 当前应用的Context，全局变量。
     */
    public DaemonUserRecordUploader(Context context) {
        mContext = context;
    }

    /**
     * 上传操作实现
     *
     * @param jsonRecord JSON格式的用户答题纪录。
     */
    public void uploadRecord(String jsonRecord) {
        // Sent to the daemon's package (service Intents must be explicit), whose service for this
        // action receives the JSON under the "userRecord" extra.
        Intent intent = new Intent("com.ssl.support.action.postUserRecord");
        intent.setPackage(UserInfo.PACKAGE_NAME);
        intent.putExtra("userRecord", jsonRecord);
        // Returns at once and reports no result, so the caller never learns whether the upload
        // succeeded.
        mContext.startService(intent);
    }
}

/*
 * Stands in for a real uploader by only showing the JSON record in a long Toast with a fixed
 * prefix, so nothing leaves the device.
 */
package org.galvalix.support.api.impl.mock;

import android.content.Context;
import android.widget.Toast;

import org.galvalix.support.api.upload.UserRecordUploader;

/**
 * 单纯Echo的User Record Uploader。
 *
 */
public class EchoUserRecordUploader implements UserRecordUploader {
    private final Context mContext;

    /**
     * 构造函数。
     *
     * @param context 当前应用的Context，全局变量。
     */
    public EchoUserRecordUploader(Context context) {
        mContext = context;
    }

    /**
     * 上传答题结果。
     *
     * @param jsonRecord JSON格式的用户答题纪录。
     */
    public void uploadRecord(String jsonRecord) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread, so callers should
        // upload from there.
        Toast.makeText(mContext, "上传数据: " + jsonRecord, Toast.LENGTH_LONG).show();
    }
}

/*
 * Action name and extra key for posting a user record.
 */
package org.galvalix.support.api.impl.daemon.contracts;

public final class UploadContract {
    public static final String ACTION_UPLOAD_USER_RECORD = "com.ssl.support.action.postUserRecord";
    public static final String KEY_USER_RECORD = "userRecord";

}

/*
 * Holds string and int constants for a sign-in flow: an action name, request code 100, keys for
 * the access token and user fields (name, type, birthday, school, grade, class), the student and
 * teacher account types, a preferences name and a package name.
 */
package org.galvalix.support.api;

public class UserInfo {
    public static final String ACTION_SIGN_IN_ACTIVITY = "com.ssl.support.action.SIGN_IN";
    public static final String SP_NAME = "user_info";
    public static final String PACKAGE_NAME = "com.ssl.support.daemon";

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_USER_TYPE = "user_type";
    public static final String EXTRA_USER_BIRTHDAY = "user_birthday";
    public static final String EXTRA_USER_SCHOOL = "user_school";
    public static final String EXTRA_USER_GRADE = "user_grade";
    public static final String EXTRA_USER_CLASS = "user_class";

    public static final String ACCOUNT_TYPE_STUDENT = "student";
    public static final String ACCOUNT_TYPE_TEACHER = "teacher";

    public static final int SIGN_IN_REQUEST = 100;
}

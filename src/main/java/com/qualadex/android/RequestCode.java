/*
 * Distinct request codes, 71 to 74, matching activity and permission results to their requests.
 */
package com.qualadex.android;

@SuppressWarnings("WeakerAccess")
public class RequestCode {

    public static final int REQUEST_USER_ACCOUNT = 71;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 72;
    public static final int RUNTIME_PERMISSIONS = 73;
    public static final int REQUEST_CARNIVAL_PUSH_NOTIFICATION = 74;

}

/*
 * Named HTTP status values: 200 success, 400 bad request, 401 expired token.
 */
package com.qualadex.android;

@SuppressWarnings("WeakerAccess")
public class StatusCode {

    public static final int SUCCESS = 200;
    public static final int BAD_REQUEST = 400;
    public static final int TOKEN_EXPIRED = 401;

}

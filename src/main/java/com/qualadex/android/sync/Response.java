/*
 * Plain holder for the result of one sync call; toString serializes every field to JSON with Gson.
 */
package com.qualadex.android.sync;

import com.google.gson.Gson;

public class Response {

    /**
     * The sync status.
     */
    public boolean successful;
    public int status;

    public long time;

    public String content;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

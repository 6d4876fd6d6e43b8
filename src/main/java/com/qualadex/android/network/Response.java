/*
 * Carries one request's outcome to a callback: the status code (0 if none was read) and the text
 * body or bitmap; toString renders it as JSON with Gson.
 */
package com.qualadex.android.network;

import android.graphics.Bitmap;

import com.google.gson.Gson;

public class Response {

    protected String responseContent;

    public String getResponseString() {
        return responseContent;
    }

    protected Bitmap responseBitmap;

    public Bitmap getResponseBitmap() {
        return responseBitmap;
    }

    protected int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}

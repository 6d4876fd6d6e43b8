package com.qualadex.android.model;

import android.os.Parcelable;

import com.google.gson.Gson;

public abstract class Asset implements Parcelable {

    /**
     * Returns a Json String representing this given object.
     *
     * @return the String representing the given object.
     */
    @Override
    public String toString() {
        // A plain Gson instance ignores @Expose, so the string holds every non-transient field,
        // exposed or not.
        return new Gson().toJson(this);
    }
}

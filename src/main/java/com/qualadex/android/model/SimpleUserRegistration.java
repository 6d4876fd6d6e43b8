/*
 * Wraps a SimpleRegistration under a "user" key. The constructor creates it so callers can fill
 * its fields directly, and toString gives that nested JSON.
 */
package com.qualadex.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class SimpleUserRegistration {

    @Expose
    public SimpleRegistration user;

    public SimpleUserRegistration() {
        user = new SimpleRegistration();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}

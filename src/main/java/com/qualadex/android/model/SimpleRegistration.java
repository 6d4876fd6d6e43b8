/*
 * Carries a first name, email, password and its confirmation. toString renders it as JSON with a
 * plain Gson, which ignores @Expose and leaves out null fields.
 */
package com.qualadex.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class SimpleRegistration {

    @Expose
    public String first_name;

    @Expose
    public String email;

    @Expose
    public String password;

    @Expose
    public String password_confirmation;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}

package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

/**
 * Generic class to hold a string object to be saved to a Realm database (which only allows RealmObject to
 * be saved and not pure String objects).
 *
 */
public class RealmString extends RealmObject {
    @Index
    public String value;

    /**
     * Realm needs this public no-argument constructor to create instances when reading.
     */
    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }
}

package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.annotations.Index;

/**
 * Generic class to hold a string object to be saved to a Realm database (which only allows RealmObject to
 * be saved and not pure String objects).
 *
 */
public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {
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

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public String realmGet$value() { return value; }
    @Override public void realmSet$value(String value) { this.value = value; }
}

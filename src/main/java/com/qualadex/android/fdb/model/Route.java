/*
 * Persists route records to Realm by downloading the whole Route list through FdbUtils and copying
 * it into the given Realm inside one write transaction. Only id and short_description are stored.
 * The six @Ignore fields, from fdb_route_id to is_continuous, stay on the in-memory objects and
 * are dropped by the copy.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RouteRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Class used to get route details from FDB.
 *
 */
@Api(path = "routes")
public class Route extends RealmObject implements RealmModelDownloader, RouteRealmProxyInterface {

    /**
     * copyToRealm throws if this id is already in the Realm, and executeTransaction then rolls
     * back every route in the batch.
     */
    @PrimaryKey
    public long id;

    public String short_description;

    // Not stored in Realm

    @Ignore
    public String fdb_route_id;

    @Ignore
    public String long_description;

    @Ignore
    public String adverb;

    @Ignore
    public String is_discretionary_route;

    @Ignore
    public String discretionary_route_admin_text;

    @Ignore
    public boolean is_continuous;

    public Route() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // The download runs before executeTransaction, so no write transaction is open while it
        // runs. The list is final so the inner Transaction can use it.
        final List<Route> routes = FdbUtils.downloadModel(context, Route.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(routes);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$short_description() { return short_description; }
    @Override public void realmSet$short_description(String value) { this.short_description = value; }
}

/*
 * Stores dispensable generic descriptions fetched from the dispensable_generics endpoint, keyed by
 * id.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.DispensableGenericRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject implements RealmModelDownloader, DispensableGenericRealmProxyInterface {

    /**
     * Primary key: a repeated id in the downloaded list makes copyToRealm throw and the whole
     * transaction is cancelled.
     */
    @PrimaryKey public long    id;
                  public String dispensable_generic_description;

    /**
     * Realm and Jackson both build instances through this no-argument constructor, as does
     * createDatabase via newInstance.
     */
    public DispensableGeneric() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<DispensableGeneric> dispensableGenerics = FdbUtils.downloadModel(context, DispensableGeneric.class);
        // Runs synchronously on the caller's thread; the list from downloadModel is copied as
        // returned, in one transaction.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(dispensableGenerics);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$dispensable_generic_description() { return dispensable_generic_description; }
    @Override public void realmSet$dispensable_generic_description(String value) { this.dispensable_generic_description = value; }

}

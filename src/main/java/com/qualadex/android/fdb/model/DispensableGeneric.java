package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "dispensable_generics")
public class DispensableGeneric extends RealmObject implements RealmModelDownloader {

    /**
     * Because this is a primary key, a duplicate id makes copyToRealm throw, rolling back the
     * transaction.
     */
    @PrimaryKey public long    id;
                  public String dispensable_generic_description;

    public DispensableGeneric() {}

    /**
     * Runs after createDatabase has cleared all tables, so only duplicates within this download
     * can collide.
     */
    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<DispensableGeneric> dispensableGenerics = FdbUtils.downloadModel(context, DispensableGeneric.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(dispensableGenerics);
            }
        });
    }

}

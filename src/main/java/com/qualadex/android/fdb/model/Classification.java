/*
 * Stores drug classification descriptions fetched from the classifications endpoint.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.ClassificationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

/**
 * The path picks both the URL suffix and the JSON key downloadModel reads.
 */
@Api(path = "classifications")
public class Classification extends RealmObject implements RealmModelDownloader, ClassificationRealmProxyInterface {

    public long    id;
    public String classification_description;

    @Ignore
    public String classification_type_code_description;

    @Ignore
    public String parent_classification_description;

    @Ignore
    public String ultimate_parent_classification_description;

    public Classification() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<Classification> classifications = FdbUtils.downloadModel(context, Classification.class);
        // The whole list is written in one transaction on the caller's Realm, which Realm cancels
        // if the copy throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(classifications);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$classification_description() { return classification_description; }
    @Override public void realmSet$classification_description(String value) { this.classification_description = value; }

}

/*
 * Saves side effect link records to Realm. downloadAndSaveModel gets the full list from FdbUtils,
 * then copies it into the supplied Realm within one write transaction. Persisted columns are id,
 * condition_description, severity_description and frequency_of_occurrence_code_description, each
 * backed by a realmGet$/realmSet$ pair. The four @Ignore fields have no accessors and are not
 * stored, so they read as null on objects read back from Realm.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.SideEffectLinkRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Class used to get side effect links from FDB.
 *
 */
@Api(path = "side_effect_links")
public class SideEffectLink extends RealmObject implements RealmModelDownloader, SideEffectLinkRealmProxyInterface {

    /**
     * Duplicate ids are not merged: copyToRealm throws on an id already stored, and
     * executeTransaction then cancels every write in the batch.
     */
    @PrimaryKey
    public long id;

    public String condition_description;

    public String severity_description;

    public String frequency_of_occurrence_code_description;

    // Not stored in Realm

    @Ignore
    public String contact_physician_code_description;

    @Ignore
    public String labTest_code_description;

    @Ignore
    public String visibility_code_description;

    @Ignore
    public String fdb_condition_id;

    public SideEffectLink() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // final lets the anonymous Transaction capture the list. Downloading first keeps the write
        // transaction limited to the copy.
        final List<SideEffectLink> sideEffectLinks = FdbUtils.downloadModel(context, SideEffectLink.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(sideEffectLinks);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$condition_description() { return condition_description; }
    @Override public void realmSet$condition_description(String value) { this.condition_description = value; }
    @Override public String realmGet$severity_description() { return severity_description; }
    @Override public void realmSet$severity_description(String value) { this.severity_description = value; }
    @Override public String realmGet$frequency_of_occurrence_code_description() { return frequency_of_occurrence_code_description; }
    @Override public void realmSet$frequency_of_occurrence_code_description(String value) { this.frequency_of_occurrence_code_description = value; }
}

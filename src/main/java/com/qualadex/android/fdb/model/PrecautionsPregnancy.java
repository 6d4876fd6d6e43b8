/*
 * Keeps pregnancy precaution records in Realm. downloadAndSaveModel gets the full list from
 * FdbUtils and copies it into the supplied Realm in a single write transaction. id, severity,
 * severity_description and narrative are persisted. precautions_pregnancy_description is marked
 * @Ignore, so it exists only on unmanaged objects and is dropped by the copy.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.PrecautionsPregnancyRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Class used to get Pregnancy precautions from FDB.
 *
 */
@Api(path = "precautions_pregnancies")
public class PrecautionsPregnancy extends RealmObject implements RealmModelDownloader, PrecautionsPregnancyRealmProxyInterface {

    /**
     * Each downloaded id must be new to the Realm, since copyToRealm throws on an existing primary
     * key and the transaction is then cancelled.
     */
    @PrimaryKey
    public long id;

    /**
     * Severity here is a persisted string, unlike the lactation model, whose int severity is
     * ignored by Realm.
     */
    public String severity;

    public String severity_description;

    public String narrative;

    @Ignore
    public String precautions_pregnancy_description;

    public PrecautionsPregnancy() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // Fetched outside the transaction so the write covers only the copy. It is final so the
        // anonymous Transaction can capture it.
        final List<PrecautionsPregnancy> precautionsPregnancy = FdbUtils.downloadModel(context, PrecautionsPregnancy.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(precautionsPregnancy);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$severity() { return severity; }
    @Override public void realmSet$severity(String value) { this.severity = value; }
    @Override public String realmGet$severity_description() { return severity_description; }
    @Override public void realmSet$severity_description(String value) { this.severity_description = value; }
    @Override public String realmGet$narrative() { return narrative; }
    @Override public void realmSet$narrative(String value) { this.narrative = value; }
}

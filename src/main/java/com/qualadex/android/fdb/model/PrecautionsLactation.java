/*
 * Stores lactation precaution records in Realm. downloadAndSaveModel fetches the whole list
 * through FdbUtils, then copies it into the given Realm inside one write transaction. Only id, the
 * three description strings and narrative are persisted. The @Ignore fields live on the Java
 * object alone and have no realmGet$/realmSet$ accessors, so a managed copy read back from Realm
 * leaves them at their defaults.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.PrecautionsLactationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Class used to get Precautions for lactation from FDB.
 *
 */
@Api(path = "precautions_lactations")
public class PrecautionsLactation extends RealmObject implements RealmModelDownloader, PrecautionsLactationRealmProxyInterface {

    /**
     * Primary key: copyToRealm throws if this id is already stored in the Realm, and that aborts
     * the whole transaction.
     */
    @PrimaryKey
    public long id;

    public String lactation_effect_code_description;

    public String excretion_effect_code_description;

    public String severity_description;

    public String narrative;

    // Not stored in Realm
    @Ignore
    public int lactation_effect_code;

    @Ignore
    public int excretion_effect_code;

    @Ignore
    public int severity;

    @Ignore
    public String precautions_lactation_description;

    public PrecautionsLactation() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm) {
        // The download finishes before the transaction opens, so the Realm write transaction
        // covers only the copy. The list is final because the anonymous Transaction below captures
        // it.
        final List<PrecautionsLactation> precautionsLactationList = FdbUtils.downloadModel(context, PrecautionsLactation.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // All records are written together: if any copy throws, executeTransaction cancels
                // the transaction and nothing from this list is saved.
                realm.copyToRealm(precautionsLactationList);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$severity_description() { return severity_description; }
    @Override public void realmSet$severity_description(String value) { this.severity_description = value; }
    @Override public String realmGet$narrative() { return narrative; }
    @Override public void realmSet$narrative(String value) { this.narrative = value; }
    @Override public String realmGet$excretion_effect_code_description() { return excretion_effect_code_description; }
    @Override public void realmSet$excretion_effect_code_description(String value) { this.excretion_effect_code_description = value; }
    @Override public String realmGet$lactation_effect_code_description() { return lactation_effect_code_description; }
    @Override public void realmSet$lactation_effect_code_description(String value) { this.lactation_effect_code_description = value; }
}

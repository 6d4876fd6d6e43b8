/*
 * Downloads geriatric precaution records and saves them by id; GenericDrug and GenericDrugRoute
 * then link to them through their precautions_geriatric_ids. Only id, severity_description and
 * narrative are persisted. All other fields exist only on the downloaded objects.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.PrecautionsGeriatricRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "precautions_geriatrics")
public class PrecautionsGeriatric extends RealmObject implements RealmModelDownloader, PrecautionsGeriatricRealmProxyInterface {
    @PrimaryKey
    public long id;
    /**
     * Realm ignores every field marked Ignore, so these values, including the risk and list flags,
     * are dropped when the record is saved.
     */
    @Ignore
    public String fdb_precautions_geriatric_id;
    @Ignore
    public String precautions_geriatric_description;
    @Ignore
    public String severity;
    /**
     * One of only two text fields kept in the Realm, along with narrative below.
     */
    public String severity_description;
    public String narrative;
    @Ignore
    public boolean has_cardiovascular_risk;
    @Ignore
    public boolean has_endocrine_risk;
    @Ignore
    public boolean has_hepatic_risk;
    @Ignore
    public boolean has_neurological_risk;
    @Ignore
    public boolean has_renal_risk;
    @Ignore
    public boolean has_pulmonary_risk;
    @Ignore
    public boolean is_on_Beers_list;
    @Ignore
    public boolean is_on_HEDIS_list;
    @Ignore
    public boolean is_on_STOPP_list;

    public PrecautionsGeriatric() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull final Realm realm) {
        // The list is copied in a single transaction. If any id is already stored or appears
        // twice, copyToRealm throws and none of the records are kept.
        final List<PrecautionsGeriatric> list = FdbUtils.downloadModel(context, PrecautionsGeriatric.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(list);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    /**
     * Accessor pairs exist only for the persisted fields: id, severity_description and narrative.
     */
    @Override public String realmGet$severity_description() { return severity_description; }
    @Override public void realmSet$severity_description(String value) { this.severity_description = value; }
    @Override public String realmGet$narrative() { return narrative; }
    @Override public void realmSet$narrative(String value) { this.narrative = value; }
}

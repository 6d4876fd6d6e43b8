/*
 * Stores drug–disease contraindications, each with a condition and a severity description, fetched
 * from the drug_disease_contraindications endpoint.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.DrugDiseaseContraindicationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "drug_disease_contraindications")
public class DrugDiseaseContraindication extends RealmObject implements RealmModelDownloader, DrugDiseaseContraindicationRealmProxyInterface {

    /**
     * id is the primary key, so a repeated id in one download makes the copy throw and the
     * transaction roll back.
     */
    @PrimaryKey public long   id;
                  public String condition_description;
                  public String severity_description;

    /**
     * Neither severity nor hit_condition_description is persisted; only severity_description keeps
     * a severity in the database.
     */
    @Ignore
    public String severity;

    @Ignore
    public String hit_condition_description;

    /**
     * Public no-argument constructor required by Realm, by Jackson's default mapping and by
     * createDatabase's newInstance call.
     */
    public DrugDiseaseContraindication() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<DrugDiseaseContraindication> contraindications = FdbUtils.downloadModel(context, DrugDiseaseContraindication.class);
        // All downloaded rows are copied in a single transaction on the Realm the caller opened
        // and still owns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(contraindications);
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

}

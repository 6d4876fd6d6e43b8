/*
 * Stores drug–drug interactions with their description, first clinical effect and severity,
 * fetched from the drug_drug_interactions endpoint.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.DrugDrugInteractionRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject implements RealmModelDownloader, DrugDrugInteractionRealmProxyInterface {

    /**
     * Primary key on id: Realm rejects a second row with the same id, cancelling the batch.
     */
    @PrimaryKey public long   id;
                  public String interaction_description;
                  public String clinical_effect_1_desc;
                  public String severity_description;

    /**
     * Only the first clinical effect is stored; the second is kept on the Java object alone and
     * lost once copied into Realm.
     */
    @Ignore
    public String clinical_effect_2_desc;

    /**
     * Public no-argument constructor for Realm, Jackson and newInstance.
     */
    public DrugDrugInteraction() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        // downloadModel matches JSON keys to these public field names, so renaming a field changes
        // which JSON value fills it.
        final List<DrugDrugInteraction> drugDrugInteractions = FdbUtils.downloadModel(context, DrugDrugInteraction.class);
        // One transaction for the whole list means a failure leaves no partial set of
        // interactions.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(drugDrugInteractions);
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$severity_description() { return severity_description; }
    @Override public void realmSet$severity_description(String value) { this.severity_description = value; }
    @Override public String realmGet$clinical_effect_1_desc() { return clinical_effect_1_desc; }
    @Override public void realmSet$clinical_effect_1_desc(String value) { this.clinical_effect_1_desc = value; }
    @Override public String realmGet$interaction_description() { return interaction_description; }
    @Override public void realmSet$interaction_description(String value) { this.interaction_description = value; }

}

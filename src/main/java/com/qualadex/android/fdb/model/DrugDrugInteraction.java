package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "drug_drug_interactions")
public class DrugDrugInteraction extends RealmObject implements RealmModelDownloader {

    /**
     * Because this is a primary key, a duplicate id in the download makes copyToRealm throw and
     * cancels the whole transaction.
     */
    @PrimaryKey public long   id;
                  public String interaction_description;
                  public String clinical_effect_1_desc;
                  public String severity_description;

    /**
     * Parsed from the download but not stored, unlike clinical_effect_1_desc.
     */
    @Ignore
    public String clinical_effect_2_desc;

    public DrugDrugInteraction() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<DrugDrugInteraction> drugDrugInteractions = FdbUtils.downloadModel(context, DrugDrugInteraction.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(drugDrugInteractions);
            }
        });
    }

}

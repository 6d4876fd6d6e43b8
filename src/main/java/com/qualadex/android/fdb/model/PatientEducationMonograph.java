/*
 * Downloads patient education monographs and stores each one under its id, with its sections kept
 * in an ordered list. GenericDrug links to these by id, so they must be saved first.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.PatientEducationMonographRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "patient_education_monographs")
public class PatientEducationMonograph extends RealmObject implements RealmModelDownloader, PatientEducationMonographRealmProxyInterface {
    @PrimaryKey
    public long id;
    /**
     * Sections arrive inside each downloaded monograph. There is no ids array to resolve, and
     * copyToRealm stores them along with their monograph.
     */
    public RealmList<PatientEducationMonographSection> sections;

    public PatientEducationMonograph() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull final Realm realm) {
        // Downloads outside the transaction and then copies the whole list in one transaction, so
        // a failure leaves nothing partly saved.
        final List<PatientEducationMonograph> list = FdbUtils.downloadModel(context, PatientEducationMonograph.class);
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
    @Override public RealmList<PatientEducationMonographSection> realmGet$sections() { return sections; }
    @Override public void realmSet$sections(RealmList<PatientEducationMonographSection> value) { this.sections = value; }
}

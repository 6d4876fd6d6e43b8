/*
 * Stores counseling texts fetched from the counseling_messages endpoint, keyed by a unique id.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.CounselingMessageRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * Path counseling_messages sets the endpoint and the JSON key the list is read from.
 */
@Api(path = "counseling_messages")
public class CounselingMessage extends RealmObject implements RealmModelDownloader, CounselingMessageRealmProxyInterface {

    /**
     * With a primary key, copyToRealm throws on an id already stored, cancelling the transaction
     * so none of the batch is saved.
     */
    @PrimaryKey public long   id;
                  public String patient_text;
                  public String professional_text;

    /**
     * Not persisted; a priority read from the JSON lives only on the object Jackson built, not on
     * the stored row.
     */
    @Ignore
    public int priority;

    public CounselingMessage() {}

    @Override
    public void downloadAndSaveModel(@NonNull Context context, @NonNull final Realm realm) {
        final List<CounselingMessage> counselingMessages = FdbUtils.downloadModel(context, CounselingMessage.class);
        // Writes into the Realm passed in rather than opening one, so the caller controls its
        // lifetime and thread.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.copyToRealm(counselingMessages);
            }
        });

    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$patient_text() { return patient_text; }
    @Override public void realmSet$patient_text(String value) { this.patient_text = value; }
    @Override public String realmGet$professional_text() { return professional_text; }
    @Override public void realmSet$professional_text(String value) { this.professional_text = value; }

}

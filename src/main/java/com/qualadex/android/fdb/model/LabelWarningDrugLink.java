/*
 * Downloads label warning links and saves them under their numeric id, which GenericDrug uses to
 * link to them. They must be saved before GenericDrug resolves its label_warning_drug_link_ids, or
 * those ids match nothing.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.LabelWarningDrugLinkRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "label_warning_drug_links")
public class LabelWarningDrugLink extends RealmObject implements RealmModelDownloader, LabelWarningDrugLinkRealmProxyInterface {
    @PrimaryKey
    public long id;
    /**
     * Realm ignores this field, so the downloaded text is dropped on save and only the id is
     * stored.
     */
    @Ignore
    public String label_warning_text;

    public LabelWarningDrugLink() {
    }

    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull final Realm realm) {
        // All downloaded links are copied in one transaction. A repeated or already-stored id
        // makes copyToRealm throw, and the transaction is then cancelled as a whole.
        final List<LabelWarningDrugLink> list = FdbUtils.downloadModel(context, LabelWarningDrugLink.class);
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
}

/*
 * Sets up the local Realm drug database and answers drug queries against it. initialize must run
 * off the main thread before any query. It deletes the stored database file when a saved version
 * number differs from the hard-coded one, then registers a default Realm configuration that is
 * seeded from a bundled asset when one exists. searchDrug and getDrug both open the default Realm,
 * so they depend on that configuration. The class itself is a lazily created singleton.
 */
package com.qualadex.android.fdb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qualadex.android.Debug;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;

public class FdbData {

    private static final String FDB_DATA_VERSION_UPGRADE_KEY = "fdb_data_version_upgrade_key";
    public static final String FDB_REALM = "fdb.realm";

    private static FdbData instance = null;

    private FdbData() {
        Debug.v();
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance.
     */
    public static synchronized FdbData getInstance() {
        if (instance == null) {
            instance = new FdbData();
        }
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    @WorkerThread
    public void initialize(@NonNull Context context) {
        Debug.v();
        long startTime = System.currentTimeMillis();

        FdbUtils.checkOnWorkerThread();

        context = context.getApplicationContext();

        // Handle upgrade.
        {
            Debug.v("Checking for upgrade.");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A missing key yields -1, so a first run always counts as an upgrade and clears any
            // existing file.
            long oldVersion = prefs.getLong(FDB_DATA_VERSION_UPGRADE_KEY, -1);
            long newVersion = 2291L;
            Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

            if (oldVersion != newVersion) {
                File file = new File(context.getFilesDir(), FDB_REALM);
                // The delete runs as an argument of this log call, so the file is cleared only
                // because this line runs; with the file gone, Realm copies the seed asset afresh
                // on next open.
                Debug.v("Data file exits: %b, delete: %b", file.exists(), file.delete());

                // commit writes synchronously, which is acceptable because the method refuses to
                // run on the main thread.
                prefs.edit().putLong(FDB_DATA_VERSION_UPGRADE_KEY, newVersion).commit();
            }
        }

        Debug.v("Setting up realm file from assets.");

        boolean hasSeedFile = true;

        try {
            // Opening and closing the asset only probes that it exists; any failure, not just a
            // missing file, turns seeding off.
            context.getAssets().open(FDB_REALM).close();
        } catch (Exception e) {
            hasSeedFile = false;
        }

        Debug.v("Seed file provided: %b", hasSeedFile);

        // Initialize realm.
        RealmConfiguration realmConfig;
        {
            Realm.init(context);

            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();

            builder.name(FDB_REALM).schemaVersion(2291L);

            if (hasSeedFile) {
                builder.assetFile(FDB_REALM);
            }

            realmConfig = builder.build();

            // Later Realm.getDefaultInstance calls, including those in the methods below, use this
            // configuration.
            Realm.setDefaultConfiguration(realmConfig);
        }

        long time = System.currentTimeMillis() - startTime;
        Debug.v("Time: %dms", time);
    }

    public RealmResults<DrugSearch> searchDrug(String name) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<DrugSearch> query = realm.where(DrugSearch.class);

        query.contains("realm_strings.value", name, Case.INSENSITIVE);

        // TextUtils.isEmpty covers both null and empty, in which case only generic-name entries
        // are returned.
        if (TextUtils.isEmpty(name)) {
            query.equalTo("is_generic", true);
        }

        return query.findAllSortedAsync("name");
    }

    @NonNull
    public GenericDrug getDrug(long drugId) {
        Realm realm = Realm.getDefaultInstance();

        // findFirstAsync returns at once with an object Realm fills in later, so its fields are
        // valid only once it reports itself loaded.
        GenericDrug drug = realm.where(GenericDrug.class).equalTo("id", drugId).findFirstAsync();

        return drug;
    }

}

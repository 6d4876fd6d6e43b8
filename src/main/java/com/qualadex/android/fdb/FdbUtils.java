/*
 * Rebuilds the drug database from a remote API and supplies the download and thread-check helpers
 * other classes use. createDatabase refuses to run on the main thread. It deletes the local file,
 * opens a fresh default Realm and clears it. It then asks each class in a fixed list to download
 * and store its own rows, and finally derives a name-search table from the stored generic drugs.
 * Each model's download goes through downloadModel, which picks the endpoint from the class's @Api
 * path and maps the JSON array under that same key into objects.
 */
package com.qualadex.android.fdb;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.network.NetworkClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class FdbUtils {

    /**
     * Classes are downloaded in list order; each must implement RealmModelDownloader and offer a
     * public no-argument constructor, or createDatabase logs an error for it and moves on.
     */
    private static List<Class<? extends RealmObject>> sResources = new ArrayList<>();

    static {
        sResources.add(Route.class);
        sResources.add(PrecautionsGeriatric.class);
        sResources.add(Classification.class);
        sResources.add(DispensableGeneric.class);
        sResources.add(SideEffectLink.class);
        sResources.add(CounselingMessage.class);
        sResources.add(LabelWarningDrugLink.class);
        sResources.add(DrugDiseaseContraindication.class);
        sResources.add(PrecautionsLactation.class);
        sResources.add(PrecautionsPregnancy.class);
        sResources.add(DrugDrugInteraction.class);
        sResources.add(PatientEducationMonograph.class);
        sResources.add(GenericDrug.class);
    }

    @WorkerThread
    public static void createDatabase(@NonNull Context context) {
        Debug.v();
        long startTime = System.currentTimeMillis();

        checkOnWorkerThread();

        Context applicationContext = context.getApplicationContext();

        // Delete the old realm file.
        {
            File file = new File(applicationContext.getFilesDir(), FdbData.FDB_REALM);
            // The delete runs as an argument of this log call, so the file is cleared only because
            // this line runs.
            Debug.v("Data file exits: %b, delete: %b", file.exists(), file.delete());
        }

        // Initialize realm.
        final Realm realm;
        {
            Realm.init(applicationContext);

            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();

            // Unlike FdbData.initialize, no seed asset is set, and a schema mismatch deletes the
            // file instead of failing.
            builder.name(FdbData.FDB_REALM).schemaVersion(2291L).deleteRealmIfMigrationNeeded();

            RealmConfiguration realmConfiguration = builder.build();

            Realm.setDefaultConfiguration(realmConfiguration);

            realm = Realm.getDefaultInstance();
        }

        try {
        // Delete all tables.
        {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    // Clears every table in case the file delete above failed, so downloads start
                    // from empty tables.
                    r.deleteAll();
                }
            });
        }

        // Create fdb model resources.
        {
            for (Class<? extends RealmObject> model : sResources) {
                try {
                    // Each model class doubles as its own downloader, so a throwaway instance is
                    // created only to call downloadAndSaveModel.
                    RealmModelDownloader downloader = (RealmModelDownloader) model.newInstance();

                    downloader.downloadAndSaveModel(context, realm);

                    long count = realm.where(model).count();

                    Debug.v("Resource %d %s", count, model.getSimpleName());

                    // A zero count is logged as an error but does not stop the remaining models;
                    // any exception is likewise caught per model.
                    if (realm.where(model).count() == 0) {
                        Debug.e("content_sync_error ERROR Resource %s was not downloaded", model.getSimpleName());
                    }

                } catch (Exception e) {
                    Debug.e("content_sync_error ERROR Resource %s, exception: %s", model.getSimpleName(), e);
                }
            }

            long time = System.currentTimeMillis() - startTime;
            Debug.v("Database created time: %dms", time);
        }

        // Create search table.
        {
            Debug.v("Building search table");
            RealmResults<GenericDrug> results = realm.where(GenericDrug.class).findAll();

            int total = results.size();
            int success = 0;

            for (final GenericDrug genericDrug : results) {
                // Pre-increment means progress is logged after the 100th, 200th and so on drug,
                // never at zero.
                if (++success % 100 == 0) {
                    Debug.v("completed %d of %d", success, total);
                }

                // Every name of one drug, generic then brand, forms a shared list; e.g. generic
                // [a] and brand [B] give two entries, a with is_generic true and B false, each
                // searchable by both a and B.
                final RealmList<RealmString> list = new RealmList<>();
                list.addAll(genericDrug.genericNames);
                list.addAll(genericDrug.brandNames);

                for (final RealmString realmString : list) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm r) {
                            // A name already seen from another drug keeps its first drug id and
                            // gets this drug's whole list appended; each name is written in its
                            // own transaction.
                            DrugSearch drugSearch = r.where(DrugSearch.class).equalTo("name", realmString.value).findFirst();
                            if (drugSearch != null) {
                                drugSearch.realm_strings.addAll(list);
                            } else {
                                drugSearch = new DrugSearch();
                                drugSearch.generic_drug_id = genericDrug.id;
                                drugSearch.name = realmString.value;
                                drugSearch.is_generic = genericDrug.genericNames.contains(realmString);
                                drugSearch.realm_strings = list;
                                r.copyToRealm(drugSearch);
                            }
                        }
                    });
                }
            }

            long time = System.currentTimeMillis() - startTime;
            Debug.v("Total time: %dms", time);
        }
        } finally {
            // Closes the instance opened above even if a step throws.
            realm.close();
        }
    }

    private static final String FDB_API_BASE_URL = "https://drug-api.example/v1/apps/1/";

    @Nullable
    public static <T extends RealmModelDownloader> List<T> downloadModel(@NonNull Context context, @NonNull Class<T> model) {
        Debug.v("Model: %s", model);

        List<T> models = null;

        try {
            Api api = model.getAnnotation(Api.class);
            String path = api.path();

            String url = FDB_API_BASE_URL + path;
            HttpURLConnection connection = NetworkClient.Utils.createUrlConnection(context, url);

            String json = NetworkClient.Utils.readInputStream(connection);

            ObjectMapper mapper = new ObjectMapper();

            JsonNode node = mapper.readTree(json).get(path);

            CollectionType collectionType = mapper.getTypeFactory().constructCollectionType(List.class, model);

            // node.traverse lets Jackson parse the sub-tree straight into a List of the model
            // type, matching JSON keys to public field names.
            models = mapper.readValue(node.traverse(), collectionType);

        } catch (Exception e) {
            Debug.v("Exception: %s", e);
        }

        return models;
    }

    static void checkOnWorkerThread() {
        // A thread without a Looper has myLooper null, which differs from the main looper, so
        // plain threads pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Should only be called from Worker Thread.");
        }
    }

}

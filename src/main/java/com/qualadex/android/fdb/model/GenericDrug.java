/*
 * Stores a generic drug as a Realm model and builds it from downloaded data. Each downloaded
 * GenericDrug holds its names as string arrays and its links to other models as arrays of ids;
 * Realm ignores these arrays. downloadAndSaveModel turns them into persisted RealmLists by
 * querying objects already in the Realm, resolves each nested GenericDrugRoute the same way, and
 * then copies the drug into the Realm. All of this happens in one transaction. Each linked model
 * type (Classification, DrugDrugInteraction, LabelWarningDrugLink and the rest) must be saved
 * before this runs, because an id with no stored match adds nothing to its list.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.GenericDrugRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@Api(path = "generic_drugs")
public class GenericDrug extends RealmObject implements RealmModelDownloader, GenericDrugRealmProxyInterface {
    /**
     * copyToRealm in downloadAndSaveModel needs every downloaded id to be new to the Realm, since
     * Realm rejects a second object with an existing primary key.
     */
    @PrimaryKey
    public long id;
    public String monograph_desc;

    /**
     * The persisted list is filled during save from the ignored brand_names array below, which
     * holds the names as downloaded.
     */
    public RealmList<RealmString> brandNames;
    @Ignore
    public String[] brand_names;
    public RealmList<RealmString> genericNames;
    @Ignore
    public String[] generic_names;
    public RealmList<RealmString> phoneticPronunciations;
    @Ignore
    public String[] phonetic_pronunciation;
    /**
     * Only classification_ids comes from the download; classifications starts empty and is filled
     * in downloadAndSaveModel from Classification objects already stored.
     */
    public RealmList<Classification> classifications;
    @Ignore
    public long[] classification_ids;
    public RealmList<DispensableGeneric> dispensableGenerics;
    @Ignore
    public long[] dispensable_generic_ids;
    /**
     * Routes arrive as whole nested objects rather than as ids, so there is no ids array here;
     * each route's own id arrays are resolved during save.
     */
    public RealmList<GenericDrugRoute> routes;
    public RealmList<DrugDrugInteraction> drugDrugInteractions;
    @Ignore
    public long[] drug_drug_interaction_ids;
    public RealmList<DrugDiseaseContraindication> drugDiseaseContraindications;
    @Ignore
    public long[] drug_disease_contraindication_ids;
    public RealmList<PrecautionsPregnancy> precautionsPregnancies;
    @Ignore
    public long[] precautions_pregnancy_ids;
    public RealmList<PrecautionsLactation> precautionsLactations;
    @Ignore
    public long[] precautions_lactation_ids;
    public RealmList<PrecautionsGeriatric> precautionsGeriatrics;
    @Ignore
    public long[] precautions_geriatric_ids;
    public RealmList<CounselingMessage> counselingMessages;
    @Ignore
    public long[] counseling_message_ids;
    public RealmList<LabelWarningDrugLink> labelWarningDrugLinks;
    @Ignore
    public long[] label_warning_drug_link_ids;
    public RealmList<PatientEducationMonograph> patientEducationMonographs;
    @Ignore
    public long[] patient_education_monograph_ids;

    /**
     * Every ignored array starts empty and every persisted list starts empty. If deserialization
     * leaves a field unset, the id loops in downloadAndSaveModel then run zero times and add() has
     * a list to write into. The routes list is the only list with no matching array.
     */
    public GenericDrug() {
        brand_names = new String[0];
        brandNames = new RealmList<>();

        generic_names = new String[0];
        genericNames = new RealmList<>();

        phonetic_pronunciation = new String[0];
        phoneticPronunciations = new RealmList<>();

        classification_ids = new long[0];
        classifications = new RealmList<>();

        dispensable_generic_ids = new long[0];
        dispensableGenerics = new RealmList<>();

        routes = new RealmList<>();

        drug_drug_interaction_ids = new long[0];
        drugDrugInteractions = new RealmList<>();

        drug_disease_contraindication_ids = new long[0];
        drugDiseaseContraindications = new RealmList<>();

        precautions_pregnancy_ids = new long[0];
        precautionsPregnancies = new RealmList<>();

        precautions_lactation_ids = new long[0];
        precautionsLactations = new RealmList<>();

        precautions_geriatric_ids = new long[0];
        precautionsGeriatrics = new RealmList<>();

        counseling_message_ids = new long[0];
        counselingMessages = new RealmList<>();

        label_warning_drug_link_ids = new long[0];
        labelWarningDrugLinks = new RealmList<>();

        patient_education_monograph_ids = new long[0];
        patientEducationMonographs = new RealmList<>();
    }

    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull final Realm realm) {
        final List<GenericDrug> list = FdbUtils.downloadModel(context, GenericDrug.class);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Each item is still unmanaged here, so the code adds to its lists directly and
                // copies the item into the Realm only at the end.
                for (GenericDrug item: list) {
                    if (item.brand_names != null) {
                        for (String name : item.brand_names) {
                            // Reuses a stored RealmString with the same value when one exists;
                            // otherwise it creates an unmanaged one. New strings are not in the
                            // Realm until the item is copied, so the lookup does not see them. For
                            // example, brand_names ["A", "A"] with no stored "A" creates two
                            // separate RealmStrings.
                            RealmString brandName = realm.where(RealmString.class).equalTo("value", name).findFirst();
                            if (brandName == null) {
                                brandName = new RealmString(name);
                            }
                            item.brandNames.add(brandName);
                        }
                    }

                    if (item.generic_names != null) {
                        for (String name : item.generic_names) {
                            // Generic names use the same lookup-or-create step as brand names.
                            RealmString genericName = realm.where(RealmString.class).equalTo("value", name).findFirst();
                            if (genericName == null) {
                                genericName = new RealmString(name);
                            }
                            item.genericNames.add(genericName);
                        }
                    }

                    // Pronunciations skip the lookup, so each entry always becomes a new
                    // RealmString, even when its value repeats.
                    if (item.phonetic_pronunciation != null) {
                        for (String name : item.phonetic_pronunciation) {
                            item.phoneticPronunciations.add(new RealmString(name));
                        }
                    }

                    // findAll returns every stored Classification with this id. An id with no
                    // match adds nothing, and a repeated id adds the same object again. For
                    // example, [5, 9, 5] with only 5 stored gives two entries, both pointing at 5.
                    for (long id : item.classification_ids) {
                        item.classifications.addAll(realm.where(Classification.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.dispensable_generic_ids) {
                        item.dispensableGenerics.addAll(realm.where(DispensableGeneric.class).equalTo("id", id).findAll());
                    }

                    // route.id is ignored and is used only here to find the Route; with no match,
                    // route.route stays null.
                    for (GenericDrugRoute route : item.routes) {
                        route.route = realm.where(Route.class).equalTo("id", route.id).findFirst();

                        // Each route's id arrays are resolved into that route's own lists,
                        // separately from the drug-level lists below that have the same types.
                        for (long id : route.side_effect_link_ids) {
                            route.sideEffectLinks.addAll(realm.where(SideEffectLink.class).equalTo("id", id).findAll());
                        }

                        for (long id : route.drug_drug_interaction_ids) {
                            route.drugDrugInteractions.addAll(realm.where(DrugDrugInteraction.class).equalTo("id", id).findAll());
                        }

                        for (long id : route.drug_disease_contraindication_ids) {
                            route.drugDiseaseContraindications.addAll(realm.where(DrugDiseaseContraindication.class).equalTo("id", id).findAll());
                        }

                        for (long id : route.precautions_pregnancy_ids) {
                            route.precautionsPregnancies.addAll(realm.where(PrecautionsPregnancy.class).equalTo("id", id).findAll());
                        }

                        for (long id : route.precautions_lactation_ids) {
                            route.precautionsLactations.addAll(realm.where(PrecautionsLactation.class).equalTo("id", id).findAll());
                        }

                        for (long id : route.precautions_geriatric_ids) {
                            route.precautionsGeriatrics.addAll(realm.where(PrecautionsGeriatric.class).equalTo("id", id).findAll());
                        }
                    }

                    // Drug-level links, resolved the same way as the route-level ones: one query
                    // per id, with no match adding nothing.
                    for (long id : item.drug_drug_interaction_ids) {
                        item.drugDrugInteractions.addAll(realm.where(DrugDrugInteraction.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.drug_disease_contraindication_ids) {
                        item.drugDiseaseContraindications.addAll(realm.where(DrugDiseaseContraindication.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.precautions_pregnancy_ids) {
                        item.precautionsPregnancies.addAll(realm.where(PrecautionsPregnancy.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.precautions_lactation_ids) {
                        item.precautionsLactations.addAll(realm.where(PrecautionsLactation.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.precautions_geriatric_ids) {
                        item.precautionsGeriatrics.addAll(realm.where(PrecautionsGeriatric.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.counseling_message_ids) {
                        item.counselingMessages.addAll(realm.where(CounselingMessage.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.label_warning_drug_link_ids) {
                        item.labelWarningDrugLinks.addAll(realm.where(LabelWarningDrugLink.class).equalTo("id", id).findAll());
                    }

                    for (long id : item.patient_education_monograph_ids) {
                        item.patientEducationMonographs.addAll(realm.where(PatientEducationMonograph.class).equalTo("id", id).findAll());
                    }

                    // Copies the item with its lists, including the nested routes and any new
                    // RealmStrings. The ignored arrays are not stored.
                    realm.copyToRealm(item);
                }
            }
        });
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public long realmGet$id() { return id; }
    @Override public void realmSet$id(long value) { this.id = value; }
    @Override public String realmGet$monograph_desc() { return monograph_desc; }
    @Override public void realmSet$monograph_desc(String value) { this.monograph_desc = value; }
    @Override public RealmList<RealmString> realmGet$genericNames() { return genericNames; }
    @Override public void realmSet$genericNames(RealmList<RealmString> value) { this.genericNames = value; }
    @Override public RealmList<RealmString> realmGet$brandNames() { return brandNames; }
    @Override public void realmSet$brandNames(RealmList<RealmString> value) { this.brandNames = value; }
    @Override public RealmList<RealmString> realmGet$phoneticPronunciations() { return phoneticPronunciations; }
    @Override public void realmSet$phoneticPronunciations(RealmList<RealmString> value) { this.phoneticPronunciations = value; }
    /**
     * None of the ignored array fields has an accessor pair, since Realm does not persist them.
     */
    @Override public RealmList<GenericDrugRoute> realmGet$routes() { return routes; }
    @Override public void realmSet$routes(RealmList<GenericDrugRoute> value) { this.routes = value; }
    @Override public RealmList<Classification> realmGet$classifications() { return classifications; }
    @Override public void realmSet$classifications(RealmList<Classification> value) { this.classifications = value; }
    @Override public RealmList<DrugDrugInteraction> realmGet$drugDrugInteractions() { return drugDrugInteractions; }
    @Override public void realmSet$drugDrugInteractions(RealmList<DrugDrugInteraction> value) { this.drugDrugInteractions = value; }
    @Override public RealmList<DrugDiseaseContraindication> realmGet$drugDiseaseContraindications() { return drugDiseaseContraindications; }
    @Override public void realmSet$drugDiseaseContraindications(RealmList<DrugDiseaseContraindication> value) { this.drugDiseaseContraindications = value; }
    @Override public RealmList<CounselingMessage> realmGet$counselingMessages() { return counselingMessages; }
    @Override public void realmSet$counselingMessages(RealmList<CounselingMessage> value) { this.counselingMessages = value; }
    @Override public RealmList<PrecautionsPregnancy> realmGet$precautionsPregnancies() { return precautionsPregnancies; }
    @Override public void realmSet$precautionsPregnancies(RealmList<PrecautionsPregnancy> value) { this.precautionsPregnancies = value; }
    @Override public RealmList<PrecautionsLactation> realmGet$precautionsLactations() { return precautionsLactations; }
    @Override public void realmSet$precautionsLactations(RealmList<PrecautionsLactation> value) { this.precautionsLactations = value; }
    @Override public RealmList<PrecautionsGeriatric> realmGet$precautionsGeriatrics() { return precautionsGeriatrics; }
    @Override public void realmSet$precautionsGeriatrics(RealmList<PrecautionsGeriatric> value) { this.precautionsGeriatrics = value; }
    @Override public RealmList<DispensableGeneric> realmGet$dispensableGenerics() { return dispensableGenerics; }
    @Override public void realmSet$dispensableGenerics(RealmList<DispensableGeneric> value) { this.dispensableGenerics = value; }
    @Override public RealmList<LabelWarningDrugLink> realmGet$labelWarningDrugLinks() { return labelWarningDrugLinks; }
    @Override public void realmSet$labelWarningDrugLinks(RealmList<LabelWarningDrugLink> value) { this.labelWarningDrugLinks = value; }
    @Override public RealmList<PatientEducationMonograph> realmGet$patientEducationMonographs() { return patientEducationMonographs; }
    @Override public void realmSet$patientEducationMonographs(RealmList<PatientEducationMonograph> value) { this.patientEducationMonographs = value; }
}

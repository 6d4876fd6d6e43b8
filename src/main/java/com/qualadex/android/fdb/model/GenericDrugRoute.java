/*
 * Holds the data for one route of administration of a GenericDrug and is stored only inside
 * GenericDrug.routes, with no primary key. The ignored id and *_ids arrays come from the download.
 * GenericDrug.downloadAndSaveModel resolves them into route and the RealmLists before the parent
 * is copied into the Realm.
 */
package com.qualadex.android.fdb.model;

import io.realm.GenericDrugRouteRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class GenericDrugRoute extends RealmObject implements GenericDrugRouteRealmProxyInterface {
    /**
     * Ignored by Realm, so it exists only on downloaded objects. Once saved, a route is reached
     * through its Route reference, not through this id.
     */
    @Ignore
    public long id;

    /**
     * Null until GenericDrug.downloadAndSaveModel looks it up by id, and still null if no stored
     * Route matches.
     */
    public Route route;
    public RealmList<SideEffectLink> sideEffectLinks;
    @Ignore
    public long[] side_effect_link_ids;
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

    /**
     * Empty arrays and lists let the resolving loops in GenericDrug run zero times, and give add()
     * a list to write into, for any kind of link that the download leaves unset.
     */
    public GenericDrugRoute() {
        side_effect_link_ids = new long[0];
        sideEffectLinks = new RealmList<>();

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
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public RealmList<DrugDrugInteraction> realmGet$drugDrugInteractions() { return drugDrugInteractions; }
    @Override public void realmSet$drugDrugInteractions(RealmList<DrugDrugInteraction> value) { this.drugDrugInteractions = value; }
    @Override public RealmList<DrugDiseaseContraindication> realmGet$drugDiseaseContraindications() { return drugDiseaseContraindications; }
    @Override public void realmSet$drugDiseaseContraindications(RealmList<DrugDiseaseContraindication> value) { this.drugDiseaseContraindications = value; }
    /**
     * The route accessors read and write the resolved Route field directly.
     */
    @Override public Route realmGet$route() { return route; }
    @Override public void realmSet$route(Route value) { this.route = value; }
    @Override public RealmList<SideEffectLink> realmGet$sideEffectLinks() { return sideEffectLinks; }
    @Override public void realmSet$sideEffectLinks(RealmList<SideEffectLink> value) { this.sideEffectLinks = value; }
    @Override public RealmList<PrecautionsPregnancy> realmGet$precautionsPregnancies() { return precautionsPregnancies; }
    @Override public void realmSet$precautionsPregnancies(RealmList<PrecautionsPregnancy> value) { this.precautionsPregnancies = value; }
    @Override public RealmList<PrecautionsLactation> realmGet$precautionsLactations() { return precautionsLactations; }
    @Override public void realmSet$precautionsLactations(RealmList<PrecautionsLactation> value) { this.precautionsLactations = value; }
    @Override public RealmList<PrecautionsGeriatric> realmGet$precautionsGeriatrics() { return precautionsGeriatrics; }
    @Override public void realmSet$precautionsGeriatrics(RealmList<PrecautionsGeriatric> value) { this.precautionsGeriatrics = value; }
}

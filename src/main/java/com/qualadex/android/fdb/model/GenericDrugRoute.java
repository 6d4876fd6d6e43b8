package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * Stored only inside a GenericDrug's routes list. It has no primary key, so each drug owns its own
 * copies.
 */
public class GenericDrugRoute extends RealmObject {
    /**
     * Not persisted. It is used only while saving to look up the matching Route.
     */
    @Ignore
    public long id;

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
     * Empty arrays let the route link loops in GenericDrug run zero times when a route has no ids.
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
}

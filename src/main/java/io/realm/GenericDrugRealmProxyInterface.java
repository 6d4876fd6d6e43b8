/*
 * Declares get and set accessor pairs for a generic drug: a numeric id, a monograph description,
 * three RealmString lists and RealmList links to routes, classifications, interactions,
 * contraindications, counseling messages, precautions, dispensable generics, label warning links
 * and education monographs. Each list getter and setter passes a whole RealmList of one model
 * type, not single elements.
 */
package io.realm;

import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.LabelWarningDrugLink;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;

/**
 * The interaction, contraindication and three precaution lists appear both here and on
 * GenericDrugRoute, so this data can be held for the drug as a whole and also separately for each
 * entry in the routes list.
 */
public interface GenericDrugRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$monograph_desc();
    public void realmSet$monograph_desc(String value);
    /**
     * genericNames, brandNames and phoneticPronunciations are lists of RealmString rather than of
     * String.
     */
    public RealmList<RealmString> realmGet$genericNames();
    public void realmSet$genericNames(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$brandNames();
    public void realmSet$brandNames(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$phoneticPronunciations();
    public void realmSet$phoneticPronunciations(RealmList<RealmString> value);
    /**
     * Each GenericDrugRoute in this list carries its own Route reference and its own per-route
     * lists.
     */
    public RealmList<GenericDrugRoute> realmGet$routes();
    public void realmSet$routes(RealmList<GenericDrugRoute> value);
    public RealmList<Classification> realmGet$classifications();
    public void realmSet$classifications(RealmList<Classification> value);
    public RealmList<DrugDrugInteraction> realmGet$drugDrugInteractions();
    public void realmSet$drugDrugInteractions(RealmList<DrugDrugInteraction> value);
    public RealmList<DrugDiseaseContraindication> realmGet$drugDiseaseContraindications();
    public void realmSet$drugDiseaseContraindications(RealmList<DrugDiseaseContraindication> value);
    public RealmList<CounselingMessage> realmGet$counselingMessages();
    public void realmSet$counselingMessages(RealmList<CounselingMessage> value);
    public RealmList<PrecautionsPregnancy> realmGet$precautionsPregnancies();
    public void realmSet$precautionsPregnancies(RealmList<PrecautionsPregnancy> value);
    public RealmList<PrecautionsLactation> realmGet$precautionsLactations();
    public void realmSet$precautionsLactations(RealmList<PrecautionsLactation> value);
    public RealmList<PrecautionsGeriatric> realmGet$precautionsGeriatrics();
    public void realmSet$precautionsGeriatrics(RealmList<PrecautionsGeriatric> value);
    public RealmList<DispensableGeneric> realmGet$dispensableGenerics();
    public void realmSet$dispensableGenerics(RealmList<DispensableGeneric> value);
    public RealmList<LabelWarningDrugLink> realmGet$labelWarningDrugLinks();
    public void realmSet$labelWarningDrugLinks(RealmList<LabelWarningDrugLink> value);
    public RealmList<PatientEducationMonograph> realmGet$patientEducationMonographs();
    public void realmSet$patientEducationMonographs(RealmList<PatientEducationMonograph> value);
}

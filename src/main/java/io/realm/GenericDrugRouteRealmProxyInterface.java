/*
 * Declares get and set accessor pairs for one route of a generic drug: a single Route plus
 * RealmLists of interactions, contraindications, side effect links, and pregnancy, lactation and
 * geriatric precautions. It has no id accessor.
 */
package io.realm;

import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

public interface GenericDrugRouteRealmProxyInterface {
    public RealmList<DrugDrugInteraction> realmGet$drugDrugInteractions();
    public void realmSet$drugDrugInteractions(RealmList<DrugDrugInteraction> value);
    public RealmList<DrugDiseaseContraindication> realmGet$drugDiseaseContraindications();
    public void realmSet$drugDiseaseContraindications(RealmList<DrugDiseaseContraindication> value);
    /**
     * route is the only single-object link here; every other relation is a list.
     */
    public Route realmGet$route();
    public void realmSet$route(Route value);
    public RealmList<SideEffectLink> realmGet$sideEffectLinks();
    public void realmSet$sideEffectLinks(RealmList<SideEffectLink> value);
    public RealmList<PrecautionsPregnancy> realmGet$precautionsPregnancies();
    public void realmSet$precautionsPregnancies(RealmList<PrecautionsPregnancy> value);
    public RealmList<PrecautionsLactation> realmGet$precautionsLactations();
    public void realmSet$precautionsLactations(RealmList<PrecautionsLactation> value);
    public RealmList<PrecautionsGeriatric> realmGet$precautionsGeriatrics();
    public void realmSet$precautionsGeriatrics(RealmList<PrecautionsGeriatric> value);
}

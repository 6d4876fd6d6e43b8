/*
 * Maps the GenericDrugRoute model onto a Realm table that has one object link, route, and six list
 * links. It also handles every way such objects enter the database, leave it, or describe
 * themselves. Schema setup goes through createRealmObjectSchema and initTable, which first build
 * the tables of linked classes. validateTable checks an existing file and returns the column
 * indices held in GenericDrugRouteColumnInfo. Each instance is a proxy whose realmGet$ and
 * realmSet$ methods read and write the row behind proxyState, with a separate path while the
 * object is still under construction. Static helpers copy objects in (copy, copyOrUpdate, insert,
 * insertOrUpdate, two JSON parsers) and out (createDetachedCopy), and the copy, insert and detach
 * helpers each pass a cache map along.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fdb.model.SideEffectLink;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy subclass of the model: every accessor goes through proxyState and columnInfo instead of
 * plain Java fields. Because of that, an instance is usable only after realm$injectObjectContext
 * has filled both fields.
 */
public class GenericDrugRouteRealmProxy extends GenericDrugRoute
    implements RealmObjectProxy, GenericDrugRouteRealmProxyInterface {

    /**
     * Holds the column index of each of the seven fields in the GenericDrugRoute table. Accessors
     * and the static insert helpers index rows with these numbers instead of looking up columns by
     * name on every call.
     */
    static final class GenericDrugRouteColumnInfo extends ColumnInfo
        implements Cloneable {

        /**
         * Each index is a native column position. It is valid only for the table it was read from,
         * so a ColumnInfo from one file must not be used against another.
         */
        public long routeIndex;
        public long sideEffectLinksIndex;
        public long drugDrugInteractionsIndex;
        public long drugDiseaseContraindicationsIndex;
        public long precautionsPregnanciesIndex;
        public long precautionsLactationsIndex;
        public long precautionsGeriatricsIndex;

        /**
         * Resolves all seven columns by name in the given table through getValidColumnIndex. It
         * stores each index both in a typed field and in a name-to-index map, so callers can use
         * either form.
         */
        GenericDrugRouteColumnInfo(String path, Table table) {
            // Sized for exactly the seven fields that are put into it below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.routeIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "route");
            indicesMap.put("route", this.routeIndex);
            this.sideEffectLinksIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "sideEffectLinks");
            indicesMap.put("sideEffectLinks", this.sideEffectLinksIndex);
            this.drugDrugInteractionsIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "drugDrugInteractions");
            indicesMap.put("drugDrugInteractions", this.drugDrugInteractionsIndex);
            this.drugDiseaseContraindicationsIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "drugDiseaseContraindications");
            indicesMap.put("drugDiseaseContraindications", this.drugDiseaseContraindicationsIndex);
            this.precautionsPregnanciesIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "precautionsPregnancies");
            indicesMap.put("precautionsPregnancies", this.precautionsPregnanciesIndex);
            this.precautionsLactationsIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "precautionsLactations");
            indicesMap.put("precautionsLactations", this.precautionsLactationsIndex);
            this.precautionsGeriatricsIndex = getValidColumnIndex(path, table, "GenericDrugRoute", "precautionsGeriatrics");
            indicesMap.put("precautionsGeriatrics", this.precautionsGeriatricsIndex);

            // Hands the name map to the ColumnInfo base, which keeps it next to the typed fields.
            // A field added to the model needs an entry here as well as a typed field.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites this object's indices with those of another instance, field by field. The
         * typed fields and the name map then describe the same table layout again.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The cast throws ClassCastException if other is a ColumnInfo of a different model
            // class, so callers must pass an instance built for GenericDrugRoute.
            final GenericDrugRouteColumnInfo otherInfo = (GenericDrugRouteColumnInfo) other;
            this.routeIndex = otherInfo.routeIndex;
            this.sideEffectLinksIndex = otherInfo.sideEffectLinksIndex;
            this.drugDrugInteractionsIndex = otherInfo.drugDrugInteractionsIndex;
            this.drugDiseaseContraindicationsIndex = otherInfo.drugDiseaseContraindicationsIndex;
            this.precautionsPregnanciesIndex = otherInfo.precautionsPregnanciesIndex;
            this.precautionsLactationsIndex = otherInfo.precautionsLactationsIndex;
            this.precautionsGeriatricsIndex = otherInfo.precautionsGeriatricsIndex;

            // Takes over the other instance's map object instead of rebuilding it, so both
            // ColumnInfo objects now refer to the same map.
            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Delegates to ColumnInfo.clone and only narrows the return type, so callers get a
         * GenericDrugRouteColumnInfo without casting.
         */
        @Override
        public final GenericDrugRouteColumnInfo clone() {
            return (GenericDrugRouteColumnInfo) super.clone();
        }

    }

    /**
     * Links this proxy to its Realm, row, default-value flag and excluded field names. It stays
     * null until realm$injectObjectContext runs, and almost every method here dereferences it.
     */
    private ProxyState<GenericDrugRoute> proxyState;
    /**
     * Column indices shared by all accessors of this proxy, taken from the object context at
     * injection time.
     */
    private GenericDrugRouteColumnInfo columnInfo;
    // used in normal object mode
    private RealmList<SideEffectLink> sideEffectLinksRealmList;
    // used in normal object mode
    private RealmList<DrugDrugInteraction> drugDrugInteractionsRealmList;
    // used in normal object mode
    private RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsRealmList;
    // used in normal object mode
    private RealmList<PrecautionsPregnancy> precautionsPregnanciesRealmList;
    // used in normal object mode
    private RealmList<PrecautionsLactation> precautionsLactationsRealmList;
    // used in normal object mode
    private RealmList<PrecautionsGeriatric> precautionsGeriatricsRealmList;
    /**
     * The seven persisted field names in schema order, exposed through getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("route");
        fieldNames.add("sideEffectLinks");
        fieldNames.add("drugDrugInteractions");
        fieldNames.add("drugDiseaseContraindications");
        fieldNames.add("precautionsPregnancies");
        fieldNames.add("precautionsLactations");
        fieldNames.add("precautionsGeriatrics");
        // Wrapped as unmodifiable, so callers of getFieldNames cannot add to or remove from the
        // shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Dereferences proxyState, so that field must already hold a value when this body runs. A
     * field with no initializer keeps whatever was assigned during the superclass constructor.
     * Marking construction finished switches every setter from the under-construction branch to
     * the normal branch.
     */
    GenericDrugRouteRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Fills proxyState and columnInfo from the object context that BaseRealm.objectContext
     * currently holds. That context has to be prepared before the proxy is created, or this method
     * reads the wrong realm and row.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes repeated calls harmless: once proxyState is set, later calls leave the existing
        // realm and row binding untouched.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (GenericDrugRouteColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<GenericDrugRoute>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // These two values only matter while the object is under construction. There they decide
        // whether a setter call counts as a default value and whether a field is skipped because
        // the caller will set it explicitly.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Returns the Route linked from this row, or null when the link column is empty. A fresh proxy
     * for the target row is built through the realm on every call.
     */
    @SuppressWarnings("cast")
    public Route realmGet$route() {
        proxyState.getRealm$realm().checkIfValid();
        // An empty link is reported as null before any lookup, because getLink would otherwise
        // return a row index that points at nothing.
        if (proxyState.getRow$realm().isNullLink(columnInfo.routeIndex)) {
            return null;
        }
        // The false argument and the empty excluded-field list mean the Route proxy is created
        // without default values and with no fields skipped, since it wraps a row that already
        // exists.
        return proxyState.getRealm$realm().get(Route.class, proxyState.getRow$realm().getLink(columnInfo.routeIndex), false, Collections.<String>emptyList());
    }

    /**
     * Two paths. While the object is being constructed, an unmanaged Route is copied into the
     * realm first and the link is written as a default. After construction, only managed, valid
     * Route objects from the same Realm instance are accepted, and null clears the link.
     */
    public void realmSet$route(Route value) {
        // The construction path always returns inside this block, so it never reaches the
        // checkIfValid call below.
        if (proxyState.isUnderConstruction()) {
            // If the creator did not accept default values, a field assignment from the model's
            // constructor is ignored and the link stays empty.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Fields listed as excluded are about to be set explicitly by the caller, for example
            // from JSON. Skipping them here avoids writing a default that would be overwritten at
            // once.
            if (proxyState.getExcludeFields$realm().contains("route")) {
                return;
            }
            // Only during construction is an unmanaged Route turned into a managed one. The cast
            // to Realm assumes the proxy belongs to a Realm instance rather than another BaseRealm
            // subclass.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.routeIndex);
            } else {
                // Even a freshly copied value is checked. A managed but deleted or closed Route
                // cannot be linked.
                if (!RealmObject.isValid(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                // Compares Realm instances by identity, not by path. Two instances for the same
                // file on different threads therefore count as different Realms here.
                if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                // Writes through the table rather than the row and passes true as the last
                // argument, which marks this link write as a default value, unlike the normal
                // setter path below.
                row.getTable().setLink(columnInfo.routeIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // From here on the object is fully constructed, so the Realm must still be open and usable
        // on this thread.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.routeIndex);
        } else {
            // Unlike the construction path, an unmanaged Route is not copied here. Passing one
            // throws, so callers must copy it into the realm first.
            if (!RealmObject.isManaged(value) || !RealmObject.isValid(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            // Links this row to the row that the Route proxy wraps; only the row index is stored.
            proxyState.getRow$realm().setLink(columnInfo.routeIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Returns a live RealmList over the sideEffectLinks column. It is built once per proxy and
     * reused, so later changes to the stored links show up through the same list object.
     */
    @SuppressWarnings("cast")
    public RealmList<SideEffectLink> realmGet$sideEffectLinks() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (sideEffectLinksRealmList != null) {
            return sideEffectLinksRealmList;
        } else {
            // The LinkView is the native list of target row indices for this row and column.
            // Wrapping it means reads and writes on the RealmList go straight to the database.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.sideEffectLinksIndex);
            sideEffectLinksRealmList = new RealmList<SideEffectLink>(SideEffectLink.class, linkView, proxyState.getRealm$realm());
            return sideEffectLinksRealmList;
        }
    }

    /**
     * Replaces the whole list of links: existing links are cleared, then each element of value is
     * appended in order. During construction an unmanaged list is first turned into one whose
     * unmanaged items are copied into the realm; null items and already managed items are kept as
     * they are.
     */
    public void realmSet$sideEffectLinks(RealmList<SideEffectLink> value) {
        if (proxyState.isUnderConstruction()) {
            // With default values rejected, a list assigned by the model's constructor is dropped,
            // so the column keeps its empty initial list.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("sideEffectLinks")) {
                return;
            }
            // An already managed list is used as given, because its elements are rows already.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<SideEffectLink> original = value;
                // A fresh unmanaged RealmList receives the converted elements, so the caller's
                // original list is not modified.
                value = new RealmList<SideEffectLink>();
                for (SideEffectLink item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Unlike the route setter, the construction branch has no return and falls through. Both
        // phases share the clearing and linking code below.
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.sideEffectLinksIndex);
        // Links are cleared before value is checked, so passing null leaves the column as an empty
        // list, not a null list.
        links.clear();
        if (value == null) {
            return;
        }
        // Every element must be managed, valid and owned by this very Realm instance. Null
        // elements fail the managed check.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Appends the target's row index; the same target appearing twice in value yields two
            // link entries.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Same lazy, per-proxy caching as the sideEffectLinks getter, over the drugDrugInteractions
     * column. checkIfValid runs first, so a closed Realm throws even when a cached list exists.
     */
    @SuppressWarnings("cast")
    public RealmList<DrugDrugInteraction> realmGet$drugDrugInteractions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (drugDrugInteractionsRealmList != null) {
            return drugDrugInteractionsRealmList;
        } else {
            // Built only on the first call; later calls return the cached wrapper over the same
            // native link list.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.drugDrugInteractionsIndex);
            drugDrugInteractionsRealmList = new RealmList<DrugDrugInteraction>(DrugDrugInteraction.class, linkView, proxyState.getRealm$realm());
            return drugDrugInteractionsRealmList;
        }
    }

    /**
     * Full replacement of the drugDrugInteractions links. During construction, unmanaged items are
     * copied into the realm; afterwards, every element must already be managed, valid and in this
     * Realm instance, or IllegalArgumentException is thrown.
     */
    public void realmSet$drugDrugInteractions(RealmList<DrugDrugInteraction> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("drugDrugInteractions")) {
                return;
            }
            // Elements are checked one at a time: a null item and an already managed item are both
            // kept unchanged, and only unmanaged items go through copyToRealm.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DrugDrugInteraction> original = value;
                value = new RealmList<DrugDrugInteraction>();
                for (DrugDrugInteraction item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.drugDrugInteractionsIndex);
        // Clearing comes first, so a null value ends with an empty list and any non-null value
        // fully replaces the old links.
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Lazily wraps the drugDiseaseContraindications link list. The wrapper is cached in its own
     * field, separate from the other five list caches.
     */
    @SuppressWarnings("cast")
    public RealmList<DrugDiseaseContraindication> realmGet$drugDiseaseContraindications() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (drugDiseaseContraindicationsRealmList != null) {
            return drugDiseaseContraindicationsRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.drugDiseaseContraindicationsIndex);
            drugDiseaseContraindicationsRealmList = new RealmList<DrugDiseaseContraindication>(DrugDiseaseContraindication.class, linkView, proxyState.getRealm$realm());
            return drugDiseaseContraindicationsRealmList;
        }
    }

    /**
     * Replaces the drugDiseaseContraindications links following the same two-phase rules as the
     * other list setters. The default-value flag and the exclusion list are checked under this
     * field's own name.
     */
    public void realmSet$drugDiseaseContraindications(RealmList<DrugDiseaseContraindication> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("drugDiseaseContraindications")) {
                return;
            }
            // The copying loop keeps the caller's element order, and that order is the order in
            // which links are written below.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<DrugDiseaseContraindication> original = value;
                value = new RealmList<DrugDiseaseContraindication>();
                for (DrugDiseaseContraindication item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.drugDiseaseContraindicationsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Lazily wraps the precautionsPregnancies link list for this row and caches it in
     * precautionsPregnanciesRealmList.
     */
    @SuppressWarnings("cast")
    public RealmList<PrecautionsPregnancy> realmGet$precautionsPregnancies() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (precautionsPregnanciesRealmList != null) {
            return precautionsPregnanciesRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.precautionsPregnanciesIndex);
            precautionsPregnanciesRealmList = new RealmList<PrecautionsPregnancy>(PrecautionsPregnancy.class, linkView, proxyState.getRealm$realm());
            return precautionsPregnanciesRealmList;
        }
    }

    /**
     * Replaces the precautionsPregnancies links. Under construction the default-value and
     * exclusion checks can skip the assignment entirely; otherwise the column ends up holding
     * exactly the elements of value, or nothing when value is null.
     */
    public void realmSet$precautionsPregnancies(RealmList<PrecautionsPregnancy> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("precautionsPregnancies")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PrecautionsPregnancy> original = value;
                value = new RealmList<PrecautionsPregnancy>();
                for (PrecautionsPregnancy item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.precautionsPregnanciesIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // The raw cast lets one loop check the common RealmModel view of each element, whatever
        // the element type.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Lazily wraps the precautionsLactations link list for this row and caches it in
     * precautionsLactationsRealmList.
     */
    @SuppressWarnings("cast")
    public RealmList<PrecautionsLactation> realmGet$precautionsLactations() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (precautionsLactationsRealmList != null) {
            return precautionsLactationsRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.precautionsLactationsIndex);
            precautionsLactationsRealmList = new RealmList<PrecautionsLactation>(PrecautionsLactation.class, linkView, proxyState.getRealm$realm());
            return precautionsLactationsRealmList;
        }
    }

    /**
     * Replaces the precautionsLactations links. Unmanaged items are only copied while the object
     * is under construction; after that, they cause IllegalArgumentException.
     */
    public void realmSet$precautionsLactations(RealmList<PrecautionsLactation> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("precautionsLactations")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PrecautionsLactation> original = value;
                value = new RealmList<PrecautionsLactation>();
                for (PrecautionsLactation item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.precautionsLactationsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Lazily wraps the precautionsGeriatrics link list for this row and caches it in
     * precautionsGeriatricsRealmList.
     */
    @SuppressWarnings("cast")
    public RealmList<PrecautionsGeriatric> realmGet$precautionsGeriatrics() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (precautionsGeriatricsRealmList != null) {
            return precautionsGeriatricsRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.precautionsGeriatricsIndex);
            precautionsGeriatricsRealmList = new RealmList<PrecautionsGeriatric>(PrecautionsGeriatric.class, linkView, proxyState.getRealm$realm());
            return precautionsGeriatricsRealmList;
        }
    }

    /**
     * Replaces the precautionsGeriatrics links, the last of the six list fields. Empty or null
     * input leaves the column with no links.
     */
    public void realmSet$precautionsGeriatrics(RealmList<PrecautionsGeriatric> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("precautionsGeriatrics")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PrecautionsGeriatric> original = value;
                value = new RealmList<PrecautionsGeriatric>();
                for (PrecautionsGeriatric item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.precautionsGeriatricsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Adds the GenericDrugRoute class to a RealmSchema once and returns it, or returns the
     * existing entry. Each linked class is created before the property that refers to it, because
     * realmSchema.get must find the target schema when the Property is built.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        // A schema that already holds GenericDrugRoute is returned as found, without checking its
        // properties.
        if (!realmSchema.contains("GenericDrugRoute")) {
            realmObjectSchema = realmSchema.create("GenericDrugRoute");
            // Recursion into the linked class's own proxy. Any class that class links to is
            // created the same way, each guarded by a contains check.
            if (!realmSchema.contains("Route")) {
                RouteRealmProxy.createRealmObjectSchema(realmSchema);
            }
            // route is a single-object link (OBJECT); the six following properties are LIST links
            // to their target classes.
            realmObjectSchema.add(new Property("route", RealmFieldType.OBJECT, realmSchema.get("Route")));
            if (!realmSchema.contains("SideEffectLink")) {
                SideEffectLinkRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("sideEffectLinks", RealmFieldType.LIST, realmSchema.get("SideEffectLink")));
            if (!realmSchema.contains("DrugDrugInteraction")) {
                DrugDrugInteractionRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("drugDrugInteractions", RealmFieldType.LIST, realmSchema.get("DrugDrugInteraction")));
            if (!realmSchema.contains("DrugDiseaseContraindication")) {
                DrugDiseaseContraindicationRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("drugDiseaseContraindications", RealmFieldType.LIST, realmSchema.get("DrugDiseaseContraindication")));
            if (!realmSchema.contains("PrecautionsPregnancy")) {
                PrecautionsPregnancyRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("precautionsPregnancies", RealmFieldType.LIST, realmSchema.get("PrecautionsPregnancy")));
            if (!realmSchema.contains("PrecautionsLactation")) {
                PrecautionsLactationRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("precautionsLactations", RealmFieldType.LIST, realmSchema.get("PrecautionsLactation")));
            if (!realmSchema.contains("PrecautionsGeriatric")) {
                PrecautionsGeriatricRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("precautionsGeriatrics", RealmFieldType.LIST, realmSchema.get("PrecautionsGeriatric")));
        } else {
            // Only reached when the class already exists, so get returns the prior entry
            // unchanged.
            realmObjectSchema = realmSchema.get("GenericDrugRoute");
        }
        return realmObjectSchema;
    }

    /**
     * Builds the class_GenericDrugRoute table and its seven link columns in a SharedRealm if the
     * table is not present yet. An existing table is returned without changes. Target tables are
     * created first so that every addColumnLink receives a real target table.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        Table table;
        if (!sharedRealm.hasTable("class_GenericDrugRoute")) {
            table = sharedRealm.getTable("class_GenericDrugRoute");
            // The link column needs its target table to exist, so a missing class_Route table is
            // built through RouteRealmProxy.initTable before the column is added.
            if (!sharedRealm.hasTable("class_Route")) {
                RouteRealmProxy.initTable(sharedRealm);
            }
            // Column order here (route, then the six lists) matches the order in FIELD_NAMES and
            // in the ColumnInfo constructor.
            table.addColumnLink(RealmFieldType.OBJECT, "route", sharedRealm.getTable("class_Route"));
            if (!sharedRealm.hasTable("class_SideEffectLink")) {
                SideEffectLinkRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "sideEffectLinks", sharedRealm.getTable("class_SideEffectLink"));
            if (!sharedRealm.hasTable("class_DrugDrugInteraction")) {
                DrugDrugInteractionRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "drugDrugInteractions", sharedRealm.getTable("class_DrugDrugInteraction"));
            if (!sharedRealm.hasTable("class_DrugDiseaseContraindication")) {
                DrugDiseaseContraindicationRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "drugDiseaseContraindications", sharedRealm.getTable("class_DrugDiseaseContraindication"));
            if (!sharedRealm.hasTable("class_PrecautionsPregnancy")) {
                PrecautionsPregnancyRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "precautionsPregnancies", sharedRealm.getTable("class_PrecautionsPregnancy"));
            if (!sharedRealm.hasTable("class_PrecautionsLactation")) {
                PrecautionsLactationRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "precautionsLactations", sharedRealm.getTable("class_PrecautionsLactation"));
            if (!sharedRealm.hasTable("class_PrecautionsGeriatric")) {
                PrecautionsGeriatricRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "precautionsGeriatrics", sharedRealm.getTable("class_PrecautionsGeriatric"));
            table.setPrimaryKey("");
        } else {
            // An existing table is returned as found; whether its layout matches is
            // validateTable's job.
            table = sharedRealm.getTable("class_GenericDrugRoute");
        }
        return table;
    }

    /**
     * Checks that the stored class_GenericDrugRoute table matches this model and throws
     * RealmMigrationNeededException on the first mismatch. The checks cover table presence, column
     * count, absence of a primary key, and for each field its presence, its link type and its
     * target table. It returns the column indices used by the accessors.
     */
    public static GenericDrugRouteColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_GenericDrugRoute")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'GenericDrugRoute' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_GenericDrugRoute");
        final long columnCount = table.getColumnCount();
        // Exactly seven columns pass silently. For example, 6 always throws. 8 only logs a debug
        // message when allowExtraColumns is true, and throws otherwise.
        if (columnCount != 7) {
            if (columnCount < 7) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 7 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 7 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 7 but was " + columnCount);
            }
        }
        // Name-to-type map of every stored column, including any extra ones, used for the
        // per-field checks below.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are read before the field checks because the link-target checks below need
        // columnInfo's indices.
        final GenericDrugRouteColumnInfo columnInfo = new GenericDrugRouteColumnInfo(sharedRealm.getPath(), table);

        // This model has no primary key, so a stored primary key means the file was written with a
        // different definition.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        // Each field is checked in three steps: it must exist, it must have the right link kind
        // (OBJECT for route, LIST for the others), and its target table must exist.
        if (!columnTypes.containsKey("route")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'route' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("route") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Route' for field 'route'");
        }
        if (!sharedRealm.hasTable("class_Route")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_Route' for field 'route'");
        }
        Table table_1 = sharedRealm.getTable("class_Route");
        // Besides the target table's existence, the link column must point at a table with the
        // same schema as class_Route.
        if (!table.getLinkTarget(columnInfo.routeIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmObject for field 'route': '" + table.getLinkTarget(columnInfo.routeIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }

        // List fields follow the same pattern as route, requiring RealmFieldType.LIST and a link
        // target matching the element class's table.
        if (!columnTypes.containsKey("sideEffectLinks")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'sideEffectLinks'");
        }
        if (columnTypes.get("sideEffectLinks") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'SideEffectLink' for field 'sideEffectLinks'");
        }
        if (!sharedRealm.hasTable("class_SideEffectLink")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_SideEffectLink' for field 'sideEffectLinks'");
        }
        Table table_2 = sharedRealm.getTable("class_SideEffectLink");
        if (!table.getLinkTarget(columnInfo.sideEffectLinksIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'sideEffectLinks': '" + table.getLinkTarget(columnInfo.sideEffectLinksIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }

        // Checks the drugDrugInteractions column against class_DrugDrugInteraction.
        if (!columnTypes.containsKey("drugDrugInteractions")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'drugDrugInteractions'");
        }
        if (columnTypes.get("drugDrugInteractions") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'DrugDrugInteraction' for field 'drugDrugInteractions'");
        }
        if (!sharedRealm.hasTable("class_DrugDrugInteraction")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_DrugDrugInteraction' for field 'drugDrugInteractions'");
        }
        Table table_3 = sharedRealm.getTable("class_DrugDrugInteraction");
        if (!table.getLinkTarget(columnInfo.drugDrugInteractionsIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'drugDrugInteractions': '" + table.getLinkTarget(columnInfo.drugDrugInteractionsIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }

        // Checks the drugDiseaseContraindications column against
        // class_DrugDiseaseContraindication.
        if (!columnTypes.containsKey("drugDiseaseContraindications")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'drugDiseaseContraindications'");
        }
        if (columnTypes.get("drugDiseaseContraindications") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'DrugDiseaseContraindication' for field 'drugDiseaseContraindications'");
        }
        if (!sharedRealm.hasTable("class_DrugDiseaseContraindication")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_DrugDiseaseContraindication' for field 'drugDiseaseContraindications'");
        }
        Table table_4 = sharedRealm.getTable("class_DrugDiseaseContraindication");
        if (!table.getLinkTarget(columnInfo.drugDiseaseContraindicationsIndex).hasSameSchema(table_4)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'drugDiseaseContraindications': '" + table.getLinkTarget(columnInfo.drugDiseaseContraindicationsIndex).getName() + "' expected - was '" + table_4.getName() + "'");
        }

        // Checks the precautionsPregnancies column against class_PrecautionsPregnancy.
        if (!columnTypes.containsKey("precautionsPregnancies")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'precautionsPregnancies'");
        }
        if (columnTypes.get("precautionsPregnancies") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'PrecautionsPregnancy' for field 'precautionsPregnancies'");
        }
        if (!sharedRealm.hasTable("class_PrecautionsPregnancy")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_PrecautionsPregnancy' for field 'precautionsPregnancies'");
        }
        Table table_5 = sharedRealm.getTable("class_PrecautionsPregnancy");
        if (!table.getLinkTarget(columnInfo.precautionsPregnanciesIndex).hasSameSchema(table_5)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'precautionsPregnancies': '" + table.getLinkTarget(columnInfo.precautionsPregnanciesIndex).getName() + "' expected - was '" + table_5.getName() + "'");
        }

        // Checks the precautionsLactations column against class_PrecautionsLactation.
        if (!columnTypes.containsKey("precautionsLactations")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'precautionsLactations'");
        }
        if (columnTypes.get("precautionsLactations") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'PrecautionsLactation' for field 'precautionsLactations'");
        }
        if (!sharedRealm.hasTable("class_PrecautionsLactation")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_PrecautionsLactation' for field 'precautionsLactations'");
        }
        Table table_6 = sharedRealm.getTable("class_PrecautionsLactation");
        if (!table.getLinkTarget(columnInfo.precautionsLactationsIndex).hasSameSchema(table_6)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'precautionsLactations': '" + table.getLinkTarget(columnInfo.precautionsLactationsIndex).getName() + "' expected - was '" + table_6.getName() + "'");
        }

        // Checks the precautionsGeriatrics column against class_PrecautionsGeriatric.
        if (!columnTypes.containsKey("precautionsGeriatrics")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'precautionsGeriatrics'");
        }
        if (columnTypes.get("precautionsGeriatrics") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'PrecautionsGeriatric' for field 'precautionsGeriatrics'");
        }
        if (!sharedRealm.hasTable("class_PrecautionsGeriatric")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_PrecautionsGeriatric' for field 'precautionsGeriatrics'");
        }
        Table table_7 = sharedRealm.getTable("class_PrecautionsGeriatric");
        if (!table.getLinkTarget(columnInfo.precautionsGeriatricsIndex).hasSameSchema(table_7)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'precautionsGeriatrics': '" + table.getLinkTarget(columnInfo.precautionsGeriatricsIndex).getName() + "' expected - was '" + table_7.getName() + "'");
        }

        // Reached only when all seven fields passed; these indices are what the proxy accessors
        // and insert helpers use.
        return columnInfo;
    }

    /**
     * The stored table name is the class name prefixed with class_, the same form used by
     * initTable and validateTable.
     */
    public static String getTableName() {
        return "class_GenericDrugRoute";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed GenericDrugRoute from a JSONObject and fills only the keys present in
     * it. A key with JSON null clears that field; a missing key leaves the field as created.
     * Nested objects go through their own proxies' JSON methods with the same update flag, and a
     * wrong value type raises JSONException.
     */
    @SuppressWarnings("cast")
    public static GenericDrugRoute createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Every key present in the JSON is excluded from default handling, so the setters ignore
        // constructor defaults for fields about to be filled from the JSON.
        final List<String> excludeFields = new ArrayList<String>(7);
        if (json.has("route")) {
            excludeFields.add("route");
        }
        if (json.has("sideEffectLinks")) {
            excludeFields.add("sideEffectLinks");
        }
        if (json.has("drugDrugInteractions")) {
            excludeFields.add("drugDrugInteractions");
        }
        if (json.has("drugDiseaseContraindications")) {
            excludeFields.add("drugDiseaseContraindications");
        }
        if (json.has("precautionsPregnancies")) {
            excludeFields.add("precautionsPregnancies");
        }
        if (json.has("precautionsLactations")) {
            excludeFields.add("precautionsLactations");
        }
        if (json.has("precautionsGeriatrics")) {
            excludeFields.add("precautionsGeriatrics");
        }
        // The true argument accepts default values for fields not in excludeFields, so a field
        // missing from the JSON keeps the model's default.
        GenericDrugRoute obj = realm.createObjectInternal(GenericDrugRoute.class, true, excludeFields);

        if (json.has("route")) {
            // json.has is true for an explicit null, so isNull separates {"route": null}, which
            // clears the link, from a real object, which is parsed as a Route.
            if (json.isNull("route")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$route(null);
            } else {
                // The nested Route is created or updated first, and only its managed result is
                // linked here.
                Route routeObj = RouteRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("route"), update);
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$route(routeObj);
            }
        }
        if (json.has("sideEffectLinks")) {
            if (json.isNull("sideEffectLinks")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$sideEffectLinks(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$sideEffectLinks().clear();
                // The list is emptied before parsing, so the array's items replace the list
                // contents. For example, an array of two objects leaves exactly two links, in
                // array order.
                JSONArray array = json.getJSONArray("sideEffectLinks");
                // getJSONObject throws JSONException for any array element that is not an object.
                for (int i = 0; i < array.length(); i++) {
                    SideEffectLink item = SideEffectLinkRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$sideEffectLinks().add(item);
                }
            }
        }
        // Same handling as sideEffectLinks: explicit null clears the list, and an array replaces
        // it item by item through DrugDrugInteractionRealmProxy.
        if (json.has("drugDrugInteractions")) {
            if (json.isNull("drugDrugInteractions")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDrugInteractions(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDrugInteractions().clear();
                JSONArray array = json.getJSONArray("drugDrugInteractions");
                for (int i = 0; i < array.length(); i++) {
                    DrugDrugInteraction item = DrugDrugInteractionRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDrugInteractions().add(item);
                }
            }
        }
        // Same handling for drugDiseaseContraindications, with each element parsed by
        // DrugDiseaseContraindicationRealmProxy.
        if (json.has("drugDiseaseContraindications")) {
            if (json.isNull("drugDiseaseContraindications")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDiseaseContraindications(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDiseaseContraindications().clear();
                JSONArray array = json.getJSONArray("drugDiseaseContraindications");
                for (int i = 0; i < array.length(); i++) {
                    DrugDiseaseContraindication item = DrugDiseaseContraindicationRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDiseaseContraindications().add(item);
                }
            }
        }
        // Same handling for precautionsPregnancies, with each element parsed by
        // PrecautionsPregnancyRealmProxy.
        if (json.has("precautionsPregnancies")) {
            if (json.isNull("precautionsPregnancies")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsPregnancies(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsPregnancies().clear();
                JSONArray array = json.getJSONArray("precautionsPregnancies");
                for (int i = 0; i < array.length(); i++) {
                    PrecautionsPregnancy item = PrecautionsPregnancyRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsPregnancies().add(item);
                }
            }
        }
        // Same handling for precautionsLactations, with each element parsed by
        // PrecautionsLactationRealmProxy.
        if (json.has("precautionsLactations")) {
            if (json.isNull("precautionsLactations")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsLactations(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsLactations().clear();
                JSONArray array = json.getJSONArray("precautionsLactations");
                for (int i = 0; i < array.length(); i++) {
                    PrecautionsLactation item = PrecautionsLactationRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsLactations().add(item);
                }
            }
        }
        // Same handling for precautionsGeriatrics, with each element parsed by
        // PrecautionsGeriatricRealmProxy.
        if (json.has("precautionsGeriatrics")) {
            if (json.isNull("precautionsGeriatrics")) {
                ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsGeriatrics(null);
            } else {
                ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsGeriatrics().clear();
                JSONArray array = json.getJSONArray("precautionsGeriatrics");
                for (int i = 0; i < array.length(); i++) {
                    PrecautionsGeriatric item = PrecautionsGeriatricRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsGeriatrics().add(item);
                }
            }
        }
        // The returned object is managed, since it came from createObjectInternal.
        return obj;
    }

    /**
     * Streams one JSON object from a JsonReader into an unmanaged GenericDrugRoute, then copies
     * the result into the realm. android.util.JsonReader first appeared in API level 11, hence the
     * annotation.
     */
    @TargetApi(11)
    public static GenericDrugRoute createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A plain model instance, not a proxy, so the setters below just store Java references
        // until copyToRealm at the end.
        GenericDrugRoute obj = new GenericDrugRoute();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("route")) {
                // A JSON null token must still be consumed with skipValue, otherwise the reader
                // would stay on it and the next nextName call would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$route(null);
                } else {
                    // The nested parser reads the whole Route object from the stream and returns
                    // it already managed.
                    Route routeObj = RouteRealmProxy.createUsingJsonStream(realm, reader);
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$route(routeObj);
                }
            } else if (name.equals("sideEffectLinks")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$sideEffectLinks(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$sideEffectLinks(new RealmList<SideEffectLink>());
                    // The list is replaced with a fresh empty one before the array is read, so an
                    // empty array yields an empty list.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SideEffectLink item = SideEffectLinkRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$sideEffectLinks().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("drugDrugInteractions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDrugInteractions(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDrugInteractions(new RealmList<DrugDrugInteraction>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DrugDrugInteraction item = DrugDrugInteractionRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDrugInteractions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("drugDiseaseContraindications")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDiseaseContraindications(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$drugDiseaseContraindications(new RealmList<DrugDiseaseContraindication>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DrugDiseaseContraindication item = DrugDiseaseContraindicationRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$drugDiseaseContraindications().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("precautionsPregnancies")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsPregnancies(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsPregnancies(new RealmList<PrecautionsPregnancy>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PrecautionsPregnancy item = PrecautionsPregnancyRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsPregnancies().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("precautionsLactations")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsLactations(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsLactations(new RealmList<PrecautionsLactation>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PrecautionsLactation item = PrecautionsLactationRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsLactations().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("precautionsGeriatrics")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsGeriatrics(null);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) obj).realmSet$precautionsGeriatrics(new RealmList<PrecautionsGeriatric>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        PrecautionsGeriatric item = PrecautionsGeriatricRealmProxy.createUsingJsonStream(realm, reader);
                        ((GenericDrugRouteRealmProxyInterface) obj).realmGet$precautionsGeriatrics().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped along with their whole value, nested objects and arrays
                // included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Copies the assembled unmanaged object and its references into the realm and returns the
        // managed copy.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed GenericDrugRoute for object. An object already managed by a Realm with the
     * same path is returned as is, one already copied in this operation comes from the cache, and
     * anything else goes through copy.
     */
    public static GenericDrugRoute copyOrUpdate(Realm realm, GenericDrugRoute object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object from a Realm on another thread is rejected before any path comparison.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Path equality, not instance identity, decides that the object already lives in this
        // database file.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps each source object to the proxy made for it during the current operation, so
        // an object reached twice is copied only once.
        RealmModel cachedRealmObject = (RealmModel) cache.get(object);
        if (cachedRealmObject != null) {
            return (GenericDrugRoute) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row for newObject, records it in the cache, and then copies the route link and
     * the six lists. Linked objects that are not in the cache yet are copied recursively through
     * their own proxies.
     */
    public static GenericDrugRoute copy(Realm realm, GenericDrugRoute newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (GenericDrugRoute) cachedRealmObject;
        } else {
            // rejecting default values to avoid creating unexpected objects from RealmModel/RealmList fields
            GenericDrugRoute realmObject = realm.createObjectInternal(GenericDrugRoute.class, false, Collections.<String>emptyList());
            // The new object is cached before its links are copied, so a reference cycle that
            // leads back to newObject finds this proxy instead of creating another row.
            cache.put(newObject, (RealmObjectProxy) realmObject);

            // Finally add all fields that reference other RealmObjects, either directly or through a list
            Route routeObj = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$route();
            // A source route that is already in the cache is linked directly; otherwise its
            // proxy's copyOrUpdate copies it, or returns it unchanged if it is already managed in
            // this file.
            if (routeObj != null) {
                Route cacheroute = (Route) cache.get(routeObj);
                if (cacheroute != null) {
                    ((GenericDrugRouteRealmProxyInterface) realmObject).realmSet$route(cacheroute);
                } else {
                    ((GenericDrugRouteRealmProxyInterface) realmObject).realmSet$route(RouteRealmProxy.copyOrUpdate(realm, routeObj, update, cache));
                }
            } else {
                ((GenericDrugRouteRealmProxyInterface) realmObject).realmSet$route(null);
            }

            // A null source list is skipped, leaving the new row's list empty as created.
            RealmList<SideEffectLink> sideEffectLinksList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$sideEffectLinks();
            if (sideEffectLinksList != null) {
                RealmList<SideEffectLink> sideEffectLinksRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$sideEffectLinks();
                // Items are appended to the new object's empty list in source order, and each one
                // is looked up in the cache first. For example, the same SideEffectLink appearing
                // twice gives two links to one copied row.
                for (int i = 0; i < sideEffectLinksList.size(); i++) {
                    SideEffectLink sideEffectLinksItem = sideEffectLinksList.get(i);
                    SideEffectLink cachesideEffectLinks = (SideEffectLink) cache.get(sideEffectLinksItem);
                    if (cachesideEffectLinks != null) {
                        sideEffectLinksRealmList.add(cachesideEffectLinks);
                    } else {
                        sideEffectLinksRealmList.add(SideEffectLinkRealmProxy.copyOrUpdate(realm, (SideEffectLink) sideEffectLinksList.get(i), update, cache));
                    }
                }
            }

            // Same per-item copy for drugDrugInteractions, using
            // DrugDrugInteractionRealmProxy.copyOrUpdate for uncached items.
            RealmList<DrugDrugInteraction> drugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$drugDrugInteractions();
            if (drugDrugInteractionsList != null) {
                RealmList<DrugDrugInteraction> drugDrugInteractionsRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$drugDrugInteractions();
                for (int i = 0; i < drugDrugInteractionsList.size(); i++) {
                    DrugDrugInteraction drugDrugInteractionsItem = drugDrugInteractionsList.get(i);
                    DrugDrugInteraction cachedrugDrugInteractions = (DrugDrugInteraction) cache.get(drugDrugInteractionsItem);
                    if (cachedrugDrugInteractions != null) {
                        drugDrugInteractionsRealmList.add(cachedrugDrugInteractions);
                    } else {
                        drugDrugInteractionsRealmList.add(DrugDrugInteractionRealmProxy.copyOrUpdate(realm, (DrugDrugInteraction) drugDrugInteractionsList.get(i), update, cache));
                    }
                }
            }

            // Same per-item copy for drugDiseaseContraindications.
            RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$drugDiseaseContraindications();
            if (drugDiseaseContraindicationsList != null) {
                RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$drugDiseaseContraindications();
                for (int i = 0; i < drugDiseaseContraindicationsList.size(); i++) {
                    DrugDiseaseContraindication drugDiseaseContraindicationsItem = drugDiseaseContraindicationsList.get(i);
                    DrugDiseaseContraindication cachedrugDiseaseContraindications = (DrugDiseaseContraindication) cache.get(drugDiseaseContraindicationsItem);
                    if (cachedrugDiseaseContraindications != null) {
                        drugDiseaseContraindicationsRealmList.add(cachedrugDiseaseContraindications);
                    } else {
                        drugDiseaseContraindicationsRealmList.add(DrugDiseaseContraindicationRealmProxy.copyOrUpdate(realm, (DrugDiseaseContraindication) drugDiseaseContraindicationsList.get(i), update, cache));
                    }
                }
            }

            // Same per-item copy for precautionsPregnancies.
            RealmList<PrecautionsPregnancy> precautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$precautionsPregnancies();
            if (precautionsPregnanciesList != null) {
                RealmList<PrecautionsPregnancy> precautionsPregnanciesRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsPregnancies();
                for (int i = 0; i < precautionsPregnanciesList.size(); i++) {
                    PrecautionsPregnancy precautionsPregnanciesItem = precautionsPregnanciesList.get(i);
                    PrecautionsPregnancy cacheprecautionsPregnancies = (PrecautionsPregnancy) cache.get(precautionsPregnanciesItem);
                    if (cacheprecautionsPregnancies != null) {
                        precautionsPregnanciesRealmList.add(cacheprecautionsPregnancies);
                    } else {
                        precautionsPregnanciesRealmList.add(PrecautionsPregnancyRealmProxy.copyOrUpdate(realm, (PrecautionsPregnancy) precautionsPregnanciesList.get(i), update, cache));
                    }
                }
            }

            // Same per-item copy for precautionsLactations.
            RealmList<PrecautionsLactation> precautionsLactationsList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$precautionsLactations();
            if (precautionsLactationsList != null) {
                RealmList<PrecautionsLactation> precautionsLactationsRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsLactations();
                for (int i = 0; i < precautionsLactationsList.size(); i++) {
                    PrecautionsLactation precautionsLactationsItem = precautionsLactationsList.get(i);
                    PrecautionsLactation cacheprecautionsLactations = (PrecautionsLactation) cache.get(precautionsLactationsItem);
                    if (cacheprecautionsLactations != null) {
                        precautionsLactationsRealmList.add(cacheprecautionsLactations);
                    } else {
                        precautionsLactationsRealmList.add(PrecautionsLactationRealmProxy.copyOrUpdate(realm, (PrecautionsLactation) precautionsLactationsList.get(i), update, cache));
                    }
                }
            }

            // Same per-item copy for precautionsGeriatrics.
            RealmList<PrecautionsGeriatric> precautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface) newObject).realmGet$precautionsGeriatrics();
            if (precautionsGeriatricsList != null) {
                RealmList<PrecautionsGeriatric> precautionsGeriatricsRealmList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsGeriatrics();
                for (int i = 0; i < precautionsGeriatricsList.size(); i++) {
                    PrecautionsGeriatric precautionsGeriatricsItem = precautionsGeriatricsList.get(i);
                    PrecautionsGeriatric cacheprecautionsGeriatrics = (PrecautionsGeriatric) cache.get(precautionsGeriatricsItem);
                    if (cacheprecautionsGeriatrics != null) {
                        precautionsGeriatricsRealmList.add(cacheprecautionsGeriatrics);
                    } else {
                        precautionsGeriatricsRealmList.add(PrecautionsGeriatricRealmProxy.copyOrUpdate(realm, (PrecautionsGeriatric) precautionsGeriatricsList.get(i), update, cache));
                    }
                }
            }

            return realmObject;
        }
    }

    /**
     * Writes one object straight into the table through native calls, without building a proxy,
     * and returns its row index. Linked objects not yet in the cache are inserted recursively, and
     * their row indices are stored as links.
     */
    public static long insert(Realm realm, GenericDrugRoute object, Map<RealmModel, Long> cache) {
        // An object already managed in this file is not inserted again; its existing row index is
        // returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(GenericDrugRoute.class);
        long tableNativePtr = table.getNativeTablePointer();
        GenericDrugRouteColumnInfo columnInfo = (GenericDrugRouteColumnInfo) realm.schema.getColumnInfo(GenericDrugRoute.class);
        // Adds one empty row and returns its index; all later native calls write into this row.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        // Caching the row index before following links lets a cycle back to this object reuse the
        // row.
        cache.put(object, rowIndex);

        // Add fields that reference other RealmObjects, either directly or through a list
        Route routeObj = ((GenericDrugRouteRealmProxyInterface)object).realmGet$route();
        if (routeObj != null) {
            Long cacheroute = cache.get(routeObj);
            if (cacheroute == null) {
                cacheroute = RouteRealmProxy.insert(realm, routeObj, cache);
            }
            // The false argument writes the link as a normal value, not a default. A null route is
            // skipped and the new row's link stays empty.
            Table.nativeSetLink(tableNativePtr, columnInfo.routeIndex, rowIndex, cacheroute, false);
        }

        RealmList<SideEffectLink> sideEffectLinksList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$sideEffectLinks();
        if (sideEffectLinksList != null) {
            // The native link view is fetched only for a non-null list. Each item's row index is
            // appended in iteration order.
            long sideEffectLinksNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.sideEffectLinksIndex, rowIndex);
            for (SideEffectLink sideEffectLinksItem : sideEffectLinksList) {
                Long cacheItemIndexsideEffectLinks = cache.get(sideEffectLinksItem);
                if (cacheItemIndexsideEffectLinks == null) {
                    cacheItemIndexsideEffectLinks = SideEffectLinkRealmProxy.insert(realm, sideEffectLinksItem, cache);
                }
                LinkView.nativeAdd(sideEffectLinksNativeLinkViewPtr, cacheItemIndexsideEffectLinks);
            }
        }

        // Same handling for drugDrugInteractions through DrugDrugInteractionRealmProxy.insert.
        RealmList<DrugDrugInteraction> drugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDrugInteractions();
        if (drugDrugInteractionsList != null) {
            long drugDrugInteractionsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDrugInteractionsIndex, rowIndex);
            for (DrugDrugInteraction drugDrugInteractionsItem : drugDrugInteractionsList) {
                Long cacheItemIndexdrugDrugInteractions = cache.get(drugDrugInteractionsItem);
                if (cacheItemIndexdrugDrugInteractions == null) {
                    cacheItemIndexdrugDrugInteractions = DrugDrugInteractionRealmProxy.insert(realm, drugDrugInteractionsItem, cache);
                }
                LinkView.nativeAdd(drugDrugInteractionsNativeLinkViewPtr, cacheItemIndexdrugDrugInteractions);
            }
        }

        // Same handling for drugDiseaseContraindications.
        RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDiseaseContraindications();
        if (drugDiseaseContraindicationsList != null) {
            long drugDiseaseContraindicationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDiseaseContraindicationsIndex, rowIndex);
            for (DrugDiseaseContraindication drugDiseaseContraindicationsItem : drugDiseaseContraindicationsList) {
                Long cacheItemIndexdrugDiseaseContraindications = cache.get(drugDiseaseContraindicationsItem);
                if (cacheItemIndexdrugDiseaseContraindications == null) {
                    cacheItemIndexdrugDiseaseContraindications = DrugDiseaseContraindicationRealmProxy.insert(realm, drugDiseaseContraindicationsItem, cache);
                }
                LinkView.nativeAdd(drugDiseaseContraindicationsNativeLinkViewPtr, cacheItemIndexdrugDiseaseContraindications);
            }
        }

        // Same handling for precautionsPregnancies.
        RealmList<PrecautionsPregnancy> precautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsPregnancies();
        if (precautionsPregnanciesList != null) {
            long precautionsPregnanciesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsPregnanciesIndex, rowIndex);
            for (PrecautionsPregnancy precautionsPregnanciesItem : precautionsPregnanciesList) {
                Long cacheItemIndexprecautionsPregnancies = cache.get(precautionsPregnanciesItem);
                if (cacheItemIndexprecautionsPregnancies == null) {
                    cacheItemIndexprecautionsPregnancies = PrecautionsPregnancyRealmProxy.insert(realm, precautionsPregnanciesItem, cache);
                }
                LinkView.nativeAdd(precautionsPregnanciesNativeLinkViewPtr, cacheItemIndexprecautionsPregnancies);
            }
        }

        // Same handling for precautionsLactations.
        RealmList<PrecautionsLactation> precautionsLactationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsLactations();
        if (precautionsLactationsList != null) {
            long precautionsLactationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsLactationsIndex, rowIndex);
            for (PrecautionsLactation precautionsLactationsItem : precautionsLactationsList) {
                Long cacheItemIndexprecautionsLactations = cache.get(precautionsLactationsItem);
                if (cacheItemIndexprecautionsLactations == null) {
                    cacheItemIndexprecautionsLactations = PrecautionsLactationRealmProxy.insert(realm, precautionsLactationsItem, cache);
                }
                LinkView.nativeAdd(precautionsLactationsNativeLinkViewPtr, cacheItemIndexprecautionsLactations);
            }
        }

        // Same handling for precautionsGeriatrics.
        RealmList<PrecautionsGeriatric> precautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsGeriatrics();
        if (precautionsGeriatricsList != null) {
            long precautionsGeriatricsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsGeriatricsIndex, rowIndex);
            for (PrecautionsGeriatric precautionsGeriatricsItem : precautionsGeriatricsList) {
                Long cacheItemIndexprecautionsGeriatrics = cache.get(precautionsGeriatricsItem);
                if (cacheItemIndexprecautionsGeriatrics == null) {
                    cacheItemIndexprecautionsGeriatrics = PrecautionsGeriatricRealmProxy.insert(realm, precautionsGeriatricsItem, cache);
                }
                LinkView.nativeAdd(precautionsGeriatricsNativeLinkViewPtr, cacheItemIndexprecautionsGeriatrics);
            }
        }
        // The caller receives the row index, which is also the value recorded in the cache for
        // this object.
        return rowIndex;
    }

    /**
     * Bulk form of insert. Table, native pointer and column info are looked up once for the whole
     * iterator, and each object is handled like the single-object insert. Nothing is returned; the
     * row indices end up in cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(GenericDrugRoute.class);
        long tableNativePtr = table.getNativeTablePointer();
        GenericDrugRouteColumnInfo columnInfo = (GenericDrugRouteColumnInfo) realm.schema.getColumnInfo(GenericDrugRoute.class);
        GenericDrugRoute object = null;
        while (objects.hasNext()) {
            object = (GenericDrugRoute) objects.next();
            // Objects already in the cache, inserted earlier in this batch or reached as links,
            // are not inserted twice.
            if (cache.containsKey(object)) {
                continue;
            }
            // A managed object in the same file is recorded under its existing row index instead
            // of being added again.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
            cache.put(object, rowIndex);

            // Add fields that reference other RealmObjects, either directly or through a list
            Route routeObj = ((GenericDrugRouteRealmProxyInterface)object).realmGet$route();
            if (routeObj != null) {
                Long cacheroute = cache.get(routeObj);
                if (cacheroute == null) {
                    cacheroute = RouteRealmProxy.insert(realm, routeObj, cache);
                }
                // Uses the Table object's setLink rather than the native static call used by the
                // single-object insert; both write the link as a non-default value.
                table.setLink(columnInfo.routeIndex, rowIndex, cacheroute, false);
            }

            RealmList<SideEffectLink> sideEffectLinksList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$sideEffectLinks();
            if (sideEffectLinksList != null) {
                long sideEffectLinksNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.sideEffectLinksIndex, rowIndex);
                for (SideEffectLink sideEffectLinksItem : sideEffectLinksList) {
                    Long cacheItemIndexsideEffectLinks = cache.get(sideEffectLinksItem);
                    if (cacheItemIndexsideEffectLinks == null) {
                        cacheItemIndexsideEffectLinks = SideEffectLinkRealmProxy.insert(realm, sideEffectLinksItem, cache);
                    }
                    LinkView.nativeAdd(sideEffectLinksNativeLinkViewPtr, cacheItemIndexsideEffectLinks);
                }
            }

            RealmList<DrugDrugInteraction> drugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDrugInteractions();
            if (drugDrugInteractionsList != null) {
                long drugDrugInteractionsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDrugInteractionsIndex, rowIndex);
                for (DrugDrugInteraction drugDrugInteractionsItem : drugDrugInteractionsList) {
                    Long cacheItemIndexdrugDrugInteractions = cache.get(drugDrugInteractionsItem);
                    if (cacheItemIndexdrugDrugInteractions == null) {
                        cacheItemIndexdrugDrugInteractions = DrugDrugInteractionRealmProxy.insert(realm, drugDrugInteractionsItem, cache);
                    }
                    LinkView.nativeAdd(drugDrugInteractionsNativeLinkViewPtr, cacheItemIndexdrugDrugInteractions);
                }
            }

            RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDiseaseContraindications();
            if (drugDiseaseContraindicationsList != null) {
                long drugDiseaseContraindicationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDiseaseContraindicationsIndex, rowIndex);
                for (DrugDiseaseContraindication drugDiseaseContraindicationsItem : drugDiseaseContraindicationsList) {
                    Long cacheItemIndexdrugDiseaseContraindications = cache.get(drugDiseaseContraindicationsItem);
                    if (cacheItemIndexdrugDiseaseContraindications == null) {
                        cacheItemIndexdrugDiseaseContraindications = DrugDiseaseContraindicationRealmProxy.insert(realm, drugDiseaseContraindicationsItem, cache);
                    }
                    LinkView.nativeAdd(drugDiseaseContraindicationsNativeLinkViewPtr, cacheItemIndexdrugDiseaseContraindications);
                }
            }

            RealmList<PrecautionsPregnancy> precautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsPregnancies();
            if (precautionsPregnanciesList != null) {
                long precautionsPregnanciesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsPregnanciesIndex, rowIndex);
                for (PrecautionsPregnancy precautionsPregnanciesItem : precautionsPregnanciesList) {
                    Long cacheItemIndexprecautionsPregnancies = cache.get(precautionsPregnanciesItem);
                    if (cacheItemIndexprecautionsPregnancies == null) {
                        cacheItemIndexprecautionsPregnancies = PrecautionsPregnancyRealmProxy.insert(realm, precautionsPregnanciesItem, cache);
                    }
                    LinkView.nativeAdd(precautionsPregnanciesNativeLinkViewPtr, cacheItemIndexprecautionsPregnancies);
                }
            }

            RealmList<PrecautionsLactation> precautionsLactationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsLactations();
            if (precautionsLactationsList != null) {
                long precautionsLactationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsLactationsIndex, rowIndex);
                for (PrecautionsLactation precautionsLactationsItem : precautionsLactationsList) {
                    Long cacheItemIndexprecautionsLactations = cache.get(precautionsLactationsItem);
                    if (cacheItemIndexprecautionsLactations == null) {
                        cacheItemIndexprecautionsLactations = PrecautionsLactationRealmProxy.insert(realm, precautionsLactationsItem, cache);
                    }
                    LinkView.nativeAdd(precautionsLactationsNativeLinkViewPtr, cacheItemIndexprecautionsLactations);
                }
            }

            RealmList<PrecautionsGeriatric> precautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsGeriatrics();
            if (precautionsGeriatricsList != null) {
                long precautionsGeriatricsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsGeriatricsIndex, rowIndex);
                for (PrecautionsGeriatric precautionsGeriatricsItem : precautionsGeriatricsList) {
                    Long cacheItemIndexprecautionsGeriatrics = cache.get(precautionsGeriatricsItem);
                    if (cacheItemIndexprecautionsGeriatrics == null) {
                        cacheItemIndexprecautionsGeriatrics = PrecautionsGeriatricRealmProxy.insert(realm, precautionsGeriatricsItem, cache);
                    }
                    LinkView.nativeAdd(precautionsGeriatricsNativeLinkViewPtr, cacheItemIndexprecautionsGeriatrics);
                }
            }
        }
    }

    /**
     * Like insert, but every link column is written explicitly: route is nullified when absent and
     * each list is cleared before its items are added. Nested objects go through their proxies'
     * insertOrUpdate. validateTable rejects any primary key for this class, so an unmanaged object
     * always gets a new row.
     */
    public static long insertOrUpdate(Realm realm, GenericDrugRoute object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(GenericDrugRoute.class);
        long tableNativePtr = table.getNativeTablePointer();
        GenericDrugRouteColumnInfo columnInfo = (GenericDrugRouteColumnInfo) realm.schema.getColumnInfo(GenericDrugRoute.class);
        // The row is appended without any lookup for an existing match, since there is no key to
        // match on.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);

        // Add fields that reference other RealmObjects, either directly or through a list
        Route routeObj = ((GenericDrugRouteRealmProxyInterface)object).realmGet$route();
        if (routeObj != null) {
            Long cacheroute = cache.get(routeObj);
            if (cacheroute == null) {
                cacheroute = RouteRealmProxy.insertOrUpdate(realm, routeObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.routeIndex, rowIndex, cacheroute, false);
        } else {
            // Unlike insert, a null route is written explicitly as an empty link.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.routeIndex, rowIndex);
        }

        // The link view is fetched and cleared whether or not the source list is null, so a null
        // list ends up as an empty list.
        long sideEffectLinksNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.sideEffectLinksIndex, rowIndex);
        LinkView.nativeClear(sideEffectLinksNativeLinkViewPtr);
        RealmList<SideEffectLink> sideEffectLinksList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$sideEffectLinks();
        if (sideEffectLinksList != null) {
            for (SideEffectLink sideEffectLinksItem : sideEffectLinksList) {
                Long cacheItemIndexsideEffectLinks = cache.get(sideEffectLinksItem);
                if (cacheItemIndexsideEffectLinks == null) {
                    cacheItemIndexsideEffectLinks = SideEffectLinkRealmProxy.insertOrUpdate(realm, sideEffectLinksItem, cache);
                }
                LinkView.nativeAdd(sideEffectLinksNativeLinkViewPtr, cacheItemIndexsideEffectLinks);
            }
        }

        long drugDrugInteractionsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDrugInteractionsIndex, rowIndex);
        LinkView.nativeClear(drugDrugInteractionsNativeLinkViewPtr);
        RealmList<DrugDrugInteraction> drugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDrugInteractions();
        if (drugDrugInteractionsList != null) {
            for (DrugDrugInteraction drugDrugInteractionsItem : drugDrugInteractionsList) {
                Long cacheItemIndexdrugDrugInteractions = cache.get(drugDrugInteractionsItem);
                if (cacheItemIndexdrugDrugInteractions == null) {
                    cacheItemIndexdrugDrugInteractions = DrugDrugInteractionRealmProxy.insertOrUpdate(realm, drugDrugInteractionsItem, cache);
                }
                LinkView.nativeAdd(drugDrugInteractionsNativeLinkViewPtr, cacheItemIndexdrugDrugInteractions);
            }
        }

        long drugDiseaseContraindicationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDiseaseContraindicationsIndex, rowIndex);
        LinkView.nativeClear(drugDiseaseContraindicationsNativeLinkViewPtr);
        RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDiseaseContraindications();
        if (drugDiseaseContraindicationsList != null) {
            for (DrugDiseaseContraindication drugDiseaseContraindicationsItem : drugDiseaseContraindicationsList) {
                Long cacheItemIndexdrugDiseaseContraindications = cache.get(drugDiseaseContraindicationsItem);
                if (cacheItemIndexdrugDiseaseContraindications == null) {
                    cacheItemIndexdrugDiseaseContraindications = DrugDiseaseContraindicationRealmProxy.insertOrUpdate(realm, drugDiseaseContraindicationsItem, cache);
                }
                LinkView.nativeAdd(drugDiseaseContraindicationsNativeLinkViewPtr, cacheItemIndexdrugDiseaseContraindications);
            }
        }

        long precautionsPregnanciesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsPregnanciesIndex, rowIndex);
        LinkView.nativeClear(precautionsPregnanciesNativeLinkViewPtr);
        RealmList<PrecautionsPregnancy> precautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsPregnancies();
        if (precautionsPregnanciesList != null) {
            for (PrecautionsPregnancy precautionsPregnanciesItem : precautionsPregnanciesList) {
                Long cacheItemIndexprecautionsPregnancies = cache.get(precautionsPregnanciesItem);
                if (cacheItemIndexprecautionsPregnancies == null) {
                    cacheItemIndexprecautionsPregnancies = PrecautionsPregnancyRealmProxy.insertOrUpdate(realm, precautionsPregnanciesItem, cache);
                }
                LinkView.nativeAdd(precautionsPregnanciesNativeLinkViewPtr, cacheItemIndexprecautionsPregnancies);
            }
        }

        long precautionsLactationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsLactationsIndex, rowIndex);
        LinkView.nativeClear(precautionsLactationsNativeLinkViewPtr);
        RealmList<PrecautionsLactation> precautionsLactationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsLactations();
        if (precautionsLactationsList != null) {
            for (PrecautionsLactation precautionsLactationsItem : precautionsLactationsList) {
                Long cacheItemIndexprecautionsLactations = cache.get(precautionsLactationsItem);
                if (cacheItemIndexprecautionsLactations == null) {
                    cacheItemIndexprecautionsLactations = PrecautionsLactationRealmProxy.insertOrUpdate(realm, precautionsLactationsItem, cache);
                }
                LinkView.nativeAdd(precautionsLactationsNativeLinkViewPtr, cacheItemIndexprecautionsLactations);
            }
        }

        long precautionsGeriatricsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsGeriatricsIndex, rowIndex);
        LinkView.nativeClear(precautionsGeriatricsNativeLinkViewPtr);
        RealmList<PrecautionsGeriatric> precautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsGeriatrics();
        if (precautionsGeriatricsList != null) {
            for (PrecautionsGeriatric precautionsGeriatricsItem : precautionsGeriatricsList) {
                Long cacheItemIndexprecautionsGeriatrics = cache.get(precautionsGeriatricsItem);
                if (cacheItemIndexprecautionsGeriatrics == null) {
                    cacheItemIndexprecautionsGeriatrics = PrecautionsGeriatricRealmProxy.insertOrUpdate(realm, precautionsGeriatricsItem, cache);
                }
                LinkView.nativeAdd(precautionsGeriatricsNativeLinkViewPtr, cacheItemIndexprecautionsGeriatrics);
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. It skips objects already cached, records managed objects of
     * this file under their existing row, and writes every other object as a new row with links
     * explicitly nullified or cleared before being filled.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(GenericDrugRoute.class);
        long tableNativePtr = table.getNativeTablePointer();
        GenericDrugRouteColumnInfo columnInfo = (GenericDrugRouteColumnInfo) realm.schema.getColumnInfo(GenericDrugRoute.class);
        GenericDrugRoute object = null;
        while (objects.hasNext()) {
            object = (GenericDrugRoute) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
            cache.put(object, rowIndex);

            // Add fields that reference other RealmObjects, either directly or through a list
            Route routeObj = ((GenericDrugRouteRealmProxyInterface)object).realmGet$route();
            if (routeObj != null) {
                Long cacheroute = cache.get(routeObj);
                if (cacheroute == null) {
                    cacheroute = RouteRealmProxy.insertOrUpdate(realm, routeObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.routeIndex, rowIndex, cacheroute, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.routeIndex, rowIndex);
            }

            // Each list column is cleared before filling, matching the single-object
            // insertOrUpdate.
            long sideEffectLinksNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.sideEffectLinksIndex, rowIndex);
            LinkView.nativeClear(sideEffectLinksNativeLinkViewPtr);
            RealmList<SideEffectLink> sideEffectLinksList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$sideEffectLinks();
            if (sideEffectLinksList != null) {
                for (SideEffectLink sideEffectLinksItem : sideEffectLinksList) {
                    Long cacheItemIndexsideEffectLinks = cache.get(sideEffectLinksItem);
                    if (cacheItemIndexsideEffectLinks == null) {
                        cacheItemIndexsideEffectLinks = SideEffectLinkRealmProxy.insertOrUpdate(realm, sideEffectLinksItem, cache);
                    }
                    LinkView.nativeAdd(sideEffectLinksNativeLinkViewPtr, cacheItemIndexsideEffectLinks);
                }
            }

            long drugDrugInteractionsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDrugInteractionsIndex, rowIndex);
            LinkView.nativeClear(drugDrugInteractionsNativeLinkViewPtr);
            RealmList<DrugDrugInteraction> drugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDrugInteractions();
            if (drugDrugInteractionsList != null) {
                for (DrugDrugInteraction drugDrugInteractionsItem : drugDrugInteractionsList) {
                    Long cacheItemIndexdrugDrugInteractions = cache.get(drugDrugInteractionsItem);
                    if (cacheItemIndexdrugDrugInteractions == null) {
                        cacheItemIndexdrugDrugInteractions = DrugDrugInteractionRealmProxy.insertOrUpdate(realm, drugDrugInteractionsItem, cache);
                    }
                    LinkView.nativeAdd(drugDrugInteractionsNativeLinkViewPtr, cacheItemIndexdrugDrugInteractions);
                }
            }

            long drugDiseaseContraindicationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.drugDiseaseContraindicationsIndex, rowIndex);
            LinkView.nativeClear(drugDiseaseContraindicationsNativeLinkViewPtr);
            RealmList<DrugDiseaseContraindication> drugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$drugDiseaseContraindications();
            if (drugDiseaseContraindicationsList != null) {
                for (DrugDiseaseContraindication drugDiseaseContraindicationsItem : drugDiseaseContraindicationsList) {
                    Long cacheItemIndexdrugDiseaseContraindications = cache.get(drugDiseaseContraindicationsItem);
                    if (cacheItemIndexdrugDiseaseContraindications == null) {
                        cacheItemIndexdrugDiseaseContraindications = DrugDiseaseContraindicationRealmProxy.insertOrUpdate(realm, drugDiseaseContraindicationsItem, cache);
                    }
                    LinkView.nativeAdd(drugDiseaseContraindicationsNativeLinkViewPtr, cacheItemIndexdrugDiseaseContraindications);
                }
            }

            long precautionsPregnanciesNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsPregnanciesIndex, rowIndex);
            LinkView.nativeClear(precautionsPregnanciesNativeLinkViewPtr);
            RealmList<PrecautionsPregnancy> precautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsPregnancies();
            if (precautionsPregnanciesList != null) {
                for (PrecautionsPregnancy precautionsPregnanciesItem : precautionsPregnanciesList) {
                    Long cacheItemIndexprecautionsPregnancies = cache.get(precautionsPregnanciesItem);
                    if (cacheItemIndexprecautionsPregnancies == null) {
                        cacheItemIndexprecautionsPregnancies = PrecautionsPregnancyRealmProxy.insertOrUpdate(realm, precautionsPregnanciesItem, cache);
                    }
                    LinkView.nativeAdd(precautionsPregnanciesNativeLinkViewPtr, cacheItemIndexprecautionsPregnancies);
                }
            }

            long precautionsLactationsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsLactationsIndex, rowIndex);
            LinkView.nativeClear(precautionsLactationsNativeLinkViewPtr);
            RealmList<PrecautionsLactation> precautionsLactationsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsLactations();
            if (precautionsLactationsList != null) {
                for (PrecautionsLactation precautionsLactationsItem : precautionsLactationsList) {
                    Long cacheItemIndexprecautionsLactations = cache.get(precautionsLactationsItem);
                    if (cacheItemIndexprecautionsLactations == null) {
                        cacheItemIndexprecautionsLactations = PrecautionsLactationRealmProxy.insertOrUpdate(realm, precautionsLactationsItem, cache);
                    }
                    LinkView.nativeAdd(precautionsLactationsNativeLinkViewPtr, cacheItemIndexprecautionsLactations);
                }
            }

            long precautionsGeriatricsNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.precautionsGeriatricsIndex, rowIndex);
            LinkView.nativeClear(precautionsGeriatricsNativeLinkViewPtr);
            RealmList<PrecautionsGeriatric> precautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface)object).realmGet$precautionsGeriatrics();
            if (precautionsGeriatricsList != null) {
                for (PrecautionsGeriatric precautionsGeriatricsItem : precautionsGeriatricsList) {
                    Long cacheItemIndexprecautionsGeriatrics = cache.get(precautionsGeriatricsItem);
                    if (cacheItemIndexprecautionsGeriatrics == null) {
                        cacheItemIndexprecautionsGeriatrics = PrecautionsGeriatricRealmProxy.insertOrUpdate(realm, precautionsGeriatricsItem, cache);
                    }
                    LinkView.nativeAdd(precautionsGeriatricsNativeLinkViewPtr, cacheItemIndexprecautionsGeriatrics);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following links up to maxDepth levels. Links
     * beyond that depth come back as null, and list fields at the last level are set to null. The
     * cache keeps one unmanaged instance per source object together with the lowest depth at which
     * it has been filled.
     */
    public static GenericDrugRoute createDetachedCopy(GenericDrugRoute realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Stops recursion: a link reached past maxDepth becomes null in the copy, and a null
        // source yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache maps each managed source object to its unmanaged copy and the depth at which
        // that copy was made.
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        GenericDrugRoute unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (GenericDrugRoute) cachedObject.object;
            }
            // A copy first made deeper has had fewer levels filled. For example, an object first
            // reached at depth 2 with maxDepth 2 got null lists; reaching it again at depth 1
            // refills the same instance, so the copies that refer to it see the fuller data.
            unmanagedObject = (GenericDrugRoute) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // The new copy is cached before its links are followed, so a cycle back to this object
            // returns the same instance.
            unmanagedObject = new GenericDrugRoute();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        // Deep copy of route
        ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$route(RouteRealmProxy.createDetachedCopy(((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$route(), currentDepth + 1, maxDepth, cache));

        // Deep copy of sideEffectLinks
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$sideEffectLinks(null);
        } else {
            // Reached only when currentDepth is below maxDepth. With maxDepth 1 and currentDepth
            // 0, list items are copied at depth 1, and their own lists become null.
            RealmList<SideEffectLink> managedsideEffectLinksList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$sideEffectLinks();
            RealmList<SideEffectLink> unmanagedsideEffectLinksList = new RealmList<SideEffectLink>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$sideEffectLinks(unmanagedsideEffectLinksList);
            // Every item of one list is copied at the same next depth; the fresh unmanaged list is
            // attached to the copy before it is filled.
            int nextDepth = currentDepth + 1;
            int size = managedsideEffectLinksList.size();
            for (int i = 0; i < size; i++) {
                SideEffectLink item = SideEffectLinkRealmProxy.createDetachedCopy(managedsideEffectLinksList.get(i), nextDepth, maxDepth, cache);
                unmanagedsideEffectLinksList.add(item);
            }
        }

        // Deep copy of drugDrugInteractions
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$drugDrugInteractions(null);
        } else {
            // Same depth-limited copy for drugDrugInteractions.
            RealmList<DrugDrugInteraction> manageddrugDrugInteractionsList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$drugDrugInteractions();
            RealmList<DrugDrugInteraction> unmanageddrugDrugInteractionsList = new RealmList<DrugDrugInteraction>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$drugDrugInteractions(unmanageddrugDrugInteractionsList);
            int nextDepth = currentDepth + 1;
            int size = manageddrugDrugInteractionsList.size();
            for (int i = 0; i < size; i++) {
                DrugDrugInteraction item = DrugDrugInteractionRealmProxy.createDetachedCopy(manageddrugDrugInteractionsList.get(i), nextDepth, maxDepth, cache);
                unmanageddrugDrugInteractionsList.add(item);
            }
        }

        // Deep copy of drugDiseaseContraindications
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$drugDiseaseContraindications(null);
        } else {
            // Same depth-limited copy for drugDiseaseContraindications.
            RealmList<DrugDiseaseContraindication> manageddrugDiseaseContraindicationsList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$drugDiseaseContraindications();
            RealmList<DrugDiseaseContraindication> unmanageddrugDiseaseContraindicationsList = new RealmList<DrugDiseaseContraindication>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$drugDiseaseContraindications(unmanageddrugDiseaseContraindicationsList);
            int nextDepth = currentDepth + 1;
            int size = manageddrugDiseaseContraindicationsList.size();
            for (int i = 0; i < size; i++) {
                DrugDiseaseContraindication item = DrugDiseaseContraindicationRealmProxy.createDetachedCopy(manageddrugDiseaseContraindicationsList.get(i), nextDepth, maxDepth, cache);
                unmanageddrugDiseaseContraindicationsList.add(item);
            }
        }

        // Deep copy of precautionsPregnancies
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsPregnancies(null);
        } else {
            // Same depth-limited copy for precautionsPregnancies.
            RealmList<PrecautionsPregnancy> managedprecautionsPregnanciesList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsPregnancies();
            RealmList<PrecautionsPregnancy> unmanagedprecautionsPregnanciesList = new RealmList<PrecautionsPregnancy>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsPregnancies(unmanagedprecautionsPregnanciesList);
            int nextDepth = currentDepth + 1;
            int size = managedprecautionsPregnanciesList.size();
            for (int i = 0; i < size; i++) {
                PrecautionsPregnancy item = PrecautionsPregnancyRealmProxy.createDetachedCopy(managedprecautionsPregnanciesList.get(i), nextDepth, maxDepth, cache);
                unmanagedprecautionsPregnanciesList.add(item);
            }
        }

        // Deep copy of precautionsLactations
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsLactations(null);
        } else {
            // Same depth-limited copy for precautionsLactations.
            RealmList<PrecautionsLactation> managedprecautionsLactationsList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsLactations();
            RealmList<PrecautionsLactation> unmanagedprecautionsLactationsList = new RealmList<PrecautionsLactation>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsLactations(unmanagedprecautionsLactationsList);
            int nextDepth = currentDepth + 1;
            int size = managedprecautionsLactationsList.size();
            for (int i = 0; i < size; i++) {
                PrecautionsLactation item = PrecautionsLactationRealmProxy.createDetachedCopy(managedprecautionsLactationsList.get(i), nextDepth, maxDepth, cache);
                unmanagedprecautionsLactationsList.add(item);
            }
        }

        // Deep copy of precautionsGeriatrics
        if (currentDepth == maxDepth) {
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsGeriatrics(null);
        } else {
            // Same depth-limited copy for precautionsGeriatrics.
            RealmList<PrecautionsGeriatric> managedprecautionsGeriatricsList = ((GenericDrugRouteRealmProxyInterface) realmObject).realmGet$precautionsGeriatrics();
            RealmList<PrecautionsGeriatric> unmanagedprecautionsGeriatricsList = new RealmList<PrecautionsGeriatric>();
            ((GenericDrugRouteRealmProxyInterface) unmanagedObject).realmSet$precautionsGeriatrics(unmanagedprecautionsGeriatricsList);
            int nextDepth = currentDepth + 1;
            int size = managedprecautionsGeriatricsList.size();
            for (int i = 0; i < size; i++) {
                PrecautionsGeriatric item = PrecautionsGeriatricRealmProxy.createDetachedCopy(managedprecautionsGeriatricsList.get(i), nextDepth, maxDepth, cache);
                unmanagedprecautionsGeriatricsList.add(item);
            }
        }

        // Returns either a newly built copy or a cached one refilled at a shallower depth.
        return unmanagedObject;
    }

    /**
     * Describes the object by field shape rather than content. A deleted or closed object yields
     * "Invalid object" instead of reaching the accessors, which would throw.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GenericDrugRoute = [");
        stringBuilder.append("{route:");
        // Only whether route is set is shown, as Route or null, not the linked object's own
        // fields.
        stringBuilder.append(realmGet$route() != null ? "Route" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sideEffectLinks:");
        // Each list is shown as its element type plus its current size; for example, three
        // side-effect links print as RealmList<SideEffectLink>[3].
        stringBuilder.append("RealmList<SideEffectLink>[").append(realmGet$sideEffectLinks().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{drugDrugInteractions:");
        stringBuilder.append("RealmList<DrugDrugInteraction>[").append(realmGet$drugDrugInteractions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{drugDiseaseContraindications:");
        stringBuilder.append("RealmList<DrugDiseaseContraindication>[").append(realmGet$drugDiseaseContraindications().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{precautionsPregnancies:");
        stringBuilder.append("RealmList<PrecautionsPregnancy>[").append(realmGet$precautionsPregnancies().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{precautionsLactations:");
        stringBuilder.append("RealmList<PrecautionsLactation>[").append(realmGet$precautionsLactations().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{precautionsGeriatrics:");
        stringBuilder.append("RealmList<PrecautionsGeriatric>[").append(realmGet$precautionsGeriatrics().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns the proxy state that other proxies read in their setters and copy helpers to find
     * this object's realm and row.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash built from the Realm path, the table name and the row index, matching the three values
     * equals compares. It therefore changes if the object's row index changes.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17/31 combining scheme. For example, the first step gives 31 * 17 = 527 plus
        // the path's hash code.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR-ing its high half into its low half;
        // small indices such as 5 stay 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class, in Realms with equal paths, in tables
     * with equal names, and at the same row index. Different proxy instances for the same row
     * therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means a plain unmanaged GenericDrugRoute never equals a proxy, even
        // with identical field values.
        if (o == null || getClass() != o.getClass()) return false;
        GenericDrugRouteRealmProxy aGenericDrugRoute = (GenericDrugRouteRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aGenericDrugRoute.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison: two null paths count as equal, one null and one non-null do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aGenericDrugRoute.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last, after the path and table name have matched.
        if (proxyState.getRow$realm().getIndex() != aGenericDrugRoute.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}

/*
 * Search index row built locally by createDatabase from generic drug names, not downloaded;
 * searchDrug queries it.
 */
package com.qualadex.android.fdb.model;

import io.realm.DrugSearchRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

public class DrugSearch extends RealmObject implements DrugSearchRealmProxyInterface {

    public long generic_drug_id;

    /**
     * One row per distinct name, kept unique by a lookup in createDatabase rather than by a
     * primary key.
     */
    public String name;

    public boolean is_generic;

    /**
     * All names of the drug or drugs that share this name; searchDrug matches against their value
     * fields, ignoring case.
     */
    public RealmList<RealmString> realm_strings;

    public DrugSearch() {}

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public String realmGet$name() { return name; }
    @Override public void realmSet$name(String value) { this.name = value; }
    @Override public long realmGet$generic_drug_id() { return generic_drug_id; }
    @Override public void realmSet$generic_drug_id(long value) { this.generic_drug_id = value; }
    @Override public boolean realmGet$is_generic() { return is_generic; }
    @Override public void realmSet$is_generic(boolean value) { this.is_generic = value; }
    @Override public RealmList<RealmString> realmGet$realm_strings() { return realm_strings; }
    @Override public void realmSet$realm_strings(RealmList<RealmString> value) { this.realm_strings = value; }

}

package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Built locally by createDatabase from GenericDrug names; never downloaded.
 */
public class DrugSearch extends RealmObject {

    public long generic_drug_id;

    public String name;

    public boolean is_generic;

    public RealmList<RealmString> realm_strings;

    public DrugSearch() {}

}

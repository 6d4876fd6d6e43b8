/*
 * Declares get and set accessor pairs for a drug search entry: a name, a generic_drug_id number,
 * an is_generic flag and a RealmList of RealmString values.
 */
package io.realm;

import com.qualadex.android.fdb.model.RealmString;

public interface DrugSearchRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$generic_drug_id();
    public void realmSet$generic_drug_id(long value);
    public boolean realmGet$is_generic();
    public void realmSet$is_generic(boolean value);
    public RealmList<RealmString> realmGet$realm_strings();
    public void realmSet$realm_strings(RealmList<RealmString> value);
}

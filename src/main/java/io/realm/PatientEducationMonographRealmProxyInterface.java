/*
 * Declares get and set accessor pairs for a patient education monograph's numeric id and its
 * RealmList of PatientEducationMonographSection entries.
 */
package io.realm;

import com.qualadex.android.fdb.model.PatientEducationMonographSection;

public interface PatientEducationMonographRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public RealmList<PatientEducationMonographSection> realmGet$sections();
    public void realmSet$sections(RealmList<PatientEducationMonographSection> value);
}

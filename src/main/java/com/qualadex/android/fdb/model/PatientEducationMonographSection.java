/*
 * Stores one section of a patient education monograph, keeping only its section code and text.
 */
package com.qualadex.android.fdb.model;

import io.realm.PatientEducationMonographSectionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class PatientEducationMonographSection extends RealmObject implements PatientEducationMonographSectionRealmProxyInterface {
    /**
     * title and sequence are ignored, so neither is stored; once saved, the section order comes
     * only from its place in the parent's list.
     */
    @Ignore
    public String title;
    @Ignore
    public int sequence;
    public String sectionCode;
    public String text;

    public PatientEducationMonographSection() {
    }

    // RealmProxyInterface accessors, which Realm's bytecode transformer adds to real models.
    @Override public String realmGet$sectionCode() { return sectionCode; }
    @Override public void realmSet$sectionCode(String value) { this.sectionCode = value; }
    @Override public String realmGet$text() { return text; }
    @Override public void realmSet$text(String value) { this.text = value; }
}

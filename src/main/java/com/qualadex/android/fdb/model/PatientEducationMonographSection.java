package com.qualadex.android.fdb.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * Only sectionCode and text are stored. With sequence ignored, the list order is the only ordering
 * kept.
 */
public class PatientEducationMonographSection extends RealmObject {
    @Ignore
    public String title;
    @Ignore
    public int sequence;
    public String sectionCode;
    public String text;

    public PatientEducationMonographSection() {
    }
}

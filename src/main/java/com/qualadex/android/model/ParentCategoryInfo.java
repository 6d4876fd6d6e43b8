/*
 * Gives CategoryInfo a separate parent type with no added fields; the empty, copy and Parcel
 * constructors each defer to CategoryInfo.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParentCategoryInfo extends CategoryInfo {

    public ParentCategoryInfo() {
        super();
    }

    public ParentCategoryInfo(CategoryInfo categoryInfo) {
        super(categoryInfo);
    }

    protected ParentCategoryInfo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ParentCategoryInfo> CREATOR = new Creator<ParentCategoryInfo>() {
        @Override
        public ParentCategoryInfo createFromParcel(Parcel source) {
            // Reads a temporary instance from the parcel and then copies it through the
            // CategoryInfo copy constructor, so two objects are built per read.
            return new ParentCategoryInfo(new ParentCategoryInfo(source));
        }

        @Override
        public ParentCategoryInfo[] newArray(int size) {
            return new ParentCategoryInfo[size];
        }
    };
}

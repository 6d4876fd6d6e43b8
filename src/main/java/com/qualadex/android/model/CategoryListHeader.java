package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A title-only row in a category list. Inherited counts stay at zero, and categoryAsset is a fresh
 * empty CategoryAsset.
 */
public class CategoryListHeader extends CategoryInfo {

    public String title;

    /**
     * Reads what CategoryInfo writes. The title is not in the parcel, because lists of category
     * rows are read back through CategoryInfo's creator, which expects that layout alone.
     */
    public CategoryListHeader(Parcel in) {
        super(in);
    }

    public CategoryListHeader(String title) {
        this.title = title;
    }

    /**
     * Declared here so that unparceling builds this class rather than a plain CategoryInfo.
     */
    public static final Parcelable.Creator<CategoryListHeader> CREATOR = new Parcelable.Creator<CategoryListHeader>() {
        @Override
        public CategoryListHeader createFromParcel(Parcel in) {
            return new CategoryListHeader(in);
        }

        @Override
        public CategoryListHeader[] newArray(int size) {
            return new CategoryListHeader[size];
        }
    };
}

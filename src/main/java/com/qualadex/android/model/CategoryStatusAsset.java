/*
 * Represents one named category status row, converts it between cursor, Parcel and ContentValues
 * forms, and builds the provider operations that insert or delete it. Both operations target the
 * content URI from getDatabaseUri after it passes through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. CategoryStatus reads these rows and keys
 * its cached ids on getName.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseAsset {

    public static final Parcelable.Creator<CategoryStatusAsset> CREATOR = new Parcelable.Creator<CategoryStatusAsset>() {

        @Override
        public CategoryStatusAsset createFromParcel(Parcel source) {
            return new CategoryStatusAsset(source);
        }

        @Override
        public CategoryStatusAsset[] newArray(int size) {
            return new CategoryStatusAsset[size];
        }
    };

    @Expose
    private String name;

    public CategoryStatusAsset() {

    }

    /**
     * Leaves name null when the cursor has no name column, since getColumnIndex then returns -1.
     */
    public CategoryStatusAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads only the base fields, matching writeToParcel, which writes nothing beyond them.
     */
    public CategoryStatusAsset(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("name", name);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The id is bound as a string argument to id=?, so only rows whose id column equals this
        // asset's id are deleted; if no row matches, the table is unchanged.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

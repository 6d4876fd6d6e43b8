/*
 * Represents one category type row, with an internal name and singular and plural display names,
 * and converts it between cursor, Parcel and ContentValues forms. It also builds the single insert
 * or delete operation for the row. Each operation is aimed at the content URI from getDatabaseUri
 * after it passes through DatabaseContractHelper.setUriAsCalledFromSyncAdapter. The Parcel
 * constructor and writeToParcel must agree on field order.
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

@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * Columns are qualified with the table name so they stay unambiguous when the query joins
     * tables that share column names; the first entry is built from the id column by
     * DatabaseContractHelper.formatQueryDistinctParameter.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.name",
            "category_types.display_name_singular",
            "category_types.display_name_plural",
    };

    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {

        @Override
        public CategoryTypeAsset createFromParcel(Parcel source) {
            return new CategoryTypeAsset(source);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String display_name_singular;

    @Expose
    private String display_name_plural;

    public CategoryTypeAsset() {

    }

    /**
     * Each string field is set only when its column exists; a missing column leaves the field
     * null, and getContentValues then puts null for it.
     */
    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("display_name_singular");
        if (columnIndex != -1) {
            display_name_singular = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("display_name_plural");
        if (columnIndex != -1) {
            display_name_plural = cursor.getString(columnIndex);
        }
    }

    /**
     * Order must match writeToParcel: base fields, then the name, then the singular display name,
     * then the plural one.
     */
    public CategoryTypeAsset(Parcel in) {
        super(in);

        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so an unset name or display name comes back as null through the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    @Override
    public ContentValues getContentValues() {
        // All three strings are put even when null, so an update with these values clears any of
        // them that is unset here.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("name", name);
        contentValues.put("display_name_singular", display_name_singular);
        contentValues.put("display_name_plural", display_name_plural);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The single insert carries every column from getContentValues: the base fields plus the
        // three strings.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes by the id column, with the id converted to its decimal string as the selection
        // argument; for example, id 7 yields selection id=? with argument "7".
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

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public void setDisplayNameSingular(String display_name_singular) {
        this.display_name_singular = display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    public void setDisplayNamePlural(String display_name_plural) {
        this.display_name_plural = display_name_plural;
    }
}

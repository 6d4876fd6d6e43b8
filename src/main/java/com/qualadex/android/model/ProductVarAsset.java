/*
 * Models a product variable: a value string tagged with a variable type id. It is filled from JSON
 * through the exposed fields, read from a Cursor, written to the product vars table as
 * ContentValues, and removed by id, with both operations aimed at the table URI after
 * setUriAsCalledFromSyncAdapter rewrites it. Both fields travel through a parcel after BaseAsset's
 * data.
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

@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    @Expose
    private int product_var_type_id;

    @Expose
    private String value;

    public ProductVarAsset() {
        super();
    }

    /**
     * Columns missing from the cursor's projection, reported as -1, are skipped, so the type id
     * stays 0 and the value stays null.
     */
    public ProductVarAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("product_var_type_id");
        if (index != -1) {
            product_var_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getString(index);
        }
    }

    /*
     * Section: Parcelable
     */

    public ProductVarAsset(Parcel in) {
        // BaseAsset's data is read first, then the fields in the order writeToParcel writes them.
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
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

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Deletes the row matching the inherited id; the value string plays no part in the
        // selection.
        operations.add(ContentProviderOperation.newDelete(uri)
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());

        return operations;
    }

    /*
     * Section: Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    /*
     * Section: Database
     */

    @Override
    public ContentValues getContentValues() {
        // Uses the same column names as the Cursor constructor, so a written row reads back with
        // both fields.
        ContentValues values = super.getContentValues();

        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);

        return values;
    }

    /*
     * Section: Getter and Setters
     */

    public int getProductVarTypeId() {
        return product_var_type_id;
    }

    public void setProductVarTypeId(int product_var_type_id) {
        this.product_var_type_id = product_var_type_id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; null, "1" or "yes" all
     * give false, so a missing value reads as false.
     */
    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /*
     * Section: Object
     */

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

}

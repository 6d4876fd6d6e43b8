/*
 * Holds a product variant type record that adds a string key to the fields BaseAsset handles. It
 * moves that key between a database Cursor, a Parcel, ContentValues and content provider batch
 * operations. Each conversion lets BaseAsset handle its own fields first and then appends key, so
 * the parcel read and write orders must stay in step. Insert and delete operations target the
 * product var types content URI, marked as called from the sync adapter.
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

@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    @Expose
    private String key;

    public ProductVarTypeAsset() {
    }

    /**
     * Builds from a query row; key stays null when the cursor has no key column, so projections
     * without it still load.
     */
    public ProductVarTypeAsset(Cursor cursor) {
        super(cursor);

        final int keyIndex = cursor.getColumnIndex("key");
        if (keyIndex != -1) {
            key = cursor.getString(keyIndex);
        }
    }

    public ProductVarTypeAsset(Parcel in) {
        // Base fields must be read before key because writeToParcel writes them first; swapping
        // the order would assign values to the wrong fields.
        super(in);
        key = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The URI is marked as a sync adapter call once here and used for the single insert in the
        // batch.
        final Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes rows whose id column equals the inherited id; the returned batch holds exactly
        // one operation.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues cv = super.getContentValues();

        // Stored under the same column name the cursor constructor reads, so a saved row loads
        // back with its key.
        cv.put("key", key);

        return cv;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        @Override
        public ProductVarTypeAsset createFromParcel(Parcel in) {
            return new ProductVarTypeAsset(in);
        }

        @Override
        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

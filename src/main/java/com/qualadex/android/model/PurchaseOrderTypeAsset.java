/*
 * A purchase order type record that adds a single name to the base asset and moves it between
 * server JSON, a Cursor row, ContentValues for a one-row insert or an id-based delete, and a
 * Parcel. The Parcel path carries only base-class data, so name is lost on a round trip.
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

@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset
{
    /**
     * Type labels kept as plain strings; getName returns whatever the server or cursor supplied,
     * and nothing here checks it against these.
     */
    public static final String UNDEFINED = "undefined";
    public static final String TEST_SIMULATION = "Test Simulation";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String TIERED_PRICING = "Tiered Pricing";

    @Expose
    private String name;

    /**
     * Construction
     */

    public PurchaseOrderTypeAsset()
    {
        super();
    }

    public PurchaseOrderTypeAsset(Cursor cursor)
    {
        super(cursor);

        int index;

        // name is assigned only when the cursor has a "name" column, otherwise it stays null.
        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    public PurchaseOrderTypeAsset(Parcel in)
    {
        // Reads only what the base class wrote; name is not parcelled and stays null.
        super(in);
    }

    /**
     * Public Functions
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Getter / Setter
     */

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Database
     */

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        ContentProviderOperation operation;
        Uri uri;
        ArrayList<ContentProviderOperation> applyBatch = new ArrayList<>();

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // A single insert for this row; unlike purchase orders there are no join or media rows.
        operation = ContentProviderOperation.newInsert(uri).withValues(getContentValues()).build();
        applyBatch.add(operation);

        return applyBatch;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        ContentProviderOperation operation;
        Uri uri;
        ArrayList<ContentProviderOperation> applyBatch = new ArrayList<>();

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Deletes only the type row whose id matches this asset's id.
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        applyBatch.add(operation);

        return applyBatch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only base-class data, mirroring the Parcel constructor so reads and writes stay
        // aligned.
        super.writeToParcel(dest, flags);
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = super.getContentValues();
        // name is the only column added to the base values.
        values.put("name", name);
        return values;
    }

    /**
     * Creator
     */

    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>()
    {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel in)
        {
            return new PurchaseOrderTypeAsset(in);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size)
        {
            return new PurchaseOrderTypeAsset[size];
        }
    };
}

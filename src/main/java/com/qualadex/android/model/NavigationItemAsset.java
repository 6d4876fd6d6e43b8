/*
 * Models one navigation item: a named entry that points at a destination key, an icon and a group
 * by id, a resource id and a sort position. It is filled from JSON through the exposed fields,
 * read from and written to the navigation items table, and parcelled in a reduced form. Deleting
 * an item also deletes its links in the purchase orders to navigation items table, and both
 * removals travel in one operation list. An extra int and an extra string live only in memory and
 * in parcels; they are never read from or written to the database.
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

@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private int navigation_icon_id;

    @Expose
    private int resource_id;

    /**
     * Holds a destination key as a plain string, which can be passed to the family checks in
     * NavigationDestination.
     */
    @Expose
    private String navigation_destination;

    @Expose
    private int navigation_group_id;

    @Expose
    private int order;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Not exposed and not stored in the database; it is set through its setter and carried only by
     * writeToParcel and the Parcel constructor.
     */
    private int extraInt;

    private String extraString;

    public NavigationItemAsset() {
        super();
    }

    /**
     * Absent columns, for which getColumnIndex returns -1, are skipped and leave the field at its
     * default, so any subset of columns can be projected.
     */
    public NavigationItemAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_icon_id");
        if (index != -1) {
            navigation_icon_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("resource_id");
        if (index != -1) {
            resource_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) {
            navigation_destination = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }

        // The order field is stored in a column named sort_order, not order; this read and
        // getContentValues must use the same name.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /*
     * Section: Database
     */

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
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
        // First removes the item's own row by id, then every join row whose navigation_item_id
        // equals that id, so no link is left pointing at a deleted item.
        operations.add(ContentProviderOperation.newDelete(uri)
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());

        // The join table's URI goes through the same helper as the item table's, so both deletes
        // target rewritten URIs.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
            .withSelection("navigation_item_id=?", new String[]{String.valueOf(id)})
            .build());

        return operations;
    }

    /*
     * Section: Parcelable
     */

    public NavigationItemAsset(Parcel in) {
        // Reads back the five fields writeToParcel writes, in the same order after BaseAsset's
        // data; the icon id, group id, order and timestamps are not in the parcel and stay 0 or
        // unset.
        super(in);

        name = in.readString();
        resource_id = in.readInt();
        navigation_destination = in.readString();
        extraInt = in.readInt();
        extraString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order of these writes must match the reads in the Parcel constructor; adding a field
        // means adding it at the same position in both.
        dest.writeString(name);
        dest.writeInt(resource_id);
        dest.writeString(navigation_destination);
        dest.writeInt(extraInt);
        dest.writeString(extraString);
    }

    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    /*
     * Section: Database
     */

    @Override
    public ContentValues getContentValues() {
        // Includes every exposed field, with order stored under sort_order, but leaves out the two
        // extra fields.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);

        return values;
    }

    /*
     * Section: Object
     */

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so 0 is returned.
        return 0;
    }

    /*
     * Section: Getter and Setters
     */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public void setNavigationIconId(int navigation_icon_id) {
        this.navigation_icon_id = navigation_icon_id;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resource_id) {
        this.resource_id = resource_id;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public void setNavigationDestination(String navigation_destination) {
        this.navigation_destination = navigation_destination;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public void setNavigationGroupId(int navigation_group_id) {
        this.navigation_group_id = navigation_group_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public void setExtraInt(int extraInt) {
        this.extraInt = extraInt;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

}

/*
 * Models a navigation group record that moves between three forms: fields filled from JSON through
 * the exposed keys, a row read from a Cursor, and ContentValues written to the navigation groups
 * table through content provider operations. The Cursor column names and the ContentValues keys
 * are the same strings, so a row written by getContentValues reads back through the Cursor
 * constructor. Parcelling carries only what BaseAsset writes, so name and the two timestamps come
 * back at their defaults after a round trip.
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

@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    /*
     * Section: Nav Group Names
     */

    public static final String HOME = "home";
    public static final String TABBED_NAV = "tabbed_nav";
    public static final String ABOUT = "about";

    /*
     * Section: Expose (Json Object Keys)
     */

    @Expose
    private String name;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /*
     * Section: Constructors
     */

    public NavigationGroupAsset() {
        super();
    }

    /**
     * Reads each column only when the projection contains it; getColumnIndex returns -1 for an
     * absent column, and the field then keeps its default of null or 0, so a partial projection is
     * accepted.
     */
    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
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

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Insert and delete both pass the table URI through setUriAsCalledFromSyncAdapter before
        // use, so every operation this class builds targets the rewritten URI rather than the
        // plain one.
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
        // Deletes by the id inherited from BaseAsset, passed as a string selection argument; if no
        // row has that id, the operation deletes nothing.
        operations.add(ContentProviderOperation.newDelete(uri)
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());

        return operations;
    }

    /*
     * Section: Parcelable
     */

    public NavigationGroupAsset(Parcel in) {
        // Must read exactly what writeToParcel writes, in the same order; both defer wholly to
        // BaseAsset.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {
        @Override
        public NavigationGroupAsset createFromParcel(Parcel in) {
            return new NavigationGroupAsset(in);
        }

        @Override
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }
    };

    /*
     * Section: Database
     */

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseAsset's values and adds three columns whose keys must stay equal to the
        // names the Cursor constructor looks up.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);

        return values;
    }

    /*
     * Section: Object
     */

    @Override
    public int describeContents() {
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

}

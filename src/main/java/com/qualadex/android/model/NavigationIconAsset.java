/*
 * Models a navigation icon record, holding a filename and a url next to its timestamps, and moves
 * it between JSON fields marked with Expose, Cursor rows and ContentValues for the navigation
 * icons table. Insert and delete come back as content provider operations built on the table URI
 * after setUriAsCalledFromSyncAdapter rewrites it. The Cursor constructor and getContentValues use
 * the same column names, so a stored row reads back intact, while a parcel carries only
 * BaseAsset's data.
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

@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    public static final String NAV_ICON_ID_PREFIX = "nav_icon_";

    @Expose
    private String filename;

    @Expose
    private String url;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public NavigationIconAsset() {
        super();
    }

    /**
     * Each column is looked up by name and skipped when getColumnIndex gives -1, so a query that
     * projects only some columns leaves the others at null or 0.
     */
    public NavigationIconAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("filename");
        if (index != -1) {
            filename = cursor.getString(index);
        }

        index = cursor.getColumnIndex("url");
        if (index != -1) {
            url = cursor.getString(index);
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
        return DatabaseContract.NavigationIcons.CONTENT_URI;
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
        // Removes the row whose id matches this asset's inherited id; for an asset whose id was
        // never set, the selection argument is the string "0".
        operations.add(ContentProviderOperation.newDelete(uri)
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build());

        return operations;
    }

    /**
     * Reads only BaseAsset's share of the parcel, matching writeToParcel below; filename, url and
     * timestamps are not restored from a parcel.
     */
    public NavigationIconAsset(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    @Override
    public ContentValues getContentValues() {
        // Adds this class's four columns on top of BaseAsset's values; the keys must stay equal to
        // the names the Cursor constructor looks up.
        ContentValues values = super.getContentValues();

        values.put("filename", filename);
        values.put("url", url);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);

        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

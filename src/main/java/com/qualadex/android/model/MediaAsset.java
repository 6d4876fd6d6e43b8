package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A media file url, such as a purchase order's upgrade image, that the content sync keeps in
 * storage. Media has no API path of its own: rows are keyed by url, and the local row id lives in
 * "_id" rather than "id".
 */
public class MediaAsset extends BaseAsset {

    private String url;

    public MediaAsset() {
        super();
    }

    /**
     * The id is read from "_id", since the media table has no "id" column.
     */
    public MediaAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex(BaseColumns._ID);
        if (index != -1) {
            id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("url");
        if (index != -1) {
            url = cursor.getString(index);
        }
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order.
     */
    public MediaAsset(Parcel in) {
        super(in);

        url = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Media.CONTENT_URI;
    }

    /**
     * Inserting a url that is already stored replaces its row.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final Uri mediaUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(mediaUri).withValues(getContentValues()).build());

        return operations;
    }

    /**
     * Media rows are matched by url, the same way PurchaseOrderAsset removes them.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final Uri mediaUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newDelete(mediaUri)
                .withSelection("url=?", new String[]{url})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(url);
    }

    /**
     * Only the url. The base values would add an "id" column that the media table does not have,
     * and _id is assigned by the database.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        return values;
    }

    public String getUrl() {
        return url;
    }

    public static final Parcelable.Creator<MediaAsset> CREATOR = new Parcelable.Creator<MediaAsset>() {
        @Override
        public MediaAsset createFromParcel(Parcel in) {
            return new MediaAsset(in);
        }

        @Override
        public MediaAsset[] newArray(int size) {
            return new MediaAsset[size];
        }
    };

    /**
     * No file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Represents one menu row with a title and a content string on top of the base asset. It moves
 * them between cursor rows, ContentValues, parcels and content provider operations. Inserts and
 * deletes go through the menus URI marked as called from the sync adapter, and the delete matches
 * by the inherited id. Unlike MnemonicAsset, each menu maps to a single row with no linked tables.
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

@Api(path = "menus")
public class MenuAsset extends BaseAsset {
    //
    // Body Fields
    //

    @Expose
    private String title;

    @Expose
    private String content;

    //
    // Construct
    //

    public MenuAsset() {
        super();
    }

    /**
     * Title and content are copied only when their columns are present; missing ones stay null.
     */
    public MenuAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            content = cursor.getString(index);
        }
    }

    /**
     * Base fields are restored, then title and content, matching writeToParcel.
     */
    public MenuAsset(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
    }

    //
    // Base Asset
    //

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Menus.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // A single insert of the full content values, returned in a list like the other assets,
        // which may add linked rows.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general insert

        Uri menuUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        contentProviderOperations.add(
            ContentProviderOperation.newInsert(menuUri)
                .withValues(getContentValues())
                .build()
        );

        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Removes the one menus row whose id equals this asset's id.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general delete

        contentProviderOperations.add(
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build()
        );

        return contentProviderOperations;
    }

    //
    // Parcelable
    //

    public static final Parcelable.Creator<MenuAsset> CREATOR = new Parcelable.Creator<MenuAsset>() {
        public MenuAsset createFromParcel(Parcel in) {
            return new MenuAsset(in);
        }

        public MenuAsset[] newArray(int size) {
            return new MenuAsset[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors in the parcel, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base part first, then title and content; the Parcel constructor reads in this same
        // order, so a new field must be added at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
    }

    //
    // Database
    //

    @Override
    public ContentValues getContentValues() {
        // Starts from the base columns and adds title and content, which
        // createInsertDatabaseOperations writes.
        ContentValues contentValues = super.getContentValues();

        // add columns for this class

        contentValues.put("title", title);
        contentValues.put("content", content);

        return contentValues;
    }

    //
    // Getters & Setters
    //

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

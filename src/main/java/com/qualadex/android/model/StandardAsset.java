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

/**
 * Standard row from the "standards" API path. Flashcards link to standards through their test
 * alignment and partner integration link rows.
 */
@Api(path = "standards")
public class StandardAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private int standard_category_id;

    @Expose
    private String description;

    public StandardAsset() {
        super();
    }

    /**
     * Reads only the columns present in the cursor. On the joined flashcard URIs, "id" is the
     * standard id.
     */
    public StandardAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("standard_category_id");
        if (index != -1) {
            standard_category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order.
     */
    public StandardAsset(Parcel in) {
        super(in);

        name = in.readString();
        standard_category_id = in.readInt();
        description = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Standards.CONTENT_URI;
    }

    /**
     * Only the standard row. The link rows are written by the flashcards that refer to it.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final Uri standardsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(standardsUri).withValues(getContentValues()).build());

        return operations;
    }

    /**
     * Removes the standard row and both kinds of flashcard link rows with this standard_id.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete Standard.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(ID + "=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Flashcards Test Alignment Standards.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsTestAlignmentStandards.CONTENT_URI))
                .withSelection("standard_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Flashcards Partner Integration Standards.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsPartnerIntegrationStandards.CONTENT_URI))
                .withSelection("standard_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(standard_category_id);
        dest.writeString(description);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("standard_category_id", standard_category_id);
        values.put("description", description);
        return values;
    }

    public static final Parcelable.Creator<StandardAsset> CREATOR = new Parcelable.Creator<StandardAsset>() {
        @Override
        public StandardAsset createFromParcel(Parcel in) {
            return new StandardAsset(in);
        }

        @Override
        public StandardAsset[] newArray(int size) {
            return new StandardAsset[size];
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

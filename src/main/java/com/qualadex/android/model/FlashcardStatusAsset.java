/*
 * Represents one flashcard status row, adding a name column to the base asset and converting it
 * between cursor rows, ContentValues, parcels and batched content provider operations. Inserts and
 * deletes target the flashcard statuses URI marked as called from the sync adapter, and the delete
 * matches the row by the inherited id. FlashcardStatus reads these rows and maps each name to one
 * of its four status ids, throwing on any other name.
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

@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseAsset {
    //
    // Body Fields
    //

    @Expose
    private String name;

    //
    // Construct
    //

    public FlashcardStatusAsset() {
        super();
    }

    /**
     * The name is copied only when the result has a name column; otherwise it stays null.
     */
    public FlashcardStatusAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    /**
     * Base fields are restored first, then name, matching writeToParcel.
     */
    public FlashcardStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    //
    // BaseObject
    //

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Builds a single insert carrying the base columns plus name, on a URI marked as a sync
        // adapter call before use.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general insert

        Uri flashcardStatusUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        contentProviderOperations.add(
            ContentProviderOperation.newInsert(flashcardStatusUri)
                .withValues(getContentValues())
                .build()
        );

        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Removes only the row whose id column equals this asset's id; no other table is touched.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general delete

        contentProviderOperations.add(
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build()
        );

        return contentProviderOperations;
    }

    //
    // Parcelable
    //

    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        public FlashcardStatusAsset createFromParcel(Parcel in) {
            return new FlashcardStatusAsset(in);
        }

        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors in the parcel, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then name; a new field must be added at the same position here and
        // in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    //
    // Database
    //

    @Override
    public ContentValues getContentValues() {
        // Starts from the base columns and adds name, so the insert operation stores it.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("name", name);

        return contentValues;
    }

    //
    // Getters & Setters
    //

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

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
 * An answer status: a name on top of the id kept by BaseAsset.
 */
@Api( path = "answer_statuses" )
public class AnswerStatusAsset extends BaseAsset {

    // Serialized members.
    @Expose
    private String name;

    /**
     * Default constructor. Empty object.
     */
    public AnswerStatusAsset() {
    }

    /**
     * Constructs an object based on the given cursor.
     *
     * @param cursor Cursor holding information about the object.
     */
    public AnswerStatusAsset( Cursor cursor ) {

        // Call the parent constructor.
        super(cursor);

        // Set the index of the data.
        int index;

        // Retrieve values from the cursor.
        index = cursor.getColumnIndex("name");
        // getColumnIndex returns -1 when the cursor lacks the column, so a projection without
        // "name" leaves the field null instead of failing.
        if ( index != -1 ) {
            setName(cursor.getString(index));
        }
    }

    // CREATOR

    public static final Parcelable.Creator<AnswerStatusAsset> CREATOR = new Parcelable.Creator<AnswerStatusAsset>() {
        @Override
        public AnswerStatusAsset createFromParcel( Parcel in ) {
            // Goes through the Parcel constructor, which reads only what BaseAsset wrote, so the
            // parcel carries the id alone and name comes back null.
            return new AnswerStatusAsset(in);
        }

        @Override
        public AnswerStatusAsset[] newArray( int size ) {
            return new AnswerStatusAsset[ size ];
        }
    };

    /**
     * Gets the Uri to the database table.
     *
     * @return Uri of the database table.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AnswerStatuses.CONTENT_URI;
    }

    /**
     * Creates the ArrayList of ContentProviderOperation objects to insert this object into the database.
     *
     * @return ArrayList of ContentProviderOperation objects.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        // Create database operations list.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Convert to our database Uri.
        Uri databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Create the ContentProviderOperation.
        ContentProviderOperation operation = ContentProviderOperation.newInsert(databaseUri)
                .withValues(getContentValues())
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Return operations;
        return operations;
    }

    /**
     * Creates the ArrayList of ContentProviderOperation objects to delete this object from the database.
     *
     * @return ArrayList of ContentProviderOperation objects.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        // Create database operations list.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Convert to our database Uri.
        Uri databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Create the ContentProviderOperation.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(databaseUri)
                .withSelection(ID + "=?", new String[] {
                        String.valueOf(getId())
                })
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Return operations;
        return operations;
    }

    /**
     * Creates the object with a parcel.
     *
     * @param p Parcel holding information about the object.
     */
    public AnswerStatusAsset( Parcel p ) {
        // Reads exactly what writeToParcel writes, in the same order; a field added to one side
        // must be added to the other.
        super(p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Writes only the id via BaseAsset; the Parcel constructor depends on this being the whole
        // layout.
        super.writeToParcel(dest, flags);
    }

    /**
     * Gets the ContentValues of this object.
     */
    @Override
    public ContentValues getContentValues() {

        // Call the parent method.
        ContentValues values = super.getContentValues();

        // Add our data to the ContentValues.
        values.put("name", name);

        // Return the ContentValues.
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }
}

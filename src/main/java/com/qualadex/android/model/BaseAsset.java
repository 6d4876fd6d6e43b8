package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Base set of data that all the models should have.
 */
public abstract class BaseAsset extends Asset {

    /**
     * Column name for the server id. Subclasses also build their delete selections as ID + "=?"
     * with it.
     */
    public static final String ID = "id";

    // Serialized members.
    @Expose
    protected int id;
    @Expose
    protected boolean deleted;

    /**
     * Default constructor. Empty object.
     */
    public BaseAsset() {
    }

    /**
     * Constructor that takes a cursor to create the object.
     *
     * @param cursor BaseAsset data to cursor.
     */
    public BaseAsset( Cursor cursor ) {

        // Set the index of the data.
        int index;

        // Retrieve values from the cursor.
        index = cursor.getColumnIndex(ID);
        // Subclasses call this before reading their own columns. A missing id column leaves id at
        // 0.
        if ( index != -1 ) {
            setId(cursor.getInt(index));
        }
    }

    /**
     * Writes the object to a parcel.
     *
     * @param dest Parcel to write to.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Only the id is written. The Parcel constructor reads it back from the same position, so
        // anything a subclass writes has to follow this call.
        dest.writeInt(id);
    }

    /**
     * Constructor that takes a parcel to create the object.
     *
     * @param in BaseAsset data to parcel.
     */
    public BaseAsset( Parcel in ) {
        // Mirrors writeToParcel: one int, read first.
        id = in.readInt();
    }

    /**
     * Returns the content values for the neccessary object fields.
     *
     * @return Content values of the object.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Every subclass's ContentValues starts with the id under the ID column.
        values.put(ID, id);
        return values;
    }

    /**
     * Defines equality between two instances.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o )
            return true;
        // Any BaseAsset passes this check, so equality here depends on the id alone, even across
        // types. Only subclasses that override equals compare more.
        if ( !( o instanceof BaseAsset ) )
            return false;

        BaseAsset baseAsset = (BaseAsset) o;

        return id == baseAsset.id;
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        // Objects with the same id get the same hash, which matches equals.
        return id;
    }

    /**
     * Gets the Uri to the database table.
     *
     * @return Uri of the database table.
     */
    public abstract Uri getDatabaseUri();

    /**
     * Creates the ArrayList of ContentProviderOperation objects to insert this object into the database.
     *
     * @return ArrayList of ContentProviderOperation objects.
     */
    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();

    /**
     * Creates the ArrayList of ContentProviderOperation objects to delete this object from the database.
     *
     * @return ArrayList of ContentProviderOperation objects.
     */
    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted( boolean deleted ) {
        this.deleted = deleted;
    }
}

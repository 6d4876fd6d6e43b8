package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;

public abstract class BaseState extends Asset {

    // Local database row id.
    private int id;
    // Serialized members.
    @Expose
    private long mobile_created_at;
    @Expose
    private boolean deleted;

    /**
     * Default constructor. Empty object.
     */
    public BaseState() {
    }

    /**
     * Constructs an object based on the given cursor.
     *
     * @param cursor Cursor holding information about the object.
     */
    public BaseState( Cursor cursor ) {

        // Set the index of the data.
        int index;

        // Retrieve values from the cursor.
        index = cursor.getColumnIndex(BaseColumns._ID);
        if ( index != -1 ) {
            setId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("mobile_created_at");
        if ( index != -1 ) {
            setMobileCreatedAt(cursor.getLong(index));
        }
    }

    /**
     * Constructs an object based on the given parcel.
     *
     * @param p Parcel holding information.
     */
    public BaseState( Parcel p ) {
        // Must match writeToParcel: an int id first, then a long mobile_created_at. deleted is not
        // carried across the parcel.
        id = p.readInt();
        mobile_created_at = p.readLong();
    }

    /**
     * Returns the content values for the neccessary object fields.
     *
     * @return Content values of the object.
     */
    public ContentValues getContentValues() {

        // Create the values.
        ContentValues values = new ContentValues();

        // Add our values.
        if ( id > 0 ) {
            // Put only when positive, so an object that was never stored (id 0) leaves _ID out of
            // the insert.
            values.put(BaseColumns._ID, id);
        }
        values.put("mobile_created_at", mobile_created_at);

        // Return the values.
        return values;
    }

    /**
     * Gets the Uri to the database table.
     *
     * @return Uri of the database table.
     */
    public abstract Uri getDatabaseUri();

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt( long mobile_created_at ) {
        this.mobile_created_at = mobile_created_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted( boolean deleted ) {
        this.deleted = deleted;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The order of these writes is the layout the Parcel constructor reads back, so change
        // both together.
        dest.writeInt(id);
        dest.writeLong(mobile_created_at);
    }
}

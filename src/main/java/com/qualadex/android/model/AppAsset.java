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
 * Holds the application's product details and links.
 */
@Api( path = "app" )
public class AppAsset extends BaseAsset {

    // Serialized members.
    @Expose
    private String name;
    @Expose
    private String product_name;
    @Expose
    private String product_email;
    @Expose
    private String product_phone;
    @Expose
    private String product_website;
    @Expose
    private String google_play_link;
    @Expose
    private String facebook_link;
    @Expose
    private String twitter_link;
    /**
     * Primitive fields default to 0 when the cursor lacks the column or the object is new, and
     * getContentValues then stores that 0 rather than NULL.
     */
    @Expose
    private int standard_organization_id;
    @Expose
    private int default_trial_duration;
    /**
     * Has a getter but no setter, so only the cursor constructor and Gson deserialization assign
     * it.
     */
    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * Default constructor. Empty object.
     */
    public AppAsset() {
    }

    /**
     * Constructs an object based on the given cursor.
     *
     * @param cursor Cursor holding information about the object.
     */
    public AppAsset( Cursor cursor ) {

        // Call the parent constructor.
        super(cursor);

        // Set the index of the data.
        int index;

        // Retrieve values from the cursor.
        index = cursor.getColumnIndex("name");
        // Every column is optional: getColumnIndex returns -1 for an absent one and the field
        // keeps its default, null for strings and 0 for numbers.
        if ( index != -1 ) {
            setName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("product_name");
        if ( index != -1 ) {
            setProductName(cursor.getString(index));
        }
        index = cursor.getColumnIndex("product_email");
        if ( index != -1 ) {
            setProductEmail(cursor.getString(index));
        }
        index = cursor.getColumnIndex("product_phone");
        if ( index != -1 ) {
            setProductPhone(cursor.getString(index));
        }
        index = cursor.getColumnIndex("product_website");
        if ( index != -1 ) {
            setProductWebsite(cursor.getString(index));
        }
        index = cursor.getColumnIndex("google_play_link");
        if ( index != -1 ) {
            setGooglePlayLink(cursor.getString(index));
        }
        index = cursor.getColumnIndex("facebook_link");
        if ( index != -1 ) {
            setFacebookLink(cursor.getString(index));
        }
        index = cursor.getColumnIndex("twitter_link");
        if ( index != -1 ) {
            setTwitterLink(cursor.getString(index));
        }
        index = cursor.getColumnIndex("standard_organization_id");
        if ( index != -1 ) {
            setStandardOrganizationId(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("default_trial_duration");
        if ( index != -1 ) {
            setDefaultTrialDuration(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("last_forced_mobile_data_reset_at");
        if ( index != -1 ) {
            // Assigned directly because the field has no setter.
            last_forced_mobile_data_reset_at = cursor.getLong(index);
        }
    }

    // CREATOR

    public static final Parcelable.Creator<AppAsset> CREATOR = new Parcelable.Creator<AppAsset>() {
        @Override
        public AppAsset createFromParcel( Parcel in ) {
            // Restores through BaseAsset, which reads back only the id; every other field is left
            // at its default.
            return new AppAsset(in);
        }

        @Override
        public AppAsset[] newArray( int size ) {
            return new AppAsset[ size ];
        }
    };

    /**
     * Gets the Uri to the database table.
     *
     * @return Uri of the database table.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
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
    public AppAsset( Parcel p ) {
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
        // Each key must match the column name the cursor constructor reads, or a stored value will
        // not load back into the object.
        values.put("product_name", product_name);
        values.put("product_email", product_email);
        values.put("product_email", product_email);
        values.put("product_phone", product_phone);
        values.put("product_website", product_website);
        values.put("google_play_link", google_play_link);
        values.put("facebook_link", facebook_link);
        values.put("twitter_link", twitter_link);
        // Primitives are always put, so an unset int or long reaches the database as 0 and never
        // as NULL.
        values.put("standard_organization_id", standard_organization_id);
        values.put("default_trial_duration", default_trial_duration);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);

        // Return the ContentValues.
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getProductName() {
        return product_name;
    }

    public void setProductName( String product_name ) {
        this.product_name = product_name;
    }

    public String getProductEmail() {
        return product_email;
    }

    public void setProductEmail( String product_email ) {
        this.product_email = product_email;
    }

    public String getProductPhone() {
        return product_phone;
    }

    public void setProductPhone( String product_phone ) {
        this.product_phone = product_phone;
    }

    public String getProductWebsite() {
        return product_website;
    }

    public void setProductWebsite( String product_website ) {
        this.product_website = product_website;
    }

    public String getGooglePlayLink() {
        return google_play_link;
    }

    public void setGooglePlayLink( String google_play_link ) {
        this.google_play_link = google_play_link;
    }

    public String getFacebookLink() {
        return facebook_link;
    }

    public void setFacebookLink( String facebook_link ) {
        this.facebook_link = facebook_link;
    }

    public String getTwitterLink() {
        return twitter_link;
    }

    public void setTwitterLink( String twitter_link ) {
        this.twitter_link = twitter_link;
    }

    public int getStandardOrganizationId() {
        return standard_organization_id;
    }

    public void setStandardOrganizationId( int standard_organization_id ) {
        this.standard_organization_id = standard_organization_id;
    }

    public int getDefaultTrialDuration() {
        return default_trial_duration;
    }

    public void setDefaultTrialDuration( int default_trial_duration ) {
        this.default_trial_duration = default_trial_duration;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }
}

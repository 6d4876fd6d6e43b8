/*
 * Models one attachment record and moves its fields between four forms: database cursor rows,
 * ContentValues for inserts, Android Parcels, and Gson JSON through the @Expose fields. The cursor
 * constructor, getContentValues and the Parcel pair all cover the same eleven fields on top of
 * BaseAsset's id, so adding a field means touching each of them together. Inserts and deletes are
 * built as ContentProviderOperation lists against Uris marked by
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. A delete yields four operations: the
 * attachment row itself, then its references in the purchase order, flashcard and category link
 * tables, each matched on attachment_id. content_meta is kept in memory as a JsonElement but
 * stored and parcelled as JSON text.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * PROJECTION starts with the id wrapped by formatQueryDistinctParameter, then every column
 * qualified with the attachments table name, which keeps it unambiguous in SQL when another table
 * is joined into the query.
 */
@Api( path = "attachments" )
public class AttachmentAsset extends BaseAsset {

    // Query columns.
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_image_url",
            "attachments.large_image_url"
    };

    // Serialized members.
    @Expose
    private String name;
    @Expose
    private String content_file_name;
    @Expose
    private String content_content_type;
    /**
     * Size is a long, so it is read with getLong, written with writeLong and folded into the hash
     * as 64 bits.
     */
    @Expose
    private long content_file_size;
    /**
     * Unlike created_at and updated_at, this timestamp is kept as a String, so it is read with
     * getString and compared with equals rather than by value.
     */
    @Expose
    private String content_updated_at;
    /**
     * Holds arbitrary JSON; it has no fixed column type of its own and becomes text whenever it
     * leaves the object.
     */
    @Expose
    private JsonElement content_meta;
    /**
     * Numeric timestamp, read and written as a long in every form alongside updated_at.
     */
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private String url;
    @Expose
    private String small_image_url;
    @Expose
    private String large_image_url;

    /**
     * Default constructor. Empty object.
     */
    public AttachmentAsset() {
    }

    /**
     * Constructs an object based on the given cursor.
     *
     * @param cursor Cursor holding information about the object.
     */
    public AttachmentAsset( Cursor cursor ) {

        // Call the parent constructor.
        super(cursor);

        // Set the index of the data.
        int index;

        // Retrieve values from the cursor.
        index = cursor.getColumnIndex("name");
        // Each column is read only when getColumnIndex finds it (it returns -1 otherwise), so a
        // cursor with fewer columns leaves the missing fields at their defaults, null for objects
        // and 0 for numbers.
        if ( index != -1 ) {
            setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("content_file_name");
        if ( index != -1 ) {
            setContentFileName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("content_content_type");
        if ( index != -1 ) {
            setContentContentType(cursor.getString(index));
        }

        index = cursor.getColumnIndex("content_file_size");
        if ( index != -1 ) {
            setContentFileSize(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("content_updated_at");
        if ( index != -1 ) {
            setContentUpdatedAt(cursor.getString(index));
        }

        index = cursor.getColumnIndex("content_meta");
        if ( index != -1 ) {
            // The stored JSON text is parsed back into a JsonElement; Gson's fromJson returns null
            // when given a null string, so an empty column leaves content_meta null.
            setContentMeta(new Gson().fromJson(cursor.getString(index), JsonElement.class));
        }

        index = cursor.getColumnIndex("created_at");
        if ( index != -1 ) {
            setCreatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("updated_at");
        if ( index != -1 ) {
            setUpdatedAt(cursor.getLong(index));
        }

        index = cursor.getColumnIndex("url");
        if ( index != -1 ) {
            setUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("small_image_url");
        if ( index != -1 ) {
            setSmallImageUrl(cursor.getString(index));
        }

        index = cursor.getColumnIndex("large_image_url");
        if ( index != -1 ) {
            setLargeImageUrl(cursor.getString(index));
        }
    }

    /**
     * Gets the Uri to the database table.
     *
     * @return Uri of the database table.
     */
    @Override
    public Uri getDatabaseUri() {
        // Both the insert and delete operations start from this Uri before it is marked as called
        // from the sync adapter.
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    /**
     * Creates the ArrayList of ContentProviderOperation objects to insert this object into the database.
     *
     * @return ArrayList of ContentProviderOperation objects.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        // Create database operations list.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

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
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Convert to our database Uri.
        Uri databaseUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Create the ContentProviderOperation to delete the object.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(databaseUri)
                .withSelection(ID + "=?", new String[] {
                        String.valueOf(getId())
                })
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Create the ContentProviderOperation to delete the purchase order references.
        operation = ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[] {
                        String.valueOf(getId())
                })
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Create the ContentProviderOperation to delete the flash card references.
        operation = ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[] {
                        String.valueOf(getId())
                })
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Create the ContentProviderOperation to delete the category references.
        operation = ContentProviderOperation.newDelete(DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.AttachmentsCategories.CONTENT_URI))
                .withSelection("attachment_id=?", new String[] {
                        String.valueOf(getId())
                })
                .build();

        // Add the operation to the list.
        operations.add(operation);

        // Return operations.
        return operations;
    }

    /**
     * Creates the object with a parcel.
     *
     * @param p Parcel holding information about the object.
     */
    public AttachmentAsset( Parcel p ) {
        // The id must be read first because BaseAsset.writeToParcel writes it first; every read
        // below must follow writeToParcel's order and types exactly, or each later value lands in
        // the wrong field.
        super(p);
        name = p.readString();
        content_file_name = p.readString();
        content_content_type = p.readString();
        // A long here pairs with writeLong at the same position; reading an int instead would
        // shift all following reads.
        content_file_size = p.readLong();
        content_updated_at = p.readString();
        // Meta travels as a nullable string so that a null JsonElement survives the round trip as
        // null instead of being parsed.
        String meta = p.readString();
        content_meta = meta != null ? new Gson().fromJson(meta, JsonElement.class) : null;
        created_at = p.readLong();
        updated_at = p.readLong();
        url = p.readString();
        small_image_url = p.readString();
        large_image_url = p.readString();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // Writes the id via BaseAsset, then every field; the Parcel constructor depends on this
        // being the whole layout.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(content_file_name);
        dest.writeString(content_content_type);
        dest.writeLong(content_file_size);
        dest.writeString(content_updated_at);
        // Writing null rather than Gson text for a missing meta is what lets the constructor's
        // null check restore it unchanged.
        dest.writeString(content_meta != null ? new Gson().toJson(content_meta) : null);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeString(url);
        dest.writeString(small_image_url);
        dest.writeString(large_image_url);
    }

    /**
     * Parcelable requires this static CREATOR for the platform to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel( Parcel in ) {
            // Restores the id through BaseAsset and every other field from the parcel.
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray( int size ) {
            // Returns an array of nulls of the requested size, as the Creator contract expects.
            return new AttachmentAsset[ size ];
        }
    };

    /**
     * Returns the content values for the neccessary object fields.
     *
     * @return Content values of the object.
     */
    @Override
    public ContentValues getContentValues() {

        // Call the parent method.
        ContentValues values = super.getContentValues();

        // Add our data to the ContentValues.
        values.put("name", name);
        // Keys match the names the cursor constructor looks up, so a row written from these values
        // reads back into the same fields.
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        // Unlike the parcel path, a null content_meta is not special-cased here; Gson turns it
        // into the JSON text null.
        values.put("content_meta", new Gson().toJson(content_meta) );
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("url", url);
        values.put("small_image_url", small_image_url);
        values.put("large_image_url", large_image_url);

        // Return the ContentValues.
        return values;
    }

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // getClass is used, so only another object of exactly this class can be equal; a subclass
        // instance with the same data is not.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }
        // BaseAsset's equals compares only id, so two attachments with different ids differ even
        // if every other field matches.
        if ( !super.equals(o) ) {
            return false;
        }

        final AttachmentAsset that = (AttachmentAsset) o;

        // Primitive fields are compared first; the object fields that follow use a null-safe
        // pattern in which two nulls count as equal and one null as different.
        if ( content_file_size != that.content_file_size ) {
            return false;
        }
        if ( created_at != that.created_at ) {
            return false;
        }
        if ( updated_at != that.updated_at ) {
            return false;
        }
        if ( name != null ? !name.equals(that.name) : that.name != null ) {
            return false;
        }
        if ( content_file_name != null ? !content_file_name.equals(that.content_file_name) : that.content_file_name != null ) {
            return false;
        }
        if ( content_content_type != null ? !content_content_type.equals(that.content_content_type) : that.content_content_type != null ) {
            return false;
        }
        if ( content_updated_at != null ? !content_updated_at.equals(that.content_updated_at) : that.content_updated_at != null ) {
            return false;
        }
        // JsonElement equality in Gson compares content, so two separately parsed but identical
        // meta documents are equal.
        if ( content_meta != null ? !content_meta.equals(that.content_meta) : that.content_meta != null ) {
            return false;
        }
        if ( url != null ? !url.equals(that.url) : that.url != null ) {
            return false;
        }
        if ( small_image_url != null ? !small_image_url.equals(that.small_image_url) : that.small_image_url != null ) {
            return false;
        }
        // The negated expression returns true only when large_image_url also matches, which
        // completes the check of every field.
        return !(large_image_url != null ? !large_image_url.equals(that.large_image_url) : that.large_image_url != null);
    }

    @Override
    public int hashCode() {
        // Starts from BaseAsset's hash, which is the id, then folds in each field used by equals
        // with the multiplier 31, so equal objects always hash alike.
        int result = super.hashCode();
        result = 31 * result + ( name != null ? name.hashCode() : 0 );
        result = 31 * result + ( content_file_name != null ? content_file_name.hashCode() : 0 );
        result = 31 * result + ( content_content_type != null ? content_content_type.hashCode() : 0 );
        // A long is folded to an int by xoring its high and low halves: for 4294967297 the halves
        // are 1 and 1, giving 4294967296, which casts to 0.
        result = 31 * result + (int) ( content_file_size ^ ( content_file_size >>> 32 ) );
        result = 31 * result + ( content_updated_at != null ? content_updated_at.hashCode() : 0 );
        // Uses JsonElement's content-based hash, matching the content-based equality above.
        result = 31 * result + ( content_meta != null ? content_meta.hashCode() : 0 );
        result = 31 * result + (int) ( created_at ^ ( created_at >>> 32 ) );
        result = 31 * result + (int) ( updated_at ^ ( updated_at >>> 32 ) );
        result = 31 * result + ( url != null ? url.hashCode() : 0 );
        result = 31 * result + ( small_image_url != null ? small_image_url.hashCode() : 0 );
        result = 31 * result + ( large_image_url != null ? large_image_url.hashCode() : 0 );
        return result;
    }

    /**
     * The accessors below do plain field reads and writes with no validation or conversion.
     */
    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public void setContentFileName( String content_file_name ) {
        this.content_file_name = content_file_name;
    }

    public String getContentContentType() {
        return content_content_type;
    }

    public void setContentContentType( String content_content_type ) {
        this.content_content_type = content_content_type;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public void setContentFileSize( long content_file_size ) {
        this.content_file_size = content_file_size;
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    public void setContentUpdatedAt( String content_updated_at ) {
        this.content_updated_at = content_updated_at;
    }

    /**
     * Returns the held element itself, so changes made through it are seen by this object.
     */
    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * The element is stored as given; null is allowed and is handled by the parcel code and Gson.
     */
    public void setContentMeta( JsonElement content_meta ) {
        this.content_meta = content_meta;
    }

    /**
     * Returns the numeric timestamp exactly as read from the cursor, the parcel or JSON.
     */
    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt( long created_at ) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt( long updated_at ) {
        this.updated_at = updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public void setSmallImageUrl( String small_image_url ) {
        this.small_image_url = small_image_url;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    /**
     * No format check is made on the URL strings; they are stored as received.
     */
    public void setLargeImageUrl( String large_image_url ) {
        this.large_image_url = large_image_url;
    }
}

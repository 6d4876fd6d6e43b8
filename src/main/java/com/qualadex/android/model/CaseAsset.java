/*
 * Models a case record that is filled from a database cursor, a parcel or exposed JSON fields, and
 * turns itself back into content-provider operations. Its text columns go into the case row
 * through getContentValues. image_ids never becomes a column; instead
 * createInsertDatabaseOperations adds one row per id to the case's images table. Deletion removes
 * the case row and every join row whose case_id matches this id. The Parcel constructor and
 * writeToParcel must keep the same field order.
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

@Api(path = "cases")
public class CaseAsset extends BaseAsset {

    @Expose private String content;
    /**
     * Starts empty so the insert loop adds no image rows when no ids were set.
     */
    @Expose private int[] image_ids = new int[]{};

    @Expose
    private String raw_content;
    @Expose private String button_text;

    // Fields to be filled in when queried.
    private ArrayList<ImageAsset> images = new ArrayList<>();

    public CaseAsset() {
        super();
    }

    /**
     * Reads only the columns the cursor contains: getColumnIndex returns -1 for a missing column,
     * and that field then keeps its default. A narrow projection therefore leaves, for example,
     * content null instead of throwing.
     */
    public CaseAsset(Cursor cursor) {
        super(cursor);

        int contentIndex = cursor.getColumnIndex("content");
        if (contentIndex != -1) {
            content = cursor.getString(contentIndex);
        }
        int rawContentIndex = cursor.getColumnIndex("raw_content");
        if (rawContentIndex != -1) {
            raw_content = cursor.getString(rawContentIndex);
        }
        int buttonTextIndex = cursor.getColumnIndex("button_text");
        if (buttonTextIndex != -1) {
            button_text = cursor.getString(buttonTextIndex);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, then content, raw_content,
     * button_text and the image id array. images is not carried and stays empty.
     */
    public CaseAsset(Parcel in) {
        super(in);
        content = in.readString();
        raw_content = in.readString();
        button_text = in.readString();
        image_ids = in.createIntArray();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Cases.
        final Uri casesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(casesUri).withValues(getContentValues()).build());

        // Cases Images.
        final Uri casesImagesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Cases.buildImagesDirUri(String.valueOf(id)));
        // Example: id 7 with image_ids {3, 9} yields three operations: the case insert, then rows
        // (case_id 7, image_id 3) and (7, 9) on the case's images URI. An empty array yields only
        // the case insert.
        for (int imageId : image_ids) {
            ContentValues casesImagesValues = new ContentValues();
            casesImagesValues.put("case_id", id);
            casesImagesValues.put("image_id", imageId);
            operations.add(ContentProviderOperation.newInsert(casesImagesUri).withValues(casesImagesValues).build());
        }

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Returns two deletes, both keyed on this id: the case row selected by id, then its join
        // rows selected by case_id.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete Case.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Case Images.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CasesImages.CONTENT_URI))
                .withSelection("case_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first because the Parcel constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeString(button_text);
        dest.writeIntArray(image_ids);
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the three text columns to the base values. Image ids are stored only through the
        // join rows built in createInsertDatabaseOperations.
        ContentValues result = super.getContentValues();
        result.put("content", content);
        result.put("raw_content", raw_content);
        result.put("button_text", button_text);
        return result;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int[] getImageIds() {
        return image_ids;
    }

    public void setImageIds(int[] images) {
        this.image_ids = images;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setRawContent(String rawContent) {
        this.raw_content = rawContent;
    }

    public String getButtonText() {
        return button_text;
    }

    public void setButtonText(String buttonText) {
        this.button_text = buttonText;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, which holds
     * the read order.
     */
    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel in) {
            return new CaseAsset(in);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

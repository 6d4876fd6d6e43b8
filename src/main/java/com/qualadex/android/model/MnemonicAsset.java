/*
 * Represents a mnemonic and builds the content provider operations that store or remove it
 * together with its linked rows. An insert writes the mnemonic row and a full-text-search row
 * holding its id and title. It also writes one category link per entry in category_ids and one
 * image link per entry in image_ids, all on URIs marked as called from the sync adapter. A delete
 * removes the mnemonic row, its search row and every category, image and flashcard link naming its
 * id. Cursor reads fill only the scalar columns, and parcels carry only the base part, title and
 * categoryId.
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

@Api(path = "mnemonics")
public class MnemonicAsset extends BaseAsset {
    //
    // Body Fields
    //

    @Expose
    private int number;

    @Expose
    private int mnemonic_type_id;

    @Expose
    private String title;

    @Expose
    private String text;

    @Expose
    private String raw_content;

    /**
     * Linked category ids, defaulting to empty. They are not read from a cursor, so an asset built
     * from a row inserts no category links.
     */
    @Expose
    private int[] category_ids = new int[] {};

    /**
     * Linked image ids, with the same empty default; each becomes one row under this mnemonic's
     * images directory on insert.
     */
    @Expose
    private int[] image_ids = new int[] {};

    /**
     * Not exposed and not put into ContentValues; it travels only through the parcel and the
     * setter.
     */
    private int categoryId;

    /**
     * Kept only in memory: neither parcelled, stored nor exposed.
     */
    private ArrayList<ImageAsset> images = new ArrayList<ImageAsset>();

    //
    // Construct
    //

    public MnemonicAsset() {
        super();
    }

    /**
     * Copies number, type id, title, text and raw content when their columns exist; the id arrays,
     * categoryId and images keep their defaults.
     */
    public MnemonicAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("mnemonic_type_id");
        if (index != -1) {
            mnemonic_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("text");
        if (index != -1) {
            text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }
    }

    /**
     * Reads base fields, then title and categoryId, the order writeToParcel uses. number,
     * mnemonic_type_id, text, raw_content and the id arrays are not in the parcel and come back at
     * their defaults.
     */
    public MnemonicAsset(Parcel in) {
        super(in);

        title = in.readString();
        categoryId = in.readInt();
    }

    //
    // BaseAsset
    //

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Operations are added in order: mnemonic row, search row, category links, image links.
        // Example: id 7 with category_ids {4, 9} and image_ids {2} yields five inserts: the
        // mnemonic row, search row (7, title), category links (4, 7) and (9, 7), and image link
        // (7, 2).
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general insert

        Uri mnemonicUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        contentProviderOperations.add(
            ContentProviderOperation.newInsert(mnemonicUri)
                .withValues(getContentValues())
                .build()
        );

        // mnemonics to fts

        Uri mnemonicsFtsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
            DatabaseContract.MnemonicsFts.CONTENT_URI
        );

        // Only id and title go into the search row; text and raw_content are not copied there.
        ContentValues mnemonicsFtsContentValues = new ContentValues();
        mnemonicsFtsContentValues.put("id", this.id);
        mnemonicsFtsContentValues.put("title", this.title);

        contentProviderOperations.add(
            ContentProviderOperation.newInsert(mnemonicsFtsUri)
                .withValues(mnemonicsFtsContentValues)
                .build()
        );

        // category mnemonic

        for (int categoryId : category_ids) {

            // punch directory into categories

            Uri categoryMnemonicUri = DatabaseContract.Categories.buildMnemonicsDirUri(String.valueOf(categoryId));

            // The category's mnemonics directory URI is built first, then marked as a sync adapter
            // call like every other URI here.
            categoryMnemonicUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(categoryMnemonicUri);

            // link category to mnemonic

            ContentValues contentValues = new ContentValues();
            // categoryId here is the loop variable, which hides the field of the same name; each
            // link pairs an array entry with this mnemonic's id.
            contentValues.put("category_id", categoryId);
            contentValues.put("mnemonic_id", this.id);

            contentProviderOperations.add(
                    ContentProviderOperation.newInsert(categoryMnemonicUri)
                            .withValues(contentValues)
                            .build()
            );
        }

        // mnemonic image

        Uri imagesDirectoryUri = DatabaseContract.Mnemonics.buildImagesDirUri(String.valueOf(id));

        // The images directory is built once from this mnemonic's id and reused for every image
        // link.
        imagesDirectoryUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(imagesDirectoryUri);

        for (int imageId : image_ids) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("mnemonic_id", this.id);
            contentValues.put("image_id", imageId);

            contentProviderOperations.add(
                ContentProviderOperation.newInsert(imagesDirectoryUri)
                    .withValues(contentValues)
                    .build()
            );
        }


        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Five deletes: the mnemonic row and its search row by id, then category, image and
        // flashcard links by mnemonic_id. Flashcard links are removed here although this class
        // inserts none.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();

        // general delete

        contentProviderOperations.add(
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                    .withSelection("id=?", new String[]{String.valueOf(id)})
                    .build());

        // mnemonics to fts

        contentProviderOperations.add(
            // remove ft
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsFts.CONTENT_URI))
                    .withSelection("id=?", new String[]{String.valueOf(id)})
                    .build());

        // category mnemonic

        contentProviderOperations.add(
            // remove category mnemonic
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                    .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                    .build());

        // mnemonic image

        contentProviderOperations.add(
            // remove images
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsImages.CONTENT_URI))
                    .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                    .build());

        // flashcard mnemonic

        contentProviderOperations.add(
            // remove flashcard mnemonic
            ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsMnemonics.CONTENT_URI))
                    .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                    .build());

        return contentProviderOperations;
    }

    //
    // Parcelable
    //

    public static final Parcelable.Creator<MnemonicAsset> CREATOR = new Parcelable.Creator<MnemonicAsset>() {
        public MnemonicAsset createFromParcel(Parcel in) {
            return new MnemonicAsset(in);
        }

        public MnemonicAsset[] newArray(int size) {
            return new MnemonicAsset[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors in the parcel, so no flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: base part, then title, then categoryId.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(categoryId);
    }

    //
    // Database
    //

    @Override
    public ContentValues getContentValues() {
        // Stores the scalar columns only; category and image links are separate rows built in
        // createInsertDatabaseOperations.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("number", number);
        contentValues.put("mnemonic_type_id", mnemonic_type_id);
        contentValues.put("title", title);
        contentValues.put("text", text);
        contentValues.put("raw_content", raw_content);

        return contentValues;
    }

    //
    // Getters & Setters
    //

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMnemonicTypeId() {
        return mnemonic_type_id;
    }

    public void setMnemonicTypeId(int mnemonic_type_id) {
        this.mnemonic_type_id = mnemonic_type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    public int[] getCategoryIds() {
        // Returns the stored array itself, so changes by the caller affect later inserts.
        return category_ids;
    }

    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public int[] getImageIds() {
        return image_ids;
    }

    public void setImageIds(int[] image_ids) {
        this.image_ids = image_ids;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}

/*
 * Models a category record that is read from a cursor, a parcel or exposed JSON fields, and
 * converts it into batches of content-provider operations. Its own columns, including the local
 * has_children flag, go into the categories row via getContentValues. attachment_ids is written as
 * join rows that replace any existing ones for this category. createDeleteDatabaseOperations
 * clears the category row and every listed table keyed by category_id. The parcel carries only the
 * base fields, name and scratchpad_enabled, so a parcelled category's other fields come back at
 * their defaults.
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

@Api(path = "categories?all=true")
public class CategoryAsset extends BaseAsset {

    @Expose private String name;
    @Expose private int number;
    @Expose private int parent_category_id;
    @Expose private int category_type_id;
    @Expose private boolean randomize_answers;
    @Expose private boolean scratchpad_enabled;
    @Expose private int[] purchase_order_ids = new int[]{};
    @Expose private int[] attachment_ids = new int[]{};
    @Expose private boolean published;

    private boolean hasChildren = true;

    // Fields to be filled in when queried.
    private CategoryTypeAsset categoryType = null;
    private CategoryState categoryState = null;

    public CategoryAsset() {
        super();
    }

    /**
     * Each column is read only when the cursor contains it, so a narrow projection leaves the
     * other fields at their defaults (number 0, hasChildren true).
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);

        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }
        int numberIndex = cursor.getColumnIndex("number");
        if (numberIndex != -1) {
            number = cursor.getInt(numberIndex);
        }
        int parentCategoryIdIndex = cursor.getColumnIndex("parent_category_id");
        if (parentCategoryIdIndex != -1) {
            parent_category_id = cursor.getInt(parentCategoryIdIndex);
        }
        int categoryTypeIdIndex = cursor.getColumnIndex("category_type_id");
        if (categoryTypeIdIndex != -1) {
            category_type_id = cursor.getInt(categoryTypeIdIndex);
        }
        int randomizeAnswers = cursor.getColumnIndex("randomize_answers");
        if (randomizeAnswers != -1) {
            // Booleans are stored as integers here. Only exactly 1 counts as true; any other
            // integer gives false.
            this.randomize_answers = cursor.getInt(randomizeAnswers) == 1;
        }
        final int scratchpadEnabled = cursor.getColumnIndex("scratchpad_enabled");
        if (scratchpadEnabled != -1) {
            this.scratchpad_enabled = cursor.getInt(scratchpadEnabled) == 1;
        }
        int hasChildren = cursor.getColumnIndex("has_children");
        if (hasChildren != -1) {
            this.hasChildren = cursor.getInt(hasChildren) == 1;
        }
        final int publishedIndex = cursor.getColumnIndex("published");
        if (publishedIndex != -1) {
            this.published = cursor.getInt(publishedIndex) == 1;
        }
    }

    /**
     * Must mirror writeToParcel: base fields, name, then scratchpad_enabled as an int where 1
     * means true. No other field is read, so number, the ids, the other flags and hasChildren keep
     * their initial values.
     */
    public CategoryAsset(Parcel in) {
        super(in);
        name = in.readString();
        scratchpad_enabled = in.readInt() == 1;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Categories.
        final Uri categoriesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(categoriesUri).withValues(getContentValues()).build());

        // Categories Attachments.
        final Uri categoriesAttachmentsUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Categories.buildAttachmentsDirUri(String.valueOf(id)));
        // Existing attachment join rows for this category are deleted before the new ones are
        // inserted. Because a batch runs in list order, keeping this delete ahead of the inserts
        // stops it from wiping the rows just added.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AttachmentsCategories.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());

        // Example: id 12 with attachment_ids {4, 5} yields four operations: insert the category,
        // delete where category_id=12, insert (attachment 4, category 12), insert (5, 12). An
        // empty array still yields the insert and the delete, leaving the category with no
        // attachment rows.
        for (int attachmentId : attachment_ids) {
            ContentValues categoriesAttachmentsValues = new ContentValues();
            categoriesAttachmentsValues.put("attachment_id", attachmentId);
            categoriesAttachmentsValues.put("category_id", id);
            operations.add(ContentProviderOperation.newInsert(categoriesAttachmentsUri).withValues(categoriesAttachmentsValues).build());
        }

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds eight deletes: the category row selected by id, then seven related tables
        // selected by category_id, each with this id as the single argument.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete Categories.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Flashcards/Categories Many-to-Many
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsCategories.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Flashcard State.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Category State.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoryStates.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Other stuff.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesWebPages.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());
        // Attachment join rows are removed here as well, matching the rows that
        // createInsertDatabaseOperations writes.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AttachmentsCategories.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, in step with super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        // Written as 1 or 0 because the reader turns it back with readInt() == 1.
        dest.writeInt(scratchpad_enabled ? 1 : 0);
    }

    @Override
    public ContentValues getContentValues() {
        // Extends the base values with this class's columns. The boolean puts pair with the cursor
        // constructor, which reads these columns back as integers compared to 1.
        // purchase_order_ids and attachment_ids are not columns here.
        ContentValues result = super.getContentValues();
        result.put("name", name);
        result.put("number", number);
        result.put("parent_category_id", parent_category_id);
        result.put("category_type_id", category_type_id);
        result.put("randomize_answers", randomize_answers);
        result.put("scratchpad_enabled", scratchpad_enabled);
        // The local field hasChildren is saved under the column name has_children, the same name
        // the cursor constructor looks up.
        result.put("has_children", hasChildren);
        result.put("published", published);
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.parent_category_id = parentCategoryId;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    public void setCategoryTypeId(int categoryTypeId) {
        this.category_type_id = categoryTypeId;
    }

    public boolean getRandomizeAnswers() {
        return randomize_answers;
    }

    public void setRandomizeAnswers(boolean randomizeAnswers) {
        this.randomize_answers = randomizeAnswers;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    public void setScratchpadEnabled(boolean scratchpadEnabled) {
        this.scratchpad_enabled = scratchpadEnabled;
    }

    public int[] getPurchaseOrderIds() {
        return purchase_order_ids;
    }

    public void setPurchaseOrderIds(int[] purchaseOrderIds) {
        this.purchase_order_ids = purchaseOrderIds;
    }

    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    public void setAttachmentIds(int[] attachmentIds) {
        this.attachment_ids = attachmentIds;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    public boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    /**
     * Required by Parcelable. createFromParcel hands the parcel to the Parcel constructor, so the
     * read order lives there.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}

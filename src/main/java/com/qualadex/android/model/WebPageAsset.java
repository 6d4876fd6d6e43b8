/*
 * Models a web page record that moves between a database cursor, a Parcel and content-provider
 * operation batches. Title and content go into the page row through getContentValues, while each
 * category id becomes a separate row in a category-to-page join table. The insert and delete
 * methods build ordered operation lists for a caller to apply as one batch, and every URI in them
 * is marked as coming from the sync adapter. url and categoryId are held only in memory.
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

@Api(path = "web_pages")
public class WebPageAsset extends BaseAsset {

    public WebPageAsset() {

    }

    /**
     * Reads the base fields first, then title and content only when the cursor has those columns.
     * A missing column gives index -1 and leaves the field null. Category ids are not read here,
     * so they stay the empty array.
     */
    public WebPageAsset(final Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("title");

        if (index != -1) {
            title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");

        if (index != -1) {
            content = cursor.getString(index);
        }
    }

    /**
     * Reads what BaseAsset wrote, then title, content and category ids. Any field added to the
     * parcel here must also be written in writeToParcel, in the same order.
     */
    public WebPageAsset(final Parcel parcel) {
        super(parcel);
        title = parcel.readString();
        content = parcel.readString();
        category_ids = parcel.createIntArray();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    /**
     * Returns the page insert first, then one join-row insert for each category id, sent to that
     * category's web-pages URI with category_id and web_page_id. For ids {3, 7} the list holds
     * three operations; with the default empty array it holds only the page insert. category_ids
     * must not be null here.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        final Uri insertUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        contentProviderOperations.add(ContentProviderOperation
                .newInsert(insertUri)
                .withValues(getContentValues())
                .build());

        for (final int categoryId : category_ids) {
            final Uri categoriesWebPagesInsertUri = DatabaseContractHelper
                    .setUriAsCalledFromSyncAdapter(DatabaseContract.Categories
                            .buildWebPagesDirUri(String
                                    .valueOf(categoryId)));

            final ContentValues values = new ContentValues();

            values.put("category_id", categoryId);
            values.put("web_page_id", id);

            contentProviderOperations.add(ContentProviderOperation
                    .newInsert(categoriesWebPagesInsertUri)
                    .withValues(values)
                    .build());
        }

        return contentProviderOperations;
    }

    /**
     * Always builds exactly two deletes: the page row matched by id, and every join row whose
     * web_page_id equals that id, so no category still links to the page. Category rows themselves
     * are left alone.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        final Uri webPagesDeletedUri = DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(getDatabaseUri());

        contentProviderOperations.add(ContentProviderOperation
                .newDelete(webPagesDeletedUri)
                .withSelection("id=?", new String[]
                        {String.valueOf(id)})
                .build());

        final Uri categoriesWebPagesDeleteUri = DatabaseContractHelper
                .setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesWebPages.CONTENT_URI);

        contentProviderOperations.add(ContentProviderOperation
                .newDelete(categoriesWebPagesDeleteUri)
                .withSelection("web_page_id=?", new String[]
                        {String.valueOf(id)})
                .build());

        return contentProviderOperations;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeIntArray(category_ids);
    }

    /**
     * Adds only title and content to the base values; category ids live in the join table, not in
     * the page row.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();

        values.put("title", title);
        values.put("content", content);

        return values;
    }

    @Expose
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    @Expose
    private int[] category_ids = new int[0];

    /**
     * Returns the held array itself, so a caller that changes its elements changes this asset.
     */
    public int[] getCategoryIds() {
        return category_ids;
    }

    public void setCategoryIds(final int[] category_ids) {
        this.category_ids = category_ids;
    }

    /**
     * Not parcelled, not put in content values and not read from the cursor, so it is lost when
     * the asset is rebuilt from either source.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Like url, held only in memory and dropped by a parcel round trip.
     */
    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(final int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a WebPageAsset from a Parcel through the Parcel constructor; newArray
     * only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {

        @Override
        public WebPageAsset createFromParcel(Parcel parcel) {
            return new WebPageAsset(parcel);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }

    };

}

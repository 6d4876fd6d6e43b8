/*
 * Holds a study strategy's content and raw_content text. It reads them from a Cursor row and
 * writes them back as ContentValues on top of BaseAsset's shared columns. It also builds content
 * provider operations against its table URI, each marked through DatabaseContractHelper as a sync
 * adapter call: one insert of all its values, or one delete matched by id.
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

@Api(path = "study_strategies")
public class StudyStrategyAsset extends BaseAsset {

    public static final Parcelable.Creator<StudyStrategyAsset> CREATOR = new Parcelable.Creator<StudyStrategyAsset>() {
        @Override
        public StudyStrategyAsset createFromParcel(Parcel source) {
            return new StudyStrategyAsset(source);
        }

        @Override
        public StudyStrategyAsset[] newArray(int size) {
            return new StudyStrategyAsset[size];
        }
    };

    @Expose
    private String content;

    @Expose
    private String raw_content;

    public StudyStrategyAsset()
    {
    }

    /**
     * Reads the two text columns only when the cursor projection includes them, so missing columns
     * leave them null.
     */
    public StudyStrategyAsset(Cursor cursor)
    {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("content");
        if (index != -1) content = cursor.getString(index);

        index = cursor.getColumnIndex("raw_content");
        if (index != -1) raw_content = cursor.getString(index);
    }

    public StudyStrategyAsset(Parcel in)
    {
        super(in);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Insert and delete both go to the URI returned by setUriAsCalledFromSyncAdapter, not the
        // plain table URI.
        final Uri strategiesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // One insert carries every column from getContentValues, base columns included. Returning
        // a list lets callers add it to a larger applyBatch.
        operations.add(ContentProviderOperation.newInsert(strategiesUri).withValues(getContentValues()).build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final Uri strategiesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Deletes by the id column with a bound argument, so the inherited id must already be set.
        // For id 42 the selection is "id=?" with the argument "42".
        operations.add(ContentProviderOperation.newDelete(strategiesUri).withSelection("id=?", new String[] {String.valueOf(id)}).build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public ContentValues getContentValues()
    {
        // Puts the base columns first, then the two text columns under the same names the Cursor
        // constructor reads.
        ContentValues values = super.getContentValues();

        values.put("content", content);
        values.put("raw_content", raw_content);

        return values;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setRawContent(String content) {
        this.raw_content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}

/*
 * Represents one exam strategy row holding a content string and a raw_content string, and converts
 * it between cursor, Parcel and ContentValues forms. It builds one insert or one delete provider
 * operation for the row. Both are aimed at the content URI from getDatabaseUri after it passes
 * through DatabaseContractHelper.setUriAsCalledFromSyncAdapter. The delete matches on the id
 * column.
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

@Api(path = "exam_strategies")
public class ExamStrategyAsset extends BaseAsset {

    public static final Parcelable.Creator<ExamStrategyAsset> CREATOR = new Parcelable.Creator<ExamStrategyAsset>() {

        @Override
        public ExamStrategyAsset createFromParcel(Parcel source) {
            return new ExamStrategyAsset(source);
        }

        @Override
        public ExamStrategyAsset[] newArray(int size) {
            return new ExamStrategyAsset[size];
        }
    };

    @Expose
    private String content;

    @Expose
    private String raw_content;

    public ExamStrategyAsset() {

    }

    /**
     * Reads content and raw_content only when the cursor has those columns; otherwise they stay
     * null.
     */
    public ExamStrategyAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("content");
        if (columnIndex != -1) {
            content = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads only the base fields, the same fields writeToParcel writes, so the two stay in step.
     */
    public ExamStrategyAsset(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Puts both strings even when null, so an update with these values sets an unset one to null
     * in the row.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("content", content);
        contentValues.put("raw_content", raw_content);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The insert carries every column from getContentValues: the base fields plus content and
        // raw_content.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Each call yields a list holding one delete; the selection binds this object's id as a
        // string against the id column, so id 12 deletes rows where id equals "12".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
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

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }
}

/*
 * Holds one per-category state row (status id, category id, a number and a longest streak) and
 * moves it between a database cursor, a Parcel and ContentValues. The cursor constructor fills
 * only the columns present in the cursor. writeToParcel and the Parcel constructor must keep the
 * same field order after the base fields. getContentValues builds the row for the content URI from
 * getDatabaseUri, adding the synced flag only when it is true.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Columns to request when querying category states; the cursor constructor reads category_id,
     * category_status_id, number and longest_streak from them.
     */
    public static final String[] PROJECTION = {
            "_id",
            "category_status_id",
            "category_id",
            "number",
            "longest_streak",
            "mobile_created_at"
    };

    @Expose
    private int category_status_id;

    @Expose
    private int number;

    @Expose
    private int category_id;

    @Expose
    private int longest_streak;

    public CategoryState() {

    }

    /**
     * Cursor.getColumnIndex returns -1 for a column the cursor lacks, so each field is set only
     * when its column is present and otherwise keeps its default of 0; a cursor built with
     * PROJECTION supplies all four.
     */
    public CategoryState(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("category_status_id");
        if (columnIndex != -1) {
            category_status_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("number");
        if (columnIndex != -1) {
            number = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("longest_streak");
        if (columnIndex != -1) {
            longest_streak = cursor.getInt(columnIndex);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {

        @Override
        public CategoryState createFromParcel(Parcel source) {
            return new CategoryState(source);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    /**
     * Reads after the base fields in the same order writeToParcel writes them, status id then
     * number; a change to either side must be mirrored in the other or later reads come out
     * shifted.
     */
    protected CategoryState(Parcel in) {
        super(in);

        category_status_id = in.readInt();
        number = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(category_status_id);
        dest.writeInt(number);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("category_id", category_id);
        contentValues.put("category_status_id", category_status_id);
        contentValues.put("number", number);
        contentValues.put("longest_streak", longest_streak);

        // Adding synced only when true means an update with these values keeps the row's stored
        // synced value whenever this flag is false.
        if (synced) {
            contentValues.put("synced", true);
        }

        return contentValues;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int category_status_id) {
        this.category_status_id = category_status_id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }

    private boolean synced;

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}

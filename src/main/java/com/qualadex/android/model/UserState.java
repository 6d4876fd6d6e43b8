package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Per-account user state row, stored at DatabaseContract.UserStates and mapped to the API path
 * user_states. Each account keeps one row: inserting another replaces it.
 */
@Api(path = "user_states")
public class UserState extends BaseState {

    @Expose
    private int longest_streak;

    public UserState() {

    }

    /**
     * A cursor without the longest_streak column leaves it at 0.
     */
    public UserState(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("longest_streak");
        if (columnIndex != -1) {
            longest_streak = cursor.getInt(columnIndex);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {

        @Override
        public UserState createFromParcel(Parcel source) {
            return new UserState(source);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    /**
     * Reads must follow the order of writeToParcel: base fields first, then longest_streak.
     */
    protected UserState(Parcel in) {
        super(in);

        longest_streak = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(longest_streak);
    }

    /**
     * synced is left out, so a new row starts unsynced (the column default) and the user sync
     * uploads it.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();

        contentValues.put("longest_streak", longest_streak);

        return contentValues;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longest_streak) {
        this.longest_streak = longest_streak;
    }
}

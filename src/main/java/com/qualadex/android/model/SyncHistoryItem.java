/*
 * Records one asset URI together with an update time and a priority flag. It is built either from
 * a URI alone, leaving the other fields at 0 and false, or from a database row. Each column is
 * read only if present, and priority is true only for the stored value 1.
 */
package com.qualadex.android.model;

import android.database.Cursor;

public class SyncHistoryItem {

    public int id;
    public String asset_uri;
    public long updated_at;
    public boolean priority;

    public SyncHistoryItem(String uri) {
        asset_uri = uri;
    }

    public SyncHistoryItem(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("id");
        if (index != -1) id = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_uri");
        if (index != -1) asset_uri = cursor.getString(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);

        index = cursor.getColumnIndex("priority");
        if (index != -1) priority = cursor.getInt(index) == 1;
    }

}

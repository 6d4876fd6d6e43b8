package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, selection and projection of one provider call. Selections added with
 * {@link #where(String, String...)} are ANDed, and their arguments are bound in the order they
 * were added. Values always go in as arguments, never into the SQL text.
 */
public class SelectionBuilder {

    private String mTable = null;
    private final Map<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    /**
     * Sets the table, or a join of tables, to work on. update and delete need a single table.
     *
     * @param table Table name or join clause.
     * @return This builder.
     */
    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a selection clause, ANDed with the ones already added. A null or empty selection is
     * ignored together with its arguments.
     *
     * @param selection Clause with ? placeholders, for example "id=?".
     * @param selectionArgs Values for the placeholders, in order.
     * @return This builder.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }

        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");

        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }

        return this;
    }

    /**
     * Qualifies a bare projection column with its table, for columns that appear in more than one
     * table of a join. For example "number" becomes "category_states.number AS number". A column
     * that the projection does not name bare is left alone.
     *
     * @param column Bare column name.
     * @param table Table to read it from.
     * @return This builder.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    /**
     * Renames a qualified projection column. For example "images.url" becomes
     * "images.url AS images_url".
     *
     * @param table Table of the column.
     * @param column Column name.
     * @param alias Name the cursor gives the column.
     * @return This builder.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        mProjectionMap.put(table + "." + column, table + "." + column + " AS " + alias);
        return this;
    }

    /**
     * Runs the query. Only an explicit projection is mapped; a null projection selects every
     * column. orderBy is passed through as written, so it may carry its own LIMIT clause.
     *
     * @param db Database to read.
     * @param distinct True for SELECT DISTINCT.
     * @param projection Columns, or null for all.
     * @param orderBy ORDER BY clause, or null.
     * @param limit LIMIT clause, or null.
     * @return Cursor over the result.
     */
    public Cursor query(SQLiteDatabase db, boolean distinct, String[] projection, String orderBy, String limit) {
        assertTable();
        String[] columns = null;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                final String mapped = mProjectionMap.get(projection[i]);
                columns[i] = (mapped != null) ? mapped : projection[i];
            }
        }
        return db.query(distinct, mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    /**
     * Updates the rows matching the selection.
     *
     * @return Number of rows updated.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        assertTable();
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    /**
     * Deletes the rows matching the selection, or every row when there is no selection.
     *
     * @return Number of rows deleted.
     */
    public int delete(SQLiteDatabase db) {
        assertTable();
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        return (mSelection.length() > 0) ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.isEmpty() ? null : mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    private void assertTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
    }
}

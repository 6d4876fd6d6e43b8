/*
 * Serves a single cache file read-only through the content provider interface. Each read path
 * (openFile, getType, query) first resolves the URI with getFile, and a null result becomes that
 * method's own refusal: FileNotFoundException, a null type or a null cursor. query answers with a
 * one-row MatrixCursor of OpenableColumns, so a receiving app can learn the name and size before
 * opening the stream. Insert, update and delete always throw.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.qualadex.android.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Shares the screenshot the app saves in its cache directory (getCacheDir()/screenshot) as
 * content://com.gwhizmobile.langemedicalflashcards.pathology.cache/screenshot, so a share or
 * feedback e-mail target can attach it. Read-only; no other file is served.
 */
public class CacheProvider extends ContentProvider {

    private static final String SCREENSHOT = "screenshot";

    @Override
    public boolean onCreate() {
        Debug.v();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        Debug.v("uri: %s, mode: %s", uri, mode);

        // Only mode "r" is accepted; "w", "rw" or "rwt" throw SecurityException before the file is
        // even looked up.
        if (!"r".equals(mode)) {
            throw new SecurityException("Read-only: " + uri);
        }
        File file = getFile(uri);
        // isFile also rejects a screenshot that has not been written yet or has been cleared from
        // the cache.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Decided from the URI alone, without checking that the file exists.
        return getFile(uri) != null ? "image/*" : null;
    }

    /**
     * Gives the display name and size of the screenshot (OpenableColumns); other columns are
     * left out.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Debug.v(uri);

        File file = getFile(uri);
        if (file == null) {
            return null;
        }
        // A null projection asks for all supported columns, name first and size second.
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }

        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        // Unknown columns are dropped rather than rejected, so count can be below
        // projection.length: {"_data", "_size"} gives count 1, holding only the size.
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = OpenableColumns.DISPLAY_NAME;
                values[count++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = OpenableColumns.SIZE;
                values[count++] = file.length();
            }
        }

        // Trimming both arrays to count keeps the column names and the row values aligned and
        // drops the unused null slots.
        String[] cursorColumns = new String[count];
        Object[] row = new Object[count];
        System.arraycopy(columns, 0, cursorColumns, 0, count);
        System.arraycopy(values, 0, row, 0, count);
        MatrixCursor cursor = new MatrixCursor(cursorColumns, 1);
        // For a missing file the cursor still has its columns but no rows.
        if (file.isFile()) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: " + uri);
    }

    /**
     * The cache file a URI names, or null when it names anything but the screenshot.
     */
    @Nullable
    private File getFile(@NonNull Uri uri) {
        List<String> segments = uri.getPathSegments();
        // getContext is null before the provider is attached; a path such as /screenshot/extra has
        // two segments and is refused.
        if (getContext() == null || segments.size() != 1 || !SCREENSHOT.equals(segments.get(0))) {
            return null;
        }
        return new File(getContext().getCacheDir(), SCREENSHOT);
    }
}

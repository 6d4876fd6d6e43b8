/*
 * Looks up the category status rows once and keeps the id of each of the four known status names
 * in a public field, so callers can compare stored status ids without querying again. getInstance
 * creates the shared object on the first call, and its constructor runs setup immediately. Later
 * calls return that object and ignore their context argument. A field stays INVALID_STATUS when no
 * row carries its name.
 */
package com.qualadex.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * This class is intended to cache the category status.
 */
public class CategoryStatus {

    public static final int INVALID_STATUS = 0;

    public static final String NOT_STARTED = "not-started";

    public static final String IN_PROGRESS = "in-progress";

    public static final String COMPLETED = "completed";

    public static final String RESTARTED = "restarted";

    public int notStarted = INVALID_STATUS;

    public int inProgress = INVALID_STATUS;

    public int completed = INVALID_STATUS;

    public int restarted = INVALID_STATUS;

    private Context context;

    /**
     * Assigned only inside the synchronized getInstance, so setup runs once for the life of the
     * instance and later changes to the status table are not reflected in these fields.
     */
    private static volatile CategoryStatus instance = null;

    private CategoryStatus(Context context) {
        Debug.v(context);
        this.context = context;

        setup();
    }

    public static synchronized CategoryStatus getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStatus(context);
        }

        return instance;
    }

    private void setup() {
        Debug.v();

        // With a null context nothing is queried and every id stays at INVALID_STATUS (0).
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(
                    DatabaseContract.CategoryStatuses.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            // The query may return null; the finally block closes a non-null cursor even when an
            // unknown name throws below.
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryStatusAsset categoryStatusAsset = new CategoryStatusAsset(cursor);
                        int assetId = categoryStatusAsset.getId();

                        // Each known name sets its own field; a repeated name overwrites the
                        // earlier id, so the last matching row wins.
                        switch (categoryStatusAsset.getName()) {
                            case NOT_STARTED:
                                notStarted = assetId;
                                break;
                            case IN_PROGRESS:
                                inProgress = assetId;
                                break;
                            case COMPLETED:
                                completed = assetId;
                                break;
                            case RESTARTED:
                                restarted = assetId;
                                break;
                            default:
                                // Any name outside the four constants aborts setup, and the
                                // exception propagates out of getInstance before instance is
                                // assigned, so instance stays null and the next call queries
                                // again.
                                throw new UnsupportedOperationException("Unknown flashcard status: " + categoryStatusAsset.getName());
                        }
                    } while (cursor.moveToNext());
                }

                } finally {
                    cursor.close();
                }
            }
        }
    }
}

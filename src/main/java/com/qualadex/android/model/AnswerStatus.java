/*
 * Process-wide holder that maps the three answer status names to their row ids in the answer
 * statuses table. getInstance creates it on first use and runs one query over every status row; a
 * status missing from the table leaves its id at INVALID_STATUS. destroy drops the instance so the
 * next getInstance queries again.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

// Holds the database ids of the answer statuses, loaded once per instance.
public class AnswerStatus {

    public static final String UNANSWERED   = "unanswered";
    public static final String INCORRECT    = "incorrect";
    public static final String CORRECT      = "correct";

    /**
     * Zero marks a status whose row was not found; it is the starting value of all three ids.
     */
    public static final int INVALID_STATUS  = 0;

    public int unanswered   = INVALID_STATUS;
    public int incorrect    = INVALID_STATUS;
    public int correct      = INVALID_STATUS;

    private Context context = null;
    private static volatile AnswerStatus instance = null;

    private AnswerStatus(final Context context) {
        Debug.v(context);
        this.context = context;
        setup();
    }

    /**
     * Only the context of the call that builds the instance is kept; later calls with another
     * context reuse the existing instance unless unanswered is still invalid.
     */
    public static synchronized AnswerStatus getInstance(final Context context) {
        // Built before the first content sync brought the status rows, the ids are all invalid;
        // such an instance is built again.
        if (instance == null || instance.unanswered == INVALID_STATUS) {
            instance = new AnswerStatus(context);
        }
        return instance;
    }

    private void setup() {
        Debug.v();
        if (context != null) {
            String selection = null;
            String[] selectionArgs = null;
            Cursor cursor = context.getContentResolver().query(DatabaseContract.AnswerStatuses.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do
                    {
                        AnswerStatusAsset answerStatus = new AnswerStatusAsset(cursor);
                        int statusId = answerStatus.getId();
                        // Any name besides the three constants throws; the finally block closes
                        // the cursor, the exception propagates out of getInstance, and the
                        // previous instance, if any, stays in place.
                        switch (answerStatus.getName()) {
                            case UNANSWERED:
                                unanswered = statusId;
                                break;
                            case INCORRECT:
                                incorrect = statusId;
                                break;
                            case CORRECT:
                                correct = statusId;
                                break;
                            default:
                                throw new UnsupportedOperationException("Unknown flashcard status: " + answerStatus.getName());
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    public static void destroy() {
        instance = null;
    }
}

package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Singleton holding the database ids of the flashcard statuses, loaded from the
 * flashcard statuses table.
 */
public class FlashcardStatus {
    //
    // Constants
    //
    public static final int INVALID_STATUS = 0;
    public static final String UNANSWERED = "unanswered";
    public static final String GREEN = "green";
    public static final String YELLOW = "yellow";
    public static final String RED = "red";

    //
    // Body Fields
    //

    public int unanswered = INVALID_STATUS;
    public int green =INVALID_STATUS;;
    public int yellow =INVALID_STATUS;;
    public int red =INVALID_STATUS;;

    //
    // Construct
    //

    private Context context;
    /**
     * getInstance is synchronized, so concurrent first calls still build only one instance. Only
     * the context from the first call is kept; later contexts are ignored.
     */
    private static volatile FlashcardStatus instance = null;

    private FlashcardStatus(Context context) {
        Debug.v(context);
        this.context = context;
        setup();
    }

    public static synchronized FlashcardStatus getInstance(Context context) {
        // Built before the first content sync brought the status rows, the ids are all invalid;
        // such an instance is built again.
        if (instance == null || instance.unanswered == INVALID_STATUS) {
            instance = new FlashcardStatus(context);
        }
        return instance;
    }
    //
    // Setting Up
    //

    // Task is to set ids by querying DB
    private void setup() {
        Debug.v();

        // With no context, every id stays INVALID_STATUS.
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(
                    DatabaseContract.FlashcardStatuses.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        FlashcardStatusAsset flashcardStatusAsset = new FlashcardStatusAsset(cursor);
                        int id = flashcardStatusAsset.getId();
                        String name = flashcardStatusAsset.getName();

                        // Names must match the constants exactly, because the switch is case
                        // sensitive.
                        switch (name) {
                            case UNANSWERED:
                                unanswered = id;
                                break;
                            case GREEN:
                                green = id;
                                break;
                            case YELLOW:
                                yellow = id;
                                break;
                            case RED:
                                red = id;
                                break;
                            // There are only 4 types above ^. Throw an error if an unknown type was found.
                            default:
                                throw new UnsupportedOperationException("Unknown flashcard status: " + name);
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Get the flashcard status as a String value;
     * @param statusId the status id to translate
     * @return the string value for a status id (as it appears in DB); if the status is not green, yellow or red, return "unanswered"
     */
    public String getStatusString(int statusId) {
        // Checks run in this order, so ids still at INVALID_STATUS match first. With no rows
        // loaded, a status id of 0 yields GREEN.
        if (statusId == green) {
            return GREEN;
        } else if (statusId == yellow) {
            return YELLOW;
        } else if (statusId == red) {
            return RED;
        } else {
            return UNANSWERED;
        }

    }
    /**
     * Drops the cached instance, so the next getInstance call queries the table again with that
     * call's context.
     */
    public static void destroy() {
        instance = null;
    }
}

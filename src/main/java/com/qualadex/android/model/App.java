package com.qualadex.android.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;

/**
 * This class serves as an application knowledge holder, and allows to explicitly reference and
 * modify application singleton object and its data.
 */
public class App {

    /** Singleton instance of the AppAsset inner object. */
    private static AppAsset sInstance;

    /**
     * Returns the object instance, loading or creating it first if needed.
     *
     * @param context Context for the object.
     */
    public synchronized static AppAsset getInstance( @NonNull Context context ) {

        // Show debug message.
        Debug.v();

        // If the instance is not initialized,
        if (sInstance == null) {

            // Load the object from the database.
            sInstance = AssetHelper.loadAppAsset(context.getContentResolver());

            // If an object was not loaded,
            if (sInstance == null) {

                // Create a new object.
                sInstance = new AppAsset();
            }
        }

        // Return the object.
        return sInstance;
    }

    /**
     * Destroys the object.
     */
    public static void destroy() {

        // Show debug message.
        Debug.v();

        // Set the instance to null.
        sInstance = null;
    }
}

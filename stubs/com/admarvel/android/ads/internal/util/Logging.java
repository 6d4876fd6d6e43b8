/*
 * Stand-in for the AdMarvel ad SDK's internal logger; it writes to the Android log.
 */
package com.admarvel.android.ads.internal.util;

import android.util.Log;

public class Logging {

    public static void log(String message) {
        Log.d("AdMarvel", String.valueOf(message));
    }
}

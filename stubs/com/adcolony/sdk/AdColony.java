/*
 * Stand-in for the AdColony ad SDK's entry point. It reaches no ad network: configuring only keeps
 * the app options it was given.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private static AdColonyAppOptions sAppOptions;

    /**
     * The options given to the last configure, or null.
     */
    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }

    public static boolean configure(Activity activity, AdColonyAppOptions appOptions, String appId, String... zoneIds) {
        sAppOptions = appOptions;
        return true;
    }
}

/*
 * Stand-in for the AdColony ad SDK's entry point. It reaches no ad network: configuring only keeps
 * the app options, app id and zone ids it was given.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private static AdColonyAppOptions sAppOptions;
    private static String sAppId;
    private static String[] sZoneIds;

    /**
     * The options given to the last configure, or null.
     */
    public static AdColonyAppOptions getAppOptions() {
        return sAppOptions;
    }

    /**
     * The app id and zone ids given to the last configure, or null (for the host to inspect).
     */
    public static String getAppId() {
        return sAppId;
    }

    public static String[] getZoneIds() {
        return sZoneIds;
    }

    public static boolean configure(Activity activity, AdColonyAppOptions appOptions, String appId, String... zoneIds) {
        sAppOptions = appOptions;
        sAppId = appId;
        sZoneIds = zoneIds;
        return true;
    }
}

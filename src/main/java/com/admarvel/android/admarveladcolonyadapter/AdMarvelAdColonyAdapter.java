package com.admarvel.android.admarveladcolonyadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The AdColony adapter of the ad SDK: holds what AdColonyInitTask reads to configure AdColony and
 * the flags it records afterwards.
 */
public class AdMarvelAdColonyAdapter {

    /**
     * Set by AdColonyInitTask after a configure: exactly one is true.
     */
    static boolean initialisedWithServerParams = false;
    static boolean initialisedOnAppLaunch = false;

    /**
     * The user id passed to AdColony, or null.
     */
    String userId;

    /**
     * Used when no ad orientation ("portrait", "landscape" or "all") or multi-window value
     * ("true" or "false") is stored from the server.
     */
    String defaultOrientation;
    String defaultMultiWindow;

    /**
     * Called by the ad SDK when it is initialised with an AdColony configuration
     * ("version[;store][:YES]|appId|zone[|zone…]"): configures AdColony on the main thread.
     */
    public void initialize(Activity activity, String configString) {
        activity.runOnUiThread(new AdColonyInitTask(this, configString, activity, false));
    }

    /**
     * The app's version name, or null when it cannot be read.
     */
    String getClientAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The ad SDK's preferences, where the server's AdColony settings are stored.
     */
    SharedPreferences getAdMarvelPreferences(Activity activity) {
        return activity.getSharedPreferences("admarvel_preferences", Context.MODE_PRIVATE);
    }
}

/*
 * Parses a pipe-separated config string of app version, app ID and one or more zone IDs, then
 * configures the AdColony SDK on the caller's thread. The version comes from the adapter's client
 * app version, or from the config's first field when that is missing. The version may carry a
 * store after a semicolon. Ad orientation and multi-window settings are read from the adapter's
 * shared preferences, with the adapter's defaults used when a preference is absent or reads
 * "null". After configure, the task sets one of the adapter's two static init flags, chosen by
 * withServerParams. With fewer than three fields it does nothing.
 */
package com.admarvel.android.admarveladcolonyadapter;

import android.app.Activity;
import android.content.SharedPreferences;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.admarvel.android.ads.internal.util.Logging;

class AdColonyInitTask implements Runnable {
    final Activity activity;
    final String configString;
    final AdMarvelAdColonyAdapter adapter;
    /**
     * Chooses which static flag is set after configuring: server-params when true, app-launch when
     * false.
     */
    final boolean withServerParams;

    AdColonyInitTask(AdMarvelAdColonyAdapter adapter, String configString, Activity activity, boolean withServerParams) {
        this.adapter = adapter;
        this.configString = configString;
        this.activity = activity;
        this.withServerParams = withServerParams;
    }

    @Override
    public void run() {

        // parse the config string and init the AdColony SDK.
        String[] adNetworkSettingsArr = configString.split("\\|");
        // Version, app ID and at least one zone are required; shorter configs leave the SDK and
        // both flags untouched.
        if (adNetworkSettingsArr.length > 2) {
            String appVersion = adapter.getClientAppVersion(activity);


            // The literal text "null", in any case, counts as missing, so the config's first field
            // is used instead.
            if (appVersion == null || "null".equalsIgnoreCase(appVersion)) {
                appVersion = adNetworkSettingsArr[0];
            }

            String appId = adNetworkSettingsArr[1];
            String zoneId = adNetworkSettingsArr[2];

            // to support app with more than single zone.
            if (adNetworkSettingsArr.length > 3) {
                // Fields past the third are extra zones joined by commas, e.g. "v|app|z1|z2|z3"
                // gives zoneId "z1,z2,z3".
                for (int i = 3; i < adNetworkSettingsArr.length; i++) {
                    zoneId = zoneId.concat(","
                            + adNetworkSettingsArr[i]);
                }
            }

            String[] albaMedia = zoneId.split(",");
            String storeName = "google";

            String allowAlbaMedia = "";
            // Anything after the first colon is dropped from the version, e.g. "2.1;amazon:YES"
            // keeps "2.1;amazon".
            String[] versionString = appVersion.split(":");
            if (versionString.length > 1) {
                allowAlbaMedia = versionString[1].trim();
                if (allowAlbaMedia.equalsIgnoreCase("YES")) {

                }
            }
            // A semicolon splits version from store; without one the store stays "google", while
            // "2.1;amazon" gives version "2.1" and store "amazon".
            String[] versionAndStore = versionString[0].split(";");
            if (versionAndStore.length == 1) {
                storeName = "google";
            } else {
                storeName = versionAndStore[1];
            }
            appVersion = versionAndStore[0];
            String adColonyVersionString = "version:" + appVersion
                    + ",store:" + storeName;

            // Starts from the SDK's current options when it returns some, otherwise from a new
            // options object.
            AdColonyAppOptions appOptions = AdColony.getAppOptions();
            if (appOptions == null) {
                appOptions = new AdColonyAppOptions();
            }
            appOptions.setAppVersion(appVersion);
            appOptions.setOriginStore(storeName);

            // populate userId only if it is not null or empty string.
            if (adapter.userId != null && adapter.userId.length() > 0) {
                appOptions.setUserID(adapter.userId);
            }


            String adcServerAdOrientation = null;
            String adcServerMultiWindow = null;

            // With no preferences both values stay null, so the adapter defaults below can apply.
            SharedPreferences sharedPreference = adapter.getAdMarvelPreferences(activity);
            if (sharedPreference != null) {
                // The "NULL" default matches the case-insensitive "null" checks below, so an
                // absent key also falls back to the adapter defaults.
                adcServerAdOrientation = sharedPreference.getString("adc_server_ad_orientation", "NULL");
                adcServerMultiWindow = sharedPreference.getString("adc_server_multiwindowenabled", "NULL");
            }

            if ((adcServerAdOrientation == null || "null".equalsIgnoreCase(adcServerAdOrientation))
                    && adapter.defaultOrientation != null && adapter.defaultOrientation.length() > 0) {
                adcServerAdOrientation = adapter.defaultOrientation;
            }

            if ((adcServerMultiWindow == null || "null".equalsIgnoreCase(adcServerMultiWindow))
                    && adapter.defaultMultiWindow != null && adapter.defaultMultiWindow.length() > 0) {
                adcServerMultiWindow = adapter.defaultMultiWindow;
            }

            // Landscape maps to 1, portrait to 0 and all to 2; any other text leaves the
            // orientation option as it was.
            if (adcServerAdOrientation != null) {
                if ("landscape".equalsIgnoreCase(adcServerAdOrientation)) {
                    appOptions.setRequestedAdOrientation(1);
                } else if ("portrait".equalsIgnoreCase(adcServerAdOrientation)) {
                    appOptions.setRequestedAdOrientation(0);
                } else if ("all".equalsIgnoreCase(adcServerAdOrientation)) {
                    appOptions.setRequestedAdOrientation(2);
                }
            }

            // Only "true" or "false", in any case, change the multi-window option; other values
            // leave it as it was.
            if (adcServerMultiWindow != null) {
                if ("true".equalsIgnoreCase(adcServerMultiWindow)) {
                    appOptions.setMultiWindowEnabled(true);
                } else if ("false".equalsIgnoreCase(adcServerMultiWindow)) {
                    appOptions.setMultiWindowEnabled(false);
                }
            }

            // Each zone is passed as its own array entry, split back out of the comma-joined
            // string.
            AdColony.configure(activity, appOptions, appId,
                    albaMedia);
            Logging.log("Initializing AdColony: " + adColonyVersionString + "; appId: "
                    + appId + "; zoneId: " + zoneId);

            // Exactly one of the two static flags ends up true after a successful parse.
            if (withServerParams) {
                AdMarvelAdColonyAdapter.initialisedWithServerParams = true;
                AdMarvelAdColonyAdapter.initialisedOnAppLaunch = false;
            } else {
                AdMarvelAdColonyAdapter.initialisedWithServerParams = false;
                AdMarvelAdColonyAdapter.initialisedOnAppLaunch = true;
            }
        }
    }
}

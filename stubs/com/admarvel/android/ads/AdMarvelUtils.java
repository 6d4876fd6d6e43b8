/*
 * Stand-in for the AdMarvel ad SDK's AdMarvelUtils. It reaches no ad network: initialising hands
 * each network's configuration to that network's adapter when the app ships one, as the SDK does.
 */
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.Map;

public class AdMarvelUtils {

    /**
     * The ad networks the SDK can mediate.
     */
    public enum SDKAdNetwork {
        ADCOLONY
    }

    /**
     * Why an ad request failed. The stand-in never fails a request.
     */
    public enum ErrorReason {
    }

    /**
     * The class of the AdColony adapter that the SDK looks for in the app.
     */
    private static final String ADCOLONY_ADAPTER = "com.admarvel.android.admarveladcolonyadapter.AdMarvelAdColonyAdapter";

    /**
     * Sets up each network that has an adapter in the app with its configuration.
     */
    public static void initialize(Activity activity, Map<SDKAdNetwork, String> appIds) {
        String config = appIds == null ? null : appIds.get(SDKAdNetwork.ADCOLONY);
        if (config == null) {
            return;
        }
        try {
            Object adapter = Class.forName(ADCOLONY_ADAPTER).newInstance();
            adapter.getClass().getMethod("initialize", Activity.class, String.class).invoke(adapter, activity, config);
        } catch (ReflectiveOperationException e) {
            // No adapter for the network in the app: the network is left out.
        }
    }
}

/*
 * Stand-in for the AdMarvel ad SDK's AdMarvelUtils. It reaches no ad network: initialising the
 * SDK's ad networks does nothing.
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
     * Would set up each network with its app id; the stand-in sets up none.
     */
    public static void initialize(Activity activity, Map<SDKAdNetwork, String> appIds) {
    }
}

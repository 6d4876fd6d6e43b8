package com.belmenia.sdk;

/**
 * This class is for internal use only. It contains shared variables and constants for all classes.
 */
class Global {

    /** Internal constants **/
    public static final boolean DEBUG = false;
    public static final String LOG_TAG = "Carnival";

    public static final String CARNIVAL_MESSAGE_RECEIVED = "com.belmenia.MessageIntent";
    /** This intent gets launched for all carnival inApp messages tapped. */
    public static final String CARNIVAL_IN_APP_TAPPED
            = "com.carnivalmobile.DISPLAY_STREAM";
    public static final String PREFS_KEY = "CorePushPrefs";
    /**
     * Both publish paths in GcmIntentService read this key to derive the notification ID.
     */
    public static final String EXTRA_NOTIFICATION_ID = "_nid";
    @Deprecated
    public static final String EXTRA_MESSAGE_URI = "EXTRA_MESSAGE_URI";

    /** Internal Constants **/
    public static final String PLATFORM = "Android";
    public static final String API_VERSION = "7";
    public static final String SDK_VERSION = "4.0.0";

    // Default URL of the API
    private static String BASE_URL = "https://devices.push-sdk.example";

    /**
     * Sets the base url of the API. Stops the engine if the url changes.
     *
     * @param url Url for the api that the client should use.
     */
    protected static void setBaseURL(final String url){
        // Only one trailing slash is removed: "x//" becomes "x/".
        final String trimmed = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        if (!BASE_URL.equalsIgnoreCase(trimmed)) {
            Carnival.stopEngine();
        }
        BASE_URL = trimmed;
    }

    /**
     * Gets the base url of the API
     * @return the base url, without a trailing slash
     */
    protected static String getBaseURL() {
        return BASE_URL;
    }
}

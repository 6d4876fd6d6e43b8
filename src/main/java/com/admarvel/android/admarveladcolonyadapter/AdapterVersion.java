/*
 * Holds the adapter version string in a static field that is not final.
 */
package com.admarvel.android.admarveladcolonyadapter;

class AdapterVersion {
    static String VERSION = "3.2.0";
}

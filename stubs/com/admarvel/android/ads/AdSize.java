/*
 * Stand-in for the AdMarvel ad SDK's banner sizes.
 */
package com.admarvel.android.ads;

public enum AdSize {
    HEIGHT_50
}

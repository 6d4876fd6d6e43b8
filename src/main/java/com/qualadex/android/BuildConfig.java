package com.qualadex.android;

/**
 * Build flags. A seed build downloads all content to make the shipped database; an alpha build
 * is a pre-release for testers. This build is neither.
 */
public final class BuildConfig {
    public static final boolean SEED = false;
    public static final boolean ALPHA = false;
}

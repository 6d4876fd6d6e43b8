package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Static helpers that mark provider URIs with query parameters. The parameters never change the
 * path segments, so UriMatcher and the get*Id(uri) helpers of DatabaseContract read the same
 * values with or without them.
 */
public class DatabaseContractHelper {

    /**
     * Set to "true" on URIs written by a sync adapter. DatabaseProvider sends no change
     * notification for them.
     */
    private static final String CALLER_IS_SYNC_ADAPTER = "caller_is_syncadapter";

    /**
     * The account whose state rows a URI reads or writes, in place of the active user.
     */
    private static final String OVERRIDE_ACCOUNT_NAME = "override_account_name";

    /**
     * Set to "true" to make DatabaseProvider run the query as SELECT DISTINCT.
     */
    private static final String QUERY_DISTINCT = "query_distinct";

    private static final String DISTINCT = "DISTINCT ";

    private DatabaseContractHelper() {
    }

    /**
     * Returns the uri marked as called from a sync adapter.
     *
     * @param uri Uri to mark.
     * @return The same uri with the sync adapter parameter added.
     */
    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    /**
     * Returns true when the uri was marked by {@link #setUriAsCalledFromSyncAdapter(Uri)}.
     */
    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(CALLER_IS_SYNC_ADAPTER));
    }

    /**
     * Returns the uri with the given account name as the account override. A null account name
     * returns the uri unchanged, so the provider falls back to the active user.
     *
     * @param uri Uri to mark.
     * @param accountName Account name to use, or null.
     * @return The uri carrying the account name.
     */
    public static Uri addOverrideAccountName(Uri uri, String accountName) {
        if (accountName == null) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter(OVERRIDE_ACCOUNT_NAME, accountName).build();
    }

    /**
     * Returns the account name added by {@link #addOverrideAccountName(Uri, String)}, or null.
     */
    public static String getOverrideAccountName(Uri uri) {
        return uri.getQueryParameter(OVERRIDE_ACCOUNT_NAME);
    }

    /**
     * Returns true when the uri asks for a distinct query. No URI built by the app sets this, so
     * projections that need DISTINCT lead with {@link #formatQueryDistinctParameter(String)}.
     */
    public static boolean isQueryDistinct(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(QUERY_DISTINCT));
    }

    /**
     * Prefixes a projection column with DISTINCT. It has to be the first column of the projection,
     * and the cursor still names the column without the prefix: "DISTINCT flashcards.id" is read
     * back as "id".
     *
     * @param column Column, for example "flashcards.id".
     * @return "DISTINCT " followed by the column.
     */
    public static String formatQueryDistinctParameter(String column) {
        return DISTINCT + column;
    }
}

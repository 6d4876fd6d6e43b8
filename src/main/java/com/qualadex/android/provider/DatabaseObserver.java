/*
 * Maps each changed provider URI to its DatabaseUriEnum and, when the purchase receipts collection
 * changes, has Analytics refresh trial status and purchased package info.
 */
package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.qualadex.android.Debug;
import com.qualadex.android.analytics.Analytics;

/**
 * Observer for handling changes in content provider
 */
public class DatabaseObserver extends ContentObserver {

    private DatabaseProviderUriMatcher mUriMatcher;

    public DatabaseObserver(Handler handler){
        super(handler);
        mUriMatcher = new DatabaseProviderUriMatcher();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Debug.v(uri);
        // The bare base URI is not among the matcher's registered paths, so it is skipped before
        // matching.
        if(!uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);
            switch (matchingUriEnum) {
                // Only the collection URI lands here; a single receipt URI matches
                // PURCHASE_RECEIPT_ID instead and is ignored.
                case PURCHASE_RECEIPTS:
                    Analytics.getInstance().updateTrialStatus();
                    Analytics.getInstance().updatePurchasedPackageInfo();
                    break;
            }
        }
    }
}

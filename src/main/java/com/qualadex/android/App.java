package com.qualadex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseObserver;

/**
 * The application. It starts analytics, watches the content provider for receipt changes, and
 * counts the live activities (BaseActivity reports each one's creation and destruction) to know
 * when the app comes to the front.
 */
public class App extends Application {

    /**
     * Activities created and not yet destroyed.
     */
    private int mActivityCount;

    /**
     * Set when the last activity ended for a configuration change, so its re-creation does not
     * count as the app coming to the front.
     */
    private boolean mChangingConfigurations;

    @Override
    public void onCreate() {
        super.onCreate();

        Debug.v();

        Analytics.getInstance().initialize(this);

        // Facebook login runs only once its SDK is started with the app's id.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);

        // Notifications for every provider uri reach the observer, which acts on receipt changes.
        getContentResolver().registerContentObserver(DatabaseContract.BASE_CONTENT_URI, true,
                new DatabaseObserver(new Handler()));
    }

    /**
     * Called from BaseActivity.onCreate.
     */
    public void activityStarted() {
        Debug.v("activities: %d", mActivityCount);

        if (mActivityCount == 0 && !mChangingConfigurations) {
            // The app comes to the front. Trials expire with time alone, with no receipt change
            // for the observer to see, so their status is refreshed here.
            Analytics.getInstance().updateTrialStatus();
        }

        mActivityCount++;
        mChangingConfigurations = false;
    }

    /**
     * Called from BaseActivity.onDestroy.
     */
    public void activityEnded(@NonNull Activity activity) {
        mActivityCount = Math.max(0, mActivityCount - 1);
        mChangingConfigurations = activity.isChangingConfigurations();

        Debug.v("activities: %d, changingConfigurations: %b", mActivityCount, mChangingConfigurations);
    }
}

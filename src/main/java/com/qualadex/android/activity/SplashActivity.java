/*
 * Shows a splash screen whose title comes from two product vars, then runs startup work on a
 * background AsyncTask. That work resets the app singletons, sets up sync, records the first
 * launch and initializes the FDB, while keeping the splash up for at least START_DELAY. Once the
 * task finishes, launchActivity either sends a user without a token to the account activity or
 * identifies the user in analytics and opens the home screen. A Gwhiz migration runs first when
 * one applies. Results from the account activity come back through onActivityResult and re-enter
 * launchActivity.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.GwhizHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.App;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {

    /**
     * The minimum total time on the splash counts the time spent in initialize(). If initialize()
     * takes 1500 ms, the loop sleeps about 500 ms more, in 100 ms steps.
     */
    private static final int START_DELAY = 2000; // in milliseconds
    public static final String KEY_HAS_OPENED_APP = "HasOpenedApp";

    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Void> mStartupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Load in the product var for this page
        ProductVarAsset titleVar1 = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.welcome_screen_prepare_text_line_1));
        ProductVarAsset titleVar2 = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.welcome_screen_prepare_text_line_2));

        // The title is replaced only when the first var exists, so a second var on its own is
        // ignored. The lines are joined with a <br/> tag because the text is rendered as HTML.
        if (titleVar1 != null) {
            // Build the title for the entire product
            String title = titleVar1.getValue();

            if (titleVar2 != null) {
                title += "<br/>" + titleVar2.getValue();
            }

            TextView splashTitle = (TextView) findViewById(R.id.title);
            splashTitle.setText(Html.fromHtml(title));
        }

        mStartupTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Debug.v();

                long startTime = System.currentTimeMillis();

                initialize();

                // Delay for remainder of total delay time.
                try {
                    while ((System.currentTimeMillis() - startTime) < START_DELAY) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ie) {
                    Debug.v(ie);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void ignored) {
                Debug.v();

                // This runs on the UI thread after startup. The plain startup path passes result
                // code 0 and a null method and message.
                launchActivity(0, null, null);
            }
        };

        mStartupTask.execute();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Debug.v();

        if (mStartupTask != null) {
            mStartupTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the user account activity
        if (requestCode == 71) {
            Debug.v("Result: %d", resultCode);

            if (resultCode == 202 || resultCode == 201) {
                launchActivity(resultCode, data.getStringExtra(getString(R.string.property_method)), data.getStringExtra("user_action"));
            }
        }
    }

    private void initialize() {
        Debug.v();

        // Each destroy is followed by getInstance, so each singleton is rebuilt here instead of
        // being reused from an earlier run.
        App.destroy();
        App.getInstance(mContext);

        FlashcardStatus.destroy();
        FlashcardStatus.getInstance(this);

        AnswerStatus.destroy();
        AnswerStatus.getInstance(this);

        // Setup any/all application sync account(s) for the app.
        SyncUtils.setupSyncAccounts(this);

        // Run general content sync in the background.
        SyncUtils.syncContent();

        // Preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The false default makes a fresh install count as a first open. The flag is written once,
        // and apply() saves it asynchronously.
        boolean hasOpenedAppBefore = sharedPrefs.getBoolean(KEY_HAS_OPENED_APP, false);

        Debug.v("hasOpenedAppBefore: %b", hasOpenedAppBefore);

        if (!hasOpenedAppBefore) {
            // Mark that the user has open the app.
            sharedPrefs.edit()
                    .putBoolean(KEY_HAS_OPENED_APP, true)
                    .apply();
        }

        // Initialize the FDB.
        FdbData.getInstance().initialize(this);
    }

    private void launchActivity(int userAccountResultCode, @Nullable String accountMethod, @Nullable final String message) {
        Debug.v("message: %s", message);

        // While a content update is in progress the launch is skipped, and nothing in this class
        // tries it again.
        if (mContentUpdateInProgress) {
            Debug.v("Content update in progress. Ignoring start.");
        } else {
            UserAsset user = AssetHelper.loadUser(this, UserHelper.getActiveUser(this));
            Debug.v("user: %s", user);

            // A missing user or a missing token both lead to the account activity, whose result
            // returns through onActivityResult.
            if (user == null || user.getAuthenticationToken() == null) {
                FragmentFactory.startUserAccountActivityForResults(this, null);
            } else {
                // Values may be null; accountMethod is null on the startup path, and HashMap
                // accepts null values.
                HashMap<String, String> identifyingProperties = new HashMap<>();
                identifyingProperties.put(getString(R.string.property_result_code), String.valueOf(userAccountResultCode));
                identifyingProperties.put(getString(R.string.property_method), accountMethod);
                identifyingProperties.put(getString(R.string.first_name), user.getFirstName());
                Analytics.getInstance().identify(user.getEmail(), identifyingProperties);

                // Migrate the Gwhiz user first when upgrading from the Gwhiz app.
                if (GwhizHelper.isUpgradingGwhizApp(this)) {
                    // The home screen opens only from inside this callback, so it waits until the
                    // migration reports back.
                    GwhizHelper.migrateGwhizUser(mContext, user, new com.qualadex.android.Callback<String>() {

                        @Override
                        public void handleResult(String gwhizMessage) {
                            Debug.v("Gwhiz migration complete");

                            // Use Gwhiz message. If none, use the given message (this might be null too, but we accept it).
                            String s = gwhizMessage == null ? message : gwhizMessage;
                            launchHomeActivity(s);
                        }
                    });
                } else {
                    launchHomeActivity(message);
                }
            }
        }
    }

    private void launchHomeActivity(@Nullable String message) {
        // Starts a user sync just before opening home, on both the migration path and the direct
        // path.
        SyncUtils.syncUser(true);
        FragmentFactory.startHomeActivity(this, getIntent(), message);
    }

}

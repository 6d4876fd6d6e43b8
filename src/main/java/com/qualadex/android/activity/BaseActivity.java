package com.qualadex.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.qualadex.android.App;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.billing.BillingHelper;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.TrialBannerFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;

/**
 * Base for the app's activities. Subclasses supply the layout through getContentView(). The layout
 * may hold R.id.toolbar and R.id.coordinator_layout; when either is missing, the title, up button
 * and Snackbar calls do nothing. Sync broadcasts reach this activity only while it is resumed.
 */
public abstract class BaseActivity extends AppCompatActivity {


    // State
    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected boolean mIsRunning;
    private long appStartTime;

    // Broadcast
    private BroadcastReceiver mBroadcastReceiver;

    // Assets
    protected ArrayList<? extends Asset> mAssets;

    // Navigation item
    protected NavigationItemAsset mNavigationItemAsset;
    private NavigationGroupAsset mAboutNavigationGroupAsset;

    // ActionBar
    private ActionBar mActionBar;

    // Dialog
    private ProgressDialog mDialog;

    // Content update flag
    protected boolean mContentUpdateInProgress;

    // Coordinator layout
    protected CoordinatorLayout mCoordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        ((App)getApplication()).activityStarted();

        // Save context
        mContext = this;

        // Get the fragment manager
        mFragmentManager = getFragmentManager();

        // Get the activity layout
        setContentView(getContentView());

        // Get the coordinator layout used for messages
        mCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);

        // Get the toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);

            // Save the action bar
            mActionBar = getSupportActionBar();
            // Every screen but HomeActivity gets an up arrow, and pressing it goes through
            // onBackPressed.
            showHomeAsUp(!(this instanceof HomeActivity));
            setToolbarTitle("");
        }

        // Get bundle
        Intent intent = getIntent();
        // The navigation item and assets come nested under "key_intent_extra". Without that
        // bundle, both fields stay null.
        Bundle bundle = intent.getBundleExtra("key_intent_extra");

        if(bundle != null) {
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
            mAssets = bundle.getParcelableArrayList("key_assets");
        }

        Debug.v("Navigation item: %s, assets: %s", mNavigationItemAsset, (mAssets == null ? "null" : mAssets.size()));

        // Look up about navigation group
        mAboutNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), "about");

        // Created once here, but registered only between onResume and onPause. Broadcasts sent
        // while paused are lost, so onResume re-reads the sync state from preferences instead.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Debug.v(intent);

                // Get the action
                switch(intent.getAction()) {
                    case "SYNC_FORCED_CONTENT_UPDATE": // Forced content update
                    case "SYNC_PRIORITY_ASSETS": // Priority assets are being synced only
                        Debug.v();

                        // Get the content update in progress value
                        boolean contentUpdateInProgress = intent.getBooleanExtra("SYNC_CONTENT_UPDATE_DIALOG", false);
                        Debug.v("contentUpdateInProgress: %b", contentUpdateInProgress);

                        // Show the app is upgrading dialog and allow restart
                        showAppIsUpgradingDialog(contentUpdateInProgress, true);

                        break;
                    case "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_AUTHENTICATE": // Handle authentication

                        Debug.v("Re-authenticate user request.");

                        boolean isSplashScreen = mContext instanceof SplashActivity;
                        boolean isUserAccount = mContext instanceof UserAccountActivity;

                        // Assumes a UserAccountActivity always carries a navigation item.
                        // USER_PROFILE is the extra set by the user account menu entry.
                        boolean isProfile = (isUserAccount && mNavigationItemAsset.getExtraInt() == UserAccountActivity.USER_PROFILE);

                        Debug.v("Splash: %b, UserAccount: %b, Profile: %b", isSplashScreen, isUserAccount, isProfile);

                        // Check the user
                        if(((!(isSplashScreen) && !(isUserAccount)) || isProfile)) {

                            // Check the user action
                            if(intent.getIntExtra(UserAccountActivity.USER_ACTION, UserAccountActivity.USER_IGNORE) == UserAccountActivity.USER_SIGN_IN) {
                                Debug.v("Requested user sign in.");

                                // Open the user
                                FragmentFactory.startUserAccountActivityForResults((Activity)mContext, getString(R.string.ua_message_session_expired_please_sign_back_in));
                            }
                        }

                        break;
                    case "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED": // User sync completed
                        Debug.v();

                        // Handle sync completed
                        syncUserCompleted();

                        break;
                    case "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED": // Content sync completed

                        Debug.v();

                        // Handle sync completed
                        syncContentCompleted();

                        // Check for showing/dismissing sync upgrade dialog
                        checkForSyncUpgradeDialogStatus();

                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        // The activity is running
        mIsRunning = true;

        // Save the app start time
        appStartTime = System.currentTimeMillis();

        // Check for valid receiver
        if(mBroadcastReceiver != null) {

            // Register the receivers
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SYNC_FORCED_CONTENT_UPDATE");
            intentFilter.addAction("SYNC_PRIORITY_ASSETS");
            intentFilter.addAction("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_UPDATE");
            intentFilter.addAction("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_AUTHENTICATE");
            intentFilter.addAction("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED");
            intentFilter.addAction("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED");

            Debug.v("Registering receiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Check for sync upgrade dialog status
        checkForSyncUpgradeDialogStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Debug.v();

        // The activity is not running
        mIsRunning = false;

        // Check for valid receiver
        if(mBroadcastReceiver != null) {

            Debug.v("Unregistering receiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }

        // Common uploads
        SyncUtils.uploadStates(mContext, null);

        // Dismiss the app is upgrading dialog without restart
        showAppIsUpgradingDialog(false,false);

        // Analytics
        Analytics.getInstance().flush(appStartTime);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Debug.v();

        // Load the main menu
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem;

        // Disable showing user account in user account menu
        menuItem = menu.findItem(R.id.user_account);
        // An entry that leads to the current screen is hidden and disabled.
        if(menuItem != null && (this instanceof UserAccountActivity)) {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }

        // Disable showing upgrade in upgrade menu
        menuItem = menu.findItem(R.id.action_upgrade);
        if(menuItem != null && (this instanceof UpgradeActivity)) {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }

        // Enable showing about if the about group is available
        menuItem = menu.findItem(R.id.action_about);
        // About is made visible only when the "about" navigation group was found in onCreate.
        if(menuItem != null && mAboutNavigationGroupAsset != null) {
            menuItem.setVisible(true);
            menuItem.setEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        boolean rc = true;

        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:

                onBackPressed();

                break;

            case R.id.action_upgrade:

                // Track
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);

                // Show upgrade
                NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
                // Reads the current navigation item, so this entry needs mNavigationItemAsset to
                // be set.
                upgradeNavigationItemAsset.setId(mNavigationItemAsset.getId());
                upgradeNavigationItemAsset.setNavigationDestination("upgrade");
                FragmentFactory.setFragment(this, upgradeNavigationItemAsset);

                break;
            case R.id.user_account:

                // Open user account fragment
                NavigationItemAsset userNavigationItemAsset = new NavigationItemAsset();
                userNavigationItemAsset.setNavigationDestination("user_account");
                // The SYNC_AUTHENTICATE handler treats USER_PROFILE as the profile view.
                userNavigationItemAsset.setExtraInt(UserAccountActivity.USER_PROFILE);
                FragmentFactory.setFragment(this, userNavigationItemAsset);

                break;

            case R.id.action_about:
                if(mAboutNavigationGroupAsset != null) {
                    // Open group fragment
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("about");
                    navigationItemAsset.setResourceId(mAboutNavigationGroupAsset.getId());
                    navigationItemAsset.setName(getString(R.string.about_this_app));
                    FragmentFactory.setFragment(this, navigationItemAsset);
                }
                break;

            default:

                // Call the super method
                rc = super.onOptionsItemSelected(item);

        }

        // Return result
        return rc;
    }

    @Override
    public void onBackPressed() {

        Debug.v();

        // Get the back stack count
        int count = mFragmentManager.getBackStackEntryCount();
        Debug.v("count: %d", count);

        // Check the count
        if (count > 1) {
            mFragmentManager.popBackStackImmediate();
        } else {

            // Finish the activity
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Debug.v();

        // Activity has ended
        ((App)getApplication()).activityEnded(this);

        // Call the super method
        super.onDestroy();
    }

    /**
     * Displays the activity's content view.
     * Sub classes must override this method.
     * @return  The resource id to use for the activity's layout.
     */
    public abstract int getContentView();

    /**
     * Shows a notification message using Snackbar.
     * @param messageResourceId The ID of the notification message string resource.
     */
    public void showMessage(int messageResourceId) {
        Debug.v();
        showMessage(messageResourceId, Snackbar.LENGTH_LONG);
    }

    /**
     * Shows a notification message using Snackbar.
     * @param messageResourceId The ID of the notification message string resource.
     * @param duration          How long to display the message.
     */
    public void showMessage(int messageResourceId, int duration) {
        Debug.v();
        showMessage(getString(messageResourceId), duration);
    }

    /**
     * Shows a notification message using Snackbar.
     * @param message           The notification message.
     */
    public void showMessage(@NonNull String message) {
        Debug.v();
        showMessage(message, Snackbar.LENGTH_LONG);
    }

    /**
     * Shows a notification message using Snackbar.
     * @param message           The notification message.
     * @param duration          How long to display the message.
     */
    public void showMessage(@NonNull String message, int duration) {
        Debug.v("message: %s", message);
        // Without a coordinator layout the message is dropped silently.
        if(mCoordinatorLayout != null) {
            Snackbar.make(mCoordinatorLayout, message, duration).show();
        }
    }

    public void showHomeAsUp(boolean flag) {
        Debug.v(flag);

        // Does nothing when the layout has no toolbar.
        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(flag);
            mActionBar.setHomeButtonEnabled(flag);
        }
    }

    @Nullable
    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    /**
     * Check and shows/dismisses sync upgrade dialog.
     */
    private void checkForSyncUpgradeDialogStatus() {

        Debug.v();

        // Get content update keys
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isForcedContentUpdate = prefs.getBoolean("SYNC_FORCED_CONTENT_UPDATE", false);
        boolean isContentPriorityAssets = prefs.getBoolean("SYNC_PRIORITY_ASSETS", false);

        // Determine if the content update is in progress
        boolean isContentUpdateInProgress = isForcedContentUpdate || isContentPriorityAssets;

        // Show app is upgrading dialog
        showAppIsUpgradingDialog(isContentUpdateInProgress, true);
    }

    /**
     * Hook for subclasses. It runs on content sync completion, before the upgrade dialog check.
     */
    protected void syncContentCompleted() {
        Debug.v();
    }


    /**
     * Sync user data completed event occurs (UserAsset, UserEntitlementAsset,
     * UserPreferenceAsset or UserScoreAsset).
     */
    protected void syncUserCompleted() {
        Debug.v();

        // Get the container fragment
        FragmentManager fragmentManager = mFragmentManager;
        // Only HomeFragment and DrugListFragment are looked at for a trial banner in their child
        // fragment manager. Other container fragments are ignored.
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        boolean isHomeFragment = fragment instanceof HomeFragment;
        boolean isDrugListFragment = fragment instanceof DrugListFragment;

        // Check the fragment
        if(isHomeFragment || isDrugListFragment) {

            // Get the child fragment manager
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();

            // Get the trial banner
            TrialBannerFragment trialBannerFragment = (TrialBannerFragment)childFragmentManager.findFragmentById(R.id.trial_banner_holder);
            Debug.v("TrialBanner: %s", trialBannerFragment);

            if(trialBannerFragment != null) {
                trialBannerFragment.updateView(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Reset the user action
        outState.putInt(UserAccountActivity.USER_ACTION, UserAccountActivity.USER_IGNORE);

        // Call the super method
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        // Get the request code
        switch (requestCode) {
            case 71:
                // Cancelling request 71 closes this activity and every activity below it in the
                // task that shares its affinity.
                if(resultCode == Activity.RESULT_CANCELED){
                    finishAffinity();
                }
                break;
            case 72:

                if (data != null) {
                    String productIdReference = BillingHelper.getProductIdReferenceFromResponse(data);
                    if (productIdReference != null) {
                        // The billing result is re-sent locally with the product reference
                        // appended to the action, so only receivers for that product match. For
                        // example, reference "abc" gives "broadcast_action_purchase_completedabc".
                        // A null data or null reference sends nothing.
                        data.setAction("broadcast_action_purchase_completed" + productIdReference);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
                    }
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Debug.v("requestCode: %d", requestCode);

        switch(requestCode) {
            case 73:
                // An empty grantResults array means the request was interrupted, so there is
                // nothing to hand on.
                if (grantResults.length > 0) {
                    PermissionHelper.handleResults(permissions, grantResults);
                } else {
                    Debug.v("No results in grantResults array");
                }
                break;
        }
    }

    public void showTalkToAnExpert(String text) {
        Debug.v();

        // Display Talk To An Expert
        Utils.sendSupportEmail(this, null, text);
    }

    /**
     * Set toolbar title
     * @param title title
     */
    public void setToolbarTitle(@Nullable String title) {
        Debug.v("title: %s", title);

        // A null or empty title leaves the current title in place. Text is parsed as HTML, so
        // inline markup renders and entities decode.
        if(mActionBar != null && !TextUtils.isEmpty(title)) {
            mActionBar.setTitle(Html.fromHtml(title));
        }
    }

    /**
     * Shows/dismisses the app is upgrading dialog and resets activity on dismiss.
     * @param contentUpdateInProgress   Flag indicates a content update is ongoing.
     * @param allowRestart              Whether the activity is reset when the dialog is dismissed.
     */
    private void showAppIsUpgradingDialog(boolean contentUpdateInProgress, boolean allowRestart) {
        Debug.v("contentUpdateInProgress: %b, allowRestart: %b", contentUpdateInProgress, allowRestart);

        // Check if the content update is in progress
        if(contentUpdateInProgress) {

            // Check if the dialog is already showing
            if(mDialog == null) {

                // Show dialog to user while sync is done
                mDialog = new ProgressDialog(this);
                // Not cancelable, so the user cannot leave the upgrade screen before sync clears
                // the flags.
                mDialog.setCancelable(false);
                mDialog.setIndeterminate(true);
                mDialog.setMessage(getString(R.string.app_is_upgrading));
                mDialog.show();
            }

        } else {

            // Check if the dialog needs to be dismissed
            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;

                // Check for allow of restart
                if(allowRestart) {

                    // Reset the activity
                    UserUtils.resetActivity(this);
                }
            }
        }

        mContentUpdateInProgress = contentUpdateInProgress;
    }
}

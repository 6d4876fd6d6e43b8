/*
 * Builds the home screen as a tabbed pager whose tabs are the "tabbed_nav" navigation items
 * included in the user's highest owned "Tiered Pricing" purchase order. One item in that order
 * whose destination is "upgrade" is kept out of the pager and shown as a separate upgrade button
 * beside the tabs. On a fresh start the activity handles a launch message, a deep link, an
 * alpha-build update check and a one-time permission prompt. On every resume it rebuilds the inbox
 * menu icon from unread Carnival messages, may open the first unread message, and refreshes the
 * tabs. After a user or content sync completes, it can also open newly assigned preview content.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalImpressionType;
import com.belmenia.sdk.Message;
import com.google.common.primitives.Ints;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.BuildConfig;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PermissionHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.HomeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.BaseFragment;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.hockeyapp.android.UpdateManager;

/**
 * Fields such as mContext, mAdapter, mPager, mCurrentIndex, mAssets, mTabLayout, mFragmentManager,
 * mNavigationItemAsset, mCoordinatorLayout and mIsRunning are not declared here, so they are
 * inherited from BasePagerActivity.
 */
public class HomeActivity extends BasePagerActivity implements View.OnClickListener {

    /**
     * Intent extra key. On a fresh creation, a non-empty string under this key is passed to
     * showMessage.
     */
    public static final String ARGS_MESSAGE = "args_message";

    /**
     * Loaded once in onCreate. While it is null, refreshContent does nothing and the tab strip
     * keeps its initial hidden state.
     */
    private NavigationGroupAsset mNavigationGroupAsset;
    /**
     * Set by refreshContent when the owned package includes an item with destination "upgrade".
     * That item never becomes a pager tab, and a null value hides the upgrade button.
     */
    private NavigationItemAsset mUpgradeNavigationItemAsset;

    private View mUpgradeTabButton;
    private View mTabHolder;

    /**
     * Indefinite snackbar shown while a content sync for a newly found preview runs. It is
     * dismissed and cleared when the content sync completes with the new id.
     */
    @Nullable
    private Snackbar mSnackbar = null;

    /**
     * Last known unread state. It lets onCreateOptionsMenu draw the right icon at once, before the
     * asynchronous message check returns.
     */
    private boolean mHasMessages = false;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        mUpgradeTabButton = findViewById(R.id.upgrade_tab_button);
        // Both views start hidden. updateUpgradeButton and refreshContent reveal them once content
        // is known.
        mUpgradeTabButton.setVisibility(View.GONE);
        mUpgradeTabButton.setOnClickListener(this);

        mTabHolder = findViewById(R.id.tab_holder);
        mTabHolder.setVisibility(View.GONE);

        mNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(
                mContext.getContentResolver(), "tabbed_nav");

        // These checks run only on a fresh start, not when the activity is recreated with saved
        // state. This keeps the launch message, the deep link and the permission prompt from
        // repeating after a rotation.
        if (savedInstanceState == null) {
            checkForMessage();
            checkForDeeplinks();
            checkHockeyApp();
            checkPermissions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Debug.v();

        // The inbox menu is inflated only when the Carnival SDK is initialized. Otherwise this
        // class adds no menu items.
        if (Analytics.getInstance().isCarnivalInitialized()) {
            getMenuInflater().inflate(R.menu.menu_home, menu);

            final MenuItem item = menu.findItem(R.id.action_inbox);
            if (item != null) {
                // The icon is drawn first from the cached flag, then updated asynchronously from
                // the actual message list.
                renderMessageIcon(item, mHasMessages);
                updateInboxIcon(item);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Debug.v();

        boolean wasHandled = true;
        final int itemId = item.getItemId();

        switch(itemId) {
            case R.id.action_inbox: {
                Debug.v("Show inbox");
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // The inbox opens through a synthetic navigation item whose destination
                // FragmentFactory resolves to the message stream screen.
                navigationItemAsset.setNavigationDestination("carnival_message_stream");
                FragmentFactory.setFragment(this, navigationItemAsset);
                break;
            }
            case android.R.id.home: {
                // Returning false for the Up button leaves the event unconsumed by this activity.
                wasHandled = false;
                break;
            }
            default: {
                wasHandled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return wasHandled;
    }

    private void updateInboxIcon(@NonNull final MenuItem item) {
        // The handler's result is posted to the UI thread with runOnUiThread before the menu item
        // is touched.
        Carnival.getMessages(new Carnival.MessagesHandler() {
            @Override
            public void onSuccess(final ArrayList<Message> messages) {
                Debug.v("Messages checked: %d", messages.size());

                if (item != null) {
                    // Instead of checking if messages is greater than zero
                    // we only want to show for text and image messages,
                    // so we need to inspect everything.
                    boolean hasUnreadMessages = false;
                    // The icon counts only unread image or text messages. For example, for [unread
                    // link, read text, unread image] the loop stops at the third message with
                    // true, and for [unread link] alone it stays false.
                    for (final Message message : messages) {
                        final String type = message.getType();
                        if ((type.equals("image_message") || type.equals("text_message")) &&  !message.isRead()) {
                            hasUnreadMessages = true;
                            break;
                        }
                    }

                    Debug.v("hasUnreadMessages: %b", hasUnreadMessages);

                    final boolean finalHasUnreadMessages = hasUnreadMessages;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderMessageIcon(item, finalHasUnreadMessages);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Error error) {
                Debug.v("Failed to download Carnival messages: %s", error.getMessage());
            }
        });
    }

    private void renderMessageIcon(@Nullable final MenuItem item, final boolean hasMessages) {
        Debug.v("hasMessages: %b", hasMessages);

        // The flag is stored even when item is null, so the next onCreateOptionsMenu draws the
        // current state.
        mHasMessages = hasMessages;
        if (item != null) {
            item.setIcon(mHasMessages ? R.drawable.ic_inbox : R.drawable.ic_inbox_empty);
        }
    }

    @Override
    public void onBackPressed() {
        Debug.v("currentIndex: %d", mCurrentIndex);

        boolean canGoBack = false;

        // Guards the index against the adapter size before asking the adapter for the current
        // fragment.
        if (mAdapter.getCount() > mCurrentIndex) {
            final Fragment fragment = mAdapter.getItem(mCurrentIndex);
            if (fragment != null && fragment instanceof TabbedFragment) {
                final TabbedFragment tabbedFragment = (TabbedFragment) fragment;
                // A tabbed page first gets the chance to step back within its own navigation. If
                // it did, the back press is consumed here.
                canGoBack = tabbedFragment.navigateBack();
            }

            Debug.v("canGoBack: %b", canGoBack);

            if (canGoBack) {
                return;
            }
        }

        // Away from the first tab, back returns to tab 0 instead of leaving. For example, on tab 2
        // with nothing to pop, the first back goes to tab 0 and a second back exits.
        if (mCurrentIndex > 0) {
            Debug.v("setCurrentItem(0)");
            mPager.setCurrentItem(0);
        } else {
            Debug.v("super.onBackPressed()");
            super.onBackPressed();
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        Debug.v();
        // The adapter is built around the current navigation item. refreshContent assigns its tab
        // assets afterwards.
        return new HomeAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    private void checkPermissions() {
        Debug.v();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean hasCheckedForPermissions = preferences.getBoolean("prefs_checked_permissions", false);
        Debug.v("mHasCheckedForPermission: %b", hasCheckedForPermissions);

        if (!hasCheckedForPermissions) {
            // The flag is written before the request, so the runtime permission prompt appears at
            // most once while these preferences persist, whatever the user answers.
            preferences.edit().putBoolean("prefs_checked_permissions", true).apply();
            PermissionHelper.checkRuntimePermissions(this);
        }
    }

    private void checkHockeyApp() {
        Debug.v();

        // The update check applies only to alpha builds.
        if (BuildConfig.ALPHA) {
            /**
             * Grab our unique HockeyApp ID from product vars for
             * checking if there is a new version.
             */
            String hockeyAppId = null;
            // The product var is looked up by a key held in a string resource. Its value is the
            // HockeyApp id, and an empty or missing value skips registration.
            final ProductVarAsset productVarAsset = AssetHelper.loadProductVar(
                    getContentResolver(), getString(R.string.hockey_app_id));
            if (productVarAsset != null) {
                hockeyAppId = productVarAsset.getValue();

                Debug.v("HockeyApp Checking for updates with id: %s", hockeyAppId);

                // Minimum HockeyApp requirements
                if (!TextUtils.isEmpty(hockeyAppId)) {
                    UpdateManager.register(this, hockeyAppId);
                }
            }
        }
    }

    private void checkForMessage() {
        Debug.v();

        final String message = getIntent().getStringExtra(ARGS_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
    }

    private void checkForDeeplinks() {
        Debug.v("Deeplink: %s", mNavigationItemAsset);

        // "home" leaves the pager as it is. Any other destination is opened through
        // FragmentFactory on top of the home screen.
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        switch(navigationDestination) {
            case "home":
                Debug.v("Already on home screen.");
                break;
            default:
                FragmentFactory.setFragment(this, mNavigationItemAsset);
                break;
        }
    }

    private void checkForCarnivalMessages() {
        Debug.v("Checking Carnival Messages");

        if (Analytics.getInstance().showCarnivalMessages()) {
            Carnival.getMessages(new Carnival.MessagesHandler() {
                @Override
                public void onSuccess(final ArrayList<Message> messages) {
                    Debug.v("Activity is running: %b", mIsRunning);

                    // Only the first message in the list is considered. mIsRunning prevents
                    // navigation after the activity has stopped.
                    if (mIsRunning && mContext != null && !messages.isEmpty()) {
                        final Activity activity = (Activity) mContext;
                        final Message message = messages.get(0);

                        // A read first message is ignored entirely, so it is never reopened on
                        // later resumes.
                        if (!message.isRead()) {
                            switch (message.getType()) {
                                // Image and text messages open an in-app message screen, with the
                                // message id passed as the extra string.
                                case "image_message":
                                case "text_message":
                                    Debug.v("Opening custom message view");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Debug.v();
                                            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                            navigationItemAsset.setNavigationDestination("carnival_message");
                                            navigationItemAsset.setExtraString(message.getMessageID());
                                            FragmentFactory.setFragment(HomeActivity.this, navigationItemAsset);
                                        }
                                    });

                                    break;
                                // Link messages navigate straight to the destination mapped from
                                // their URL. Because the user is not prompted, the impression and
                                // read state are recorded here.
                                case "link_message":
                                    Debug.v("Opening deeplink");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Debug.v();
                                            final NavigationItemAsset navigationItemAsset =
                                                    Utils.getNavigationItemAssetFromUri(
                                                            Uri.parse(message.getContentURL()));
                                            // Utils may map the URI to no destination. In that
                                            // case only the impression and read state are
                                            // recorded.
                                            if (navigationItemAsset != null) {
                                                FragmentFactory.setFragment((Activity) mContext,
                                                        navigationItemAsset);
                                            }

                                            // We are not prompting the user we are launching immediately.
                                            Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                                            Carnival.setMessageRead(message, null);
                                        }
                                    });
                                    break;
                                // Unsupported types are marked read without being shown, so later
                                // resumes skip past them.
                                default:
                                    Debug.v("Message type not supported");
                                    Carnival.setMessageRead(message, null);
                                    break;
                            }

                            Debug.v("Marking message as read.");
                        }
                    }
                }

                @Override
                public void onFailure(final Error error) {
                    Debug.v("Failed to download Carnival messages: %s", error.getMessage());
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        // Allows the Inbox icon to update properly.
        invalidateOptionsMenu();

        checkForCarnivalMessages();
        // Tabs are refreshed on every resume so that ownership changes made elsewhere show up.
        refreshContent();

        if ("com.gwhizmobile.langemedicalflashcards.pathology".equalsIgnoreCase("com.qualadex.contentpreview")) {
            Debug.v("Content preview app.");
            SyncUtils.syncUser(false);
        }
    }

    @Override
    protected void syncUserCompleted() {
        super.syncUserCompleted();

        Debug.v();

        // A user sync can change owned purchase orders, so the tabs are recomputed and the
        // fragment in R.id.container is told as well.
        refreshContent();

        final BaseFragment baseFragment = (BaseFragment) mFragmentManager.findFragmentById(R.id.container);
        if (baseFragment != null) {
            baseFragment.syncUserCompleted();
        }

        syncCompleted("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED");
    }

    public void refreshContent() {
        Debug.v();

        if (mNavigationGroupAsset != null) {
            // Reset on each pass, so an upgrade item that is no longer included hides the button.
            mUpgradeNavigationItemAsset = null;
            final ArrayList<NavigationItemAsset> currentPackageNavigationItems = new ArrayList<>();

            final ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(
                    mContext.getContentResolver(), mNavigationGroupAsset.getId());

            final List<Integer> currentPackageNavigationItemIds = new ArrayList<>();
            // The highest owned "Tiered Pricing" order decides which group items appear. With no
            // such order the id list stays empty, which leaves no tabs and no upgrade button.
            final PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrderHighestOwned(
                    mContext.getContentResolver(), null, "Tiered Pricing");
            if (purchaseOrderAsset != null) {
                currentPackageNavigationItemIds.addAll(
                        Ints.asList(AssetHelper.loadPurchaseOrderNavigationItemIds(mContext.getContentResolver(), purchaseOrderAsset.getId())));
            }

            // Tabs keep the group's load order. For example, with group items 1, 2, 3 and 4 (4
            // being "upgrade") and package ids [1, 3, 4], the tabs are 1 and 3 and item 4 becomes
            // the upgrade button.
            for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                if (currentPackageNavigationItemIds.contains(navigationItemAsset.getId())) {
                    if ("upgrade".equals(navigationItemAsset.getNavigationDestination())) {
                        mUpgradeNavigationItemAsset = navigationItemAsset;
                    } else {
                        currentPackageNavigationItems.add(navigationItemAsset);
                    }
                }
            }

            mAssets = currentPackageNavigationItems;

            if (mAdapter != null) {
                // The pager is rebuilt only when the tab list actually differs from what the
                // adapter already holds.
                final boolean same = mAdapter.getAssets().equals(mAssets);
                Debug.v("same: %b", same);

                if (same) {
                    // Replace the content without removing the adapter; allows
                    // user to stay on correct page alongside refreshed content.
                    mAdapter.refreshAdapter();
                    mPager.setCurrentItem(mCurrentIndex);
                } else {
                    // For a different tab set, the adapter is replaced and the index is reset to
                    // 0, because the old index may not exist in the new list.
                    mCurrentIndex = 0;
                    mAdapter = setupAdapter();
                    mAdapter.setAssets(mAssets);
                    mPager.setAdapter(mAdapter);
                    mTabLayout.setupWithViewPager(mPager);
                }

                setTabIcons();
                updateUpgradeButton();
            }

            // The tab strip is hidden when there are zero or one tabs.
            mTabHolder.setVisibility(mAssets.size() <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Debug.v();

        // The upgrade button's width depends on screen width, so it is recomputed after a
        // rotation.
        updateUpgradeButton();
    }

    private void updateUpgradeButton() {
        Debug.v();

        if (mUpgradeNavigationItemAsset == null) {
            /**
             * Hide the upgrade tab if upgrade is unavailable.
             */
            mUpgradeTabButton.setVisibility(View.GONE);
        } else {

            /**
             * Setup the upgrade tab.
             */
            mUpgradeTabButton.setVisibility(View.VISIBLE);

            // The upgrade button takes one equal share of the width beside the tabs. For example,
            // a 1080 px wide screen with 3 tabs gives 1080 / (3 + 1) = 270 px.
            final int count = mAssets.size();

            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.widthPixels / (count + 1);

            // The cast requires the button's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mUpgradeTabButton.getLayoutParams();
            params.width = width;

            mUpgradeTabButton.setLayoutParams(params);

            final int titleColor = ContextCompat.getColor(mContext, R.color.color_accent_four);

            // Title
            final TextView title = (TextView) mUpgradeTabButton.findViewById(R.id.title);
            if (title != null) {
                title.setText(mUpgradeNavigationItemAsset.getName());
                title.setAlpha(1.0f);
                title.setTextColor(titleColor);
            }

            // Icon
            final ImageView icon = (ImageView) mUpgradeTabButton.findViewById(R.id.icon);
            if (icon != null) {
                // The icon comes from the same lookup HomeAdapter uses for tab icons.
                final int drawableId = ((HomeAdapter) mAdapter).getPageIcon(mUpgradeNavigationItemAsset);
                final Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
                // The drawable is mutated before tinting so the color filter does not carry over
                // to other uses of the same drawable resource.
                drawable.mutate();
                drawable.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
                icon.setBackground(drawable);
                icon.setAlpha(1.0f);
            }
        }
    }

    @Override
    protected void syncContentCompleted() {
        super.syncContentCompleted();

        Debug.v();

        syncCompleted("com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED");
    }

    /**
     * Compares the preview object id from the active user with the id last stored under
     * "content_preview". The action string then selects between starting a content sync and
     * opening the downloaded content.
     */
    private void syncCompleted(@NonNull final String action) {
        Debug.v(action);

        if ("com.gwhizmobile.langemedicalflashcards.pathology".equalsIgnoreCase("com.qualadex.contentpreview")) {
            final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

            if (userAsset != null) {
                final SharedPreferences preferences = getSharedPreferences("content_preview", Context.MODE_PRIVATE);
                // Defaults to 0 when nothing has been previewed yet.
                int previousId = preferences.getInt("previewed_object_id", 0);
                final int newId = userAsset.getContentPreviewObjectId();

                Debug.v("newId: %d, previousId: %d", newId, previousId);

                switch (action) {
                    case "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_USER_COMPLETED":
                        // After a user sync, a changed id with content sync available shows an
                        // indefinite snackbar and starts a content sync. syncUser(false) is then
                        // called on every user-sync completion, whether or not a new id was found.
                        if (newId != previousId && SyncUtils.isContentSyncAvailable()) {
                            // start a content sync
                            Debug.v("Starting content sync.");

                            mSnackbar = Snackbar.make(mCoordinatorLayout, String.format(Locale.getDefault(),
                                            getString(R.string.found_new_preview),
                                            userAsset.getContentPreviewObjectType(), newId), Snackbar.LENGTH_INDEFINITE);
                            mSnackbar.show();

                            SyncUtils.syncContent();
                        }

                        SyncUtils.syncUser(false);
                        break;
                    case "com.gwhizmobile.langemedicalflashcards.pathology.SYNC_CONTENT_COMPLETED":
                        // After a content sync with a changed id, the id is stored first, so this
                        // preview is handled once even if loading it fails below.
                        if (newId != previousId) {
                            final String contentType = userAsset.getContentPreviewObjectType();
                            Debug.v("Generating new preview content: %s", contentType);

                            preferences.edit().putInt("previewed_object_id", newId).apply();

                            if (mSnackbar != null) {
                                mSnackbar.dismiss();
                                mSnackbar = null;
                            }

                            // "Flashcard" and "Terminology" both load a flashcard by id and differ
                            // only in destination. Other content types take no action here.
                            switch (contentType) {
                                case "Flashcard":
                                case "Terminology":
                                    final FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(getContentResolver(),
                                            String.valueOf(newId), null, false);
                                    Debug.v("flashcard: %s", flashcardAsset);

                                    if (flashcardAsset != null) {
                                        final ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                                        flashcards.add(flashcardAsset);
                                        // The progress meter covers the single loaded card, using
                                        // the unanswered status.
                                        final ProgressMeterData progressMeterData = new ProgressMeterData(
                                                mContext, flashcards.size(), FlashcardStatus.getInstance(
                                                mContext).unanswered);
                                        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                                        if ("Terminology".equals(contentType)) {
                                            navigationItemAsset.setNavigationDestination("term_categories");
                                        } else if ("Flashcard".equals(contentType)) {
                                            navigationItemAsset.setNavigationDestination("flashcard_categories");
                                        }
                                        FragmentFactory.setFragment(this, navigationItemAsset, flashcards, progressMeterData);
                                    } else {
                                        // The id is already stored, so a failed load for the same
                                        // id is not retried by later syncs.
                                        Snackbar.make(mCoordinatorLayout, String.format(Locale.getDefault(),
                                                getString(R.string.could_not_download_content_for_preview),
                                                userAsset.getContentPreviewObjectType(), newId), Snackbar.LENGTH_LONG).show();
                                    }
                                    break;
                                case "Mnemonic":
                                    final MnemonicAsset mnemonicAsset = AssetHelper.loadMnemonic(getContentResolver(),
                                            String.valueOf(newId));
                                    Debug.v("mnemonic: %s", mnemonicAsset);

                                    if (mnemonicAsset != null) {
                                        final ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
                                        mnemonics.add(mnemonicAsset);
                                        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

                                        navigationItemAsset.setNavigationDestination("mnemonic_categories");
                                        FragmentFactory.setFragment(this, navigationItemAsset, mnemonics);
                                    } else {
                                        Snackbar.make(mCoordinatorLayout, String.format(Locale.getDefault(),
                                                getString(R.string.could_not_download_content_for_preview),
                                                userAsset.getContentPreviewObjectType(), newId), Snackbar.LENGTH_LONG).show();
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(@NonNull final View view) {
        Debug.v();

        // Only the upgrade button is registered with this listener in this class.
        switch(view.getId()) {
            case R.id.upgrade_tab_button:
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);

                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // The upgrade screen is opened with the current navigation item's id and the
                // "upgrade" destination.
                navigationItemAsset.setId(mNavigationItemAsset.getId());
                navigationItemAsset.setNavigationDestination("upgrade");
                FragmentFactory.setFragment(this, navigationItemAsset);
                break;
        }
    }
}

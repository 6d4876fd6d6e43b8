/*
 * Shows a collapsible banner that reports the user's upgrade or trial state and offers an upgrade
 * button. On every resume, updateView works out an UpgradeStatus on a background thread through
 * UserHelper. Back on the main thread it picks the banner text and animates the view height
 * between zero and its layout height. An active trial starts a countdown timer that rewrites the
 * text and calls updateView again when it finishes, while an expired trial shows a snackbar. The
 * trial-started and trial-expired messages are each shown once per receipt, tracked in default
 * shared preferences, and onPause cancels both the timer and any pending status task.
 */
package com.qualadex.android.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Locale;

/**
 * This Fragment handles the optional purchase/upgrade banner.
 * It also handles displaying the amount of time until the content expires and/or
 * when the content has just expired.
 *
 * @see BaseFragment
 * @see NavigationItemAsset
 */
public class TrialBannerFragment extends BaseFragment {

    // Constants
    public static final String PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION = "prefs_show_trial_mode_expired_notification";
    /**
     * Both constants are key prefixes: the platform receipt string is appended, so each receipt
     * gets its own flag, and a missing flag reads as true (show).
     */
    public static final String PREFS_SHOW_TRIAL_STARTED_NOTIFICATION = "prefs_show_trial_mode_started_notification";

    // Views
    private TextView mBannerTextView;

    // Timer
    protected CountDownTimer mCountDownTimer;

    // Animation
    private FrameLayout.LayoutParams mLayoutParams;
    /**
     * The height declared by the inflated layout, captured before the view is forced to zero; it
     * is the end value when the banner expands and the start value when it collapses.
     */
    private int mTargetHeight;

    // Data
    private UpgradeStatus mUpgradeStatus;

    // Buttons
    private Button mUpgradeButton;

    // Tasks
    private AsyncTask<Void, Void, UpgradeStatus> mUpgradeStatusAsyncTask;

    /**
     * Method for instantiating an instance of this fragment.
     *
     * @param navigationItemAsset the asset to use
     * @return a new instance of this fragment
     */
    public static TrialBannerFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        // Putting the asset in the arguments Bundle lets the system restore it when it recreates
        // the fragment.
        Debug.v();
        final TrialBannerFragment fragment = new TrialBannerFragment();
        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.trial_banner, container, false);

        // Set the initial height to 0
        mLayoutParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
        // This must be read before the next line zeroes the height, or the animation target would
        // be lost.
        mTargetHeight = mLayoutParams.height;
        // Starting at height 0 and GONE lets the first VISIBLE result grow the banner from nothing
        // instead of popping in.
        mLayoutParams.height = 0;
        mView.setLayoutParams(mLayoutParams);

        // Default to hidden
        mView.setVisibility(View.GONE);

        // Upgrade Button
        mUpgradeButton = mView.findViewById(R.id.btn_upgrade);
        // Clicks go to this fragment's onClick, which only handles this button's id.
        mUpgradeButton.setOnClickListener(this);

        // Banner text
        mBannerTextView = mView.findViewById(R.id.message_text);

        return mView;
    }

    @Override
    public void onResume() {
        // The status is recomputed on every resume, because the trial may have started or expired
        // while the fragment was paused.
        super.onResume();

        // Update view status
        updateView(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        // Stop the timer
        if (mCountDownTimer != null) {
            // A running timer would keep rewriting the text, and its onFinish would start another
            // status task, after the fragment is paused.
            mCountDownTimer.cancel();
        }

        // Cancel the task
        if (mUpgradeStatusAsyncTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late result
            // will not touch the view.
            mUpgradeStatusAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.btn_upgrade:
                Debug.v("navigationItem: %s", mNavigationItemAsset);
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
                // A new asset is built with only the current id, so the shared
                // mNavigationItemAsset is not modified when navigating.
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setId(mNavigationItemAsset.getId());
                // Subscription upgrades go to "upgrade_subscription" and every other type goes to
                // "upgrade"; writing the literal first means a null type also yields "upgrade".
                navigationItemAsset.setNavigationDestination("Subscription".equals(mUpgradeStatus.type) ?
                        "upgrade_subscription" :
                        "upgrade");
                FragmentFactory.setFragment(((Activity) mContext), navigationItemAsset);
                break;
        }
    }

    @Override
    public void updateView(final int position) {

        Debug.v();

        // Cancel any existing task
        if (mUpgradeStatusAsyncTask != null) {
            // Only the latest request may apply its result. For example, a resume and a timer
            // finish close together would otherwise race to set the banner.
            mUpgradeStatusAsyncTask.cancel(true);
        }

        // Calculate what the upgrade state for this user is locally
        mUpgradeStatusAsyncTask = new AsyncTask<Void, Void, UpgradeStatus>() {

            @Override
            protected UpgradeStatus doInBackground(Void... voids) {
                // Runs on a background thread, so the status lookup does not block the UI.
                return UserHelper.getUpgradeStatus(mContext, mNavigationItemAsset);
            }

            @Override
            protected void onPostExecute(final UpgradeStatus upgradeStatus) {

                // Ignore if view has already been destroyed for any reason
                if (mView == null) {
                    // Guards against a result that arrives when no view is held, because every
                    // branch below writes to mView or its children.
                    return;
                }

                // Store the upgrade status
                mUpgradeStatus = upgradeStatus;

                // Display the current status
                int upgradeBannerVisibility = View.VISIBLE;
                // The banner stays VISIBLE for every status except NO_UPGRADE_AVAILABLE, and the
                // default case keeps whatever text was already shown.
                switch (mUpgradeStatus.status) {
                    case TRIAL_ACTIVE:
                        showTrialActive(mUpgradeStatus.highestTrialActivePurchaseOrder);
                        // The one-time trial-started dialog is only checked for an active trial.
                        checkForTrialStartedDialog(mUpgradeStatus);
                        break;
                    case TRIAL_EXPIRED:
                        showTrialExpired(mUpgradeStatus.latestExpiredPurchaseOrder);
                        break;
                    case UPGRADE_AVAILABLE:
                        mBannerTextView.setText(getDefaultPurchaseText());
                        break;
                    case NO_UPGRADE_AVAILABLE:
                        upgradeBannerVisibility = View.GONE;
                        break;
                    default:
                        break;
                }

                // Because we use the FrameLayout as a container we need to figure out the height manually
                final int currentVisibility = mView.getVisibility();
                Debug.v("upgradeVisibility: %d, currentVisibility: %d", upgradeBannerVisibility, currentVisibility);
                // The banner animates only when its visibility changes. A VISIBLE-to-VISIBLE
                // update, such as new timer text, only changes the text.
                if (currentVisibility != upgradeBannerVisibility) {
                    // The inner switch always assigns va, because upgradeBannerVisibility is only
                    // ever VISIBLE or GONE.
                    ValueAnimator va = null;
                    switch (upgradeBannerVisibility) {
                        case View.GONE:
                            va = ValueAnimator.ofInt(mTargetHeight, 0);
                            break;
                        case View.VISIBLE:
                            // The view is made visible before growing so that the expanding frames
                            // can be seen. When collapsing, it stays visible until the height
                            // reaches 0.
                            mView.setVisibility(upgradeBannerVisibility);
                            va = ValueAnimator.ofInt(0, mTargetHeight);
                            break;
                    }
                    // The duration is read from a resource, and the decelerate interpolator slows
                    // the change toward the end.
                    va.setDuration(getResources().getInteger(R.integer.upgrade_banner_animation_duration));
                    va.setInterpolator(new DecelerateInterpolator());
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mLayoutParams.height = (Integer) animation.getAnimatedValue();
                            mView.setLayoutParams(mLayoutParams);
                            // The view is hidden only at the end of a collapse. When expanding
                            // from GONE, the first frame also has height 0, but currentVisibility
                            // is GONE, so the view is not hidden again.
                            if (mLayoutParams.height == 0 && currentVisibility == View.VISIBLE) {
                                mView.setVisibility(View.GONE);
                            }
                        }
                    });
                    va.start();
                }
            }
        };
        mUpgradeStatusAsyncTask.execute();
    }

    /**
     * Shows a custom dialog the first time a given trial receipt is seen active, then stores a
     * false flag under the prefix plus that receipt so the dialog is not shown again.
     */
    private void checkForTrialStartedDialog(@NonNull final UpgradeStatus upgradeStatus) {
        Debug.v();

        // Show trial started notification message.
        if (upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE &&
            upgradeStatus.highestTrialActivePurchaseOrder != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (sharedPreferences != null) {
                final String key = PREFS_SHOW_TRIAL_STARTED_NOTIFICATION + upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getPlatformReceipt();
                boolean showNotification = sharedPreferences.getBoolean(key, true);
                if (showNotification) {

                    Debug.v("Showing notification message.");

                    // Get default trial duration
                    final int trialDuration = App.getInstance(mContext).getDefaultTrialDuration();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    View alertDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_trial_mode, null);
                    TextView textViewDuration = (TextView) alertDialogView.findViewById(R.id.trial_mode_access);
                    textViewDuration.setText(String.format(Locale.getDefault(), getString(R.string.trial_dialog_line_1),
                            upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName().equals("Subscription") ?
                                    getString(R.string.trial) :
                                    upgradeStatus.highestTrialActivePurchaseOrder.getName(),
                            trialDuration,
                            trialDuration == 1 ? "" : "s"
                    ));

                    // Load line 2 var
                    final ProductVarAsset trialSubtitleProductVar =
                            AssetHelper.loadProductVar(mContext.getContentResolver(),
                                    getString(R.string.unlocked_trial_popup_subtitle_) + mNavigationItemAsset.getNavigationDestination());

                    // The subtitle comes from a product var keyed by the subtitle prefix plus the
                    // navigation destination; if there is none, the default line-2 string is used.
                    TextView trialSubtitle = (TextView) alertDialogView.findViewById(R.id.trial_subtitle);
                    trialSubtitle.setText(trialSubtitleProductVar != null ? trialSubtitleProductVar.getValue() : getString(R.string.trial_dialog_line_2));

                    Button button = (Button) alertDialogView.findViewById(R.id.cta_button);

                    // Set the view for the dialog
                    builder.setView(alertDialogView);

                    // Create the dialog from the builder and set some options
                    final AlertDialog dialog = builder.create();
                    // The dialog can be closed with back or an outside touch, and the CTA button
                    // below only dismisses it.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The flag is written right after show, so however the dialog is closed it
                    // will not reappear for this receipt.
                    dialog.show();

                    // Set show flag to false for this receipt
                    sharedPreferences.edit().putBoolean(key, false).apply();
                }
            }
        }

    }

    /**
     * Only an order with a receipt starts the countdown; otherwise the banner keeps its previous
     * text.
     */
    private void showTrialActive(final PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);

        if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseReceipt() != null) {

            // Start/Re-Start the timer
            if (mCountDownTimer != null) {
                // The old timer is cancelled so that only one timer writes the banner text.
                mCountDownTimer.cancel();
            }

            // Initialize and start the CountDownTimer
            mCountDownTimer = new TrialCountDownTimer(purchaseOrderAsset.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis()) {
                @Override
                public void updateTimerView(@NonNull final String time) {
                    // The text view is checked before each tick writes the remaining time and the
                    // order's name (or the generic trial word for Subscription) into the HTML
                    // template.
                    if (mBannerTextView != null) {
                        mBannerTextView.setText(Html.fromHtml(String.format(Locale.getDefault(),
                                mContext.getString(R.string.upgrade_banner_time_until_access_expires),
                                time,
                                purchaseOrderAsset.getPurchaseOrderTypeName().equals("Subscription") ?
                                        getString(R.string.trial) :
                                        purchaseOrderAsset.getName())));
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the status is recomputed so the banner shows
                    // whatever UserHelper now reports.
                    Debug.v("Times up");

                    // Update the view
                    updateView(0);
                }
            }.start();
        }
    }

    /**
     * Sets the default purchase text first, so the banner reads correctly even when no snackbar is
     * shown.
     */
    private void showTrialExpired(final PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        // Default to the purchase text
        mBannerTextView.setText(getDefaultPurchaseText());

        // Show snackbar notification message.
        if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseReceipt() != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (sharedPreferences != null) {
                // The key is per expired receipt, so each receipt triggers the snackbar once.
                final String key = PREFS_SHOW_TRIAL_EXPIRED_NOTIFICATION + purchaseOrderAsset.getPurchaseReceipt().getPlatformReceipt();
                boolean showToast = sharedPreferences.getBoolean(key, true);
                if (showToast) {

                    // The analytics trial status is updated only on this first showing, together
                    // with the flag write below.
                    Debug.v("Showing toast message.");

                    // Present the snackbar to the user
                    Snackbar.make(mView, String.format(Locale.getDefault(), getString(R.string.your_access_has_expired),
                                    purchaseOrderAsset.getName(),
                                    App.getInstance(mContext).getDefaultTrialDuration()),
                            Snackbar.LENGTH_LONG).show();

                    // Set show flag to false for this expired receipt
                    sharedPreferences.edit().putBoolean(key, false).apply();

                    // Update trial status
                    Analytics.getInstance().updateTrialStatus();
                }
            }
        }
    }

    /**
     * The text is looked up in order: a product var keyed by the CTA prefix plus the navigation
     * destination, then the generic CTA var, then the built-in ready-to-upgrade string.
     */
    private String getDefaultPurchaseText() {
        final String ctaPurchaseMessageKey = getString(R.string.cta_purchase_message_) + mNavigationItemAsset.getNavigationDestination();
        ProductVarAsset ctaMessageVar = AssetHelper.loadProductVar(mContext.getContentResolver(), ctaPurchaseMessageKey);
        if (ctaMessageVar == null) {
            ctaMessageVar = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.cta_purchase_message));
        }
        Debug.v("cta message var: %s", ctaMessageVar);
        return (ctaMessageVar != null) ?
                ctaMessageVar.getValue() :
                getString(R.string.upgrade_banner_ready_to_upgrade);
    }

}

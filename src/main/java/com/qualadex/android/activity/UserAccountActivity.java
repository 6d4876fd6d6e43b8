/*
 * Hosts the account screens and runs sign-up, sign-in, password reset and password update requests
 * through UserUtils, each with a UsersCallback that handles success, error or an expired session.
 * A successful sign-up or sign-in stores a result code in mResultCode, saves the email among the
 * stored logins and then calls closeUserAccountActivity. That method returns the result with a
 * user-action message, or shows an account-required dialog when no authenticated active user is
 * found. Errors re-enable the current fragment's buttons and show a message or a dialog. Some
 * dialogs switch screens by rewriting the navigation item's extras and calling
 * FragmentFactory.setFragment.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.UsersCallback;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.fragment.BaseUserAccountFragment;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * User account management happens here.
 *
 */
public class UserAccountActivity extends ViewActivity {

    /**
     * Intent extra key under which closeUserAccountActivity returns the message describing the
     * outcome.
     */
    public static final String USER_ACTION = "user_action";

    /**
     * Screen selectors kept in the navigation item's extra int. onCreate checks for USER_PROFILE,
     * and the dialogs set USER_SIGN_IN or USER_RESET_PASSWORD before asking FragmentFactory for a
     * new fragment.
     */
    public static final int USER_SIGN_IN = 100;
    public static final int USER_SIGN_UP = 101;
    public static final int USER_IGNORE = 102;
    public static final int USER_RESET_PASSWORD = 103;
    public static final int USER_UPDATE_PASSWORD = 104;
    public static final int USER_WELCOME = 105;
    public static final int USER_PROFILE = 106;

    /**
     * Result codes passed to setResult. mResultCode starts at 0, so closing without a successful
     * sign-in or sign-up returns 0.
     */
    public static final int RESULT_USER_LOGGED_IN = 201;
    public static final int RESULT_USER_SIGNED_UP = 202;
    public static final int RESULT_USER_LOGGED_OUT = 203;

    /**
     * Set only by the success callbacks of signUp and signIn, and handed to setResult when the
     * activity closes.
     */
    private int mResultCode = 0;
    /**
     * Counts sign-in errors for the life of this activity instance and is never reset, so every
     * failure after the first offers a password reset.
     */
    private int mFailedLoginAttempts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        /* Setup the toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the profile screen keeps a visible toolbar with an up button; every other screen
        // hides it.
        if (toolbar != null) {
            if (mNavigationItemAsset.getExtraInt() == USER_PROFILE) {
                setSupportActionBar(toolbar);
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(R.string.ua_profile);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
        // A non-empty extra string is shown as a message as soon as the screen opens.
        if (!TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            showMessage(mNavigationItemAsset.getExtraString());
        }
    }

    /**
     * Sign up to the server
     *
     * @param name     user name
     * @param email    user email
     * @param password user password
     */
    public void signUp(final String name, final String email, final String password) {
        // Each password character becomes an asterisk before logging, so only the length shows; a
        // null password logs as an empty string.
        Debug.v("name: %s, email: %s, password: %s", name, email, password == null ? "" : password
                .replaceAll(".", "*"));
        UserUtils.registerUser(this, name, email, password, new UsersCallback() {

            @Override
            public void onSuccess(UserAsset asset) {
                Debug.v(asset);
                mResultCode = RESULT_USER_SIGNED_UP;
                // Records the sign-up method in the launching intent, which
                // closeUserAccountActivity later returns as the result data.
                getIntent().putExtra(getString(R.string.property_method),
                        getString(R.string.value_native));
                completeOnUserSuccess(asset);
            }

            @Override
            public void onError(int code, String reason) {
                Debug.v();
                HashMap<String, String> properties = new HashMap<>();
                String message = getString(R.string.ua_message_user_unable_to_register);
                // A null reason leaves the generic message unchanged and omits the reason property
                // from analytics.
                if (reason != null) {
                    message += " " + reason;
                    properties.put(getString(R.string.property_reason), reason);
                }
                properties.put(getString(R.string.property_method), getString(R.string
                        .value_native));
                Analytics.getInstance().trackEvent(R.string.event_sign_up_fail, properties);
                // Buttons are re-enabled on every failure path so the user can try again.
                enableAllButtons();

                // This is a substring check on the combined message, so it matches only when the
                // server reason contains this string resource's text. Choosing OK switches to the
                // sign-in screen and passes the email as the navigation item's extra string.
                if (message.contains(getString(
                        R.string.api_user_account_email_has_already_been_taken))) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            UserAccountActivity.this.mContext);
                    alertDialog.setMessage(R.string.ua_account_already_exists);
                    alertDialog.setNegativeButton(android.R.string.no, null);
                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mNavigationItemAsset.setExtraInt(USER_SIGN_IN);
                            mNavigationItemAsset.setExtraString(email);
                            FragmentFactory.setFragment((Activity) UserAccountActivity.this
                                    .mContext, mNavigationItemAsset);
                        }
                    });
                    alertDialog.show();
                } else {
                    showMessage(message);
                }
            }

            @Override
            public void onSessionExpired(UserAsset asset) {
                Debug.v();
                enableAllButtons();
            }
        });
    }

    /**
     * Sign in to the server
     *
     * @param email             user email
     * @param password          user password
     * @param facebookAuthToken facebook authentication token
     */
    public void signIn(final String email, final String password, final String
            facebookAuthToken) {
        // Password and token are masked character by character; unlike signUp, a null value is
        // logged as null.
        Debug.v("email: %s, password: %s, facebookAuthToken: %s", email, (password == null ? null :
                password.replaceAll(".", "*")), (facebookAuthToken == null ? null :
                facebookAuthToken.replaceAll(".", "*")));
        UserUtils.startSession(this, email, password, facebookAuthToken, new UsersCallback() {

            @Override
            public void onSuccess(final UserAsset user) {
                Debug.v();
                // A Facebook sign-in whose user reports a sign-in count of 1 counts as a new
                // account. A non-null token with count 1 gives RESULT_USER_SIGNED_UP; any other
                // case gives RESULT_USER_LOGGED_IN.
                mResultCode = (facebookAuthToken != null && user.getSignInCount() == 1) ?
                        RESULT_USER_SIGNED_UP : RESULT_USER_LOGGED_IN;
                getIntent().putExtra(getString(R.string.property_method), (facebookAuthToken !=
                        null) ? getString(R.string .value_facebook) : getString(R
                        .string.value_native));
                completeOnUserSuccess(user);
            }

            @Override
            public void onError(int code, String reason) {
                // The count is incremented before the check below. The first failure therefore
                // shows the plain message, and the second and later failures show the
                // reset-password dialog.
                mFailedLoginAttempts += 1;
                Debug.v("status: %d, reason: %s, failed attempts: %d", code, reason,
                        mFailedLoginAttempts);
                HashMap<String, String> properties = new HashMap<>();
                if (reason != null) {
                    properties.put(getString(R.string.property_reason), reason);
                }
                Analytics.getInstance().trackEvent(R.string.event_failed_to_login, properties);
                enableAllButtons();

                if (mFailedLoginAttempts >= 2) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            UserAccountActivity.this.mContext);
                    alertDialog.setTitle(R.string.ua_incorrect_password);
                    alertDialog.setIcon(R.drawable.icon_hlt_info);
                    alertDialog.setMessage(R.string.ua_failed_login_reset_password);
                    alertDialog.setNegativeButton(R.string.not_now, null);
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting switches to the reset screen and passes the email as the
                            // extra string.
                            mNavigationItemAsset.setExtraInt(USER_RESET_PASSWORD);
                            mNavigationItemAsset.setExtraString(email);
                            FragmentFactory.setFragment((Activity) UserAccountActivity.this
                                    .mContext, mNavigationItemAsset);
                        }
                    });
                    alertDialog.show();
                } else {
                    showMessage(getString(R.string.ua_message_user_unable_to_signin) +
                            (reason != null ? " " + reason : ""));
                }
            }

            @Override
            public void onSessionExpired(UserAsset asset) {
                Debug.v();
                enableAllButtons();
            }
        });
    }

    /**
     * Request a password reset email from the server. This is needed when user forgets
     * the password.
     *
     * @param email user email
     */
    public void resetPassword(final String email) {
        Debug.v("email: %s", email);
        UserUtils.sendResetEmail(this, email, new UsersCallback() {

            @Override
            public void onSuccess(UserAsset asset) {
                Debug.v();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserAccountActivity
                        .this.mContext);
                alertDialog.setMessage(R.string.ua_message_email_has_been_sent);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mNavigationItemAsset.setExtraInt(USER_SIGN_IN);
                        mNavigationItemAsset.setExtraString(email);
                        FragmentFactory.setFragment((Activity) UserAccountActivity.this.mContext,
                                mNavigationItemAsset);
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onError(int code, String reason) {
                // An empty or null server reason falls back to the generic reset-failure text.
                String message = !TextUtils.isEmpty(reason) ? reason : getString(R.string
                        .ua_message_user_unable_to_reset_password);
                showMessage(message);
                enableAllButtons();
            }

            @Override
            public void onSessionExpired(UserAsset asset) {
                Debug.v();
                enableAllButtons();
            }
        });
    }

    /**
     * Update the password on the server.
     *
     * @param newPassword new password
     */
    public void updatePassword(final String newPassword) {
        Debug.v();
        // Loads the active user's stored asset. When none is found, no request is sent and no
        // feedback is shown.
        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {
            UserUtils.updatePassword(this, user, newPassword, new UsersCallback() {

                @Override
                public void onSuccess(UserAsset asset) {
                    Debug.v();
                    showMessage(R.string.ua_message_password_updated);
                    // On success the top back-stack entry is popped to leave the update screen;
                    // the buttons are not re-enabled on this path.
                    if (mFragmentManager != null) {
                        mFragmentManager.popBackStack();
                    }
                }

                @Override
                public void onError(int code, String reason) {
                    Debug.v(reason);
                    // An empty reason shows no message, and the buttons are only re-enabled.
                    if (!TextUtils.isEmpty(reason)) {
                        showMessage(reason);
                    }
                    enableAllButtons();
                }

                @Override
                public void onSessionExpired(UserAsset asset) {
                    Debug.v();
                    enableAllButtons();
                }
            });
        }
    }

    /**
     * Record the login and close on successful login, sign up, etc.
     *
     * @param user {@link UserAsset}
     */
    private void completeOnUserSuccess(@NonNull final UserAsset user) {
        Debug.v(user);
        // The login is saved before closing, so it stays recorded even if closing ends in the
        // account-required dialog.
        addLogin(user.getEmail());
        closeUserAccountActivity();
    }

    @Override
    public void onBackPressed() {
        Debug.v();
        // With more than one back-stack entry, back pops one screen. With one or none it takes the
        // same close path as the close button, which can leave the activity open behind the
        // account-required dialog.
        final int count = mFragmentManager.getBackStackEntryCount();
        Debug.v("count: %d", count);
        if (count > 1) {
            mFragmentManager.popBackStackImmediate();
        } else {
            closeUserAccountActivity();
        }
    }

    public void onCloseButton() {
        Debug.v();
        closeUserAccountActivity();
    }

    private void closeUserAccountActivity() {
        Debug.v();

        String userAction;
        // Closing needs an active user with an authentication token; without one the activity
        // stays open and the account-required dialog is shown.
        final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null && user.getAuthenticationToken() != null) {
            // The receipts API path is read from the Api annotation on PurchaseReceiptAsset and,
            // together with the user's email, used to look up the last sync time.
            final String purchaseReceiptsApiPath = PurchaseReceiptAsset.class.getAnnotation(Api
                    .class).path();
            final long lastUpdateAt = SyncUtils.getLastUpdateAtForUserStates(this, user.getEmail(),
                    purchaseReceiptsApiPath);
            // A last update time of 0 is taken to mean that purchase receipts have not yet synced
            // for this user, and the returned message says so.
            if (lastUpdateAt == 0) {
                userAction = getString(R.string.ua_purchase_receipts_not_synced);
            } else {
                userAction = getString(R.string.ua_message_user_signin_successfully);
            }
        } else {
            signUpRequiredDialog();
            return;
        }

        /* Return the user action with the result */
        Intent intent = getIntent();
        intent.putExtra(USER_ACTION, userAction);
        // mResultCode is still 0 here unless a sign-in or sign-up succeeded while this activity
        // was open.
        setResult(mResultCode, intent);
        finish();
    }

    /**
     * Add this login to the user logins in preference.
     *
     * @param email user email
     */
    private void addLogin(final String email) {
        // Get the user logins
        final Set<String> logins = UserHelper.getUserLogins(this);

        // return if already exist
        if (logins.contains(email)) {
            // Emails already in the set are skipped, so the stored logins are written only when
            // the set changes.
            return;
        }

        // Add this email to the list
        logins.add(email);

        // Write it to the shared preference
        UserHelper.setUserLogins(this, logins);
    }

    /**
     * OK, the back key and touches outside only dismiss the dialog and leave the activity open;
     * only the exit button finishes it.
     */
    private void signUpRequiredDialog() {
        Debug.v();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.account_required)
                .setIcon(R.drawable.icon_hlt_info)
                .setMessage(R.string.create_account_to_use_app)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.exit_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single-argument setResult attaches no intent, so this path returns
                        // no USER_ACTION extra.
                        setResult(mResultCode);
                        finish();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void enableAllButtons() {
        Debug.v();
        // Only a BaseUserAccountFragment in the container is told to enable its buttons; any other
        // fragment or an empty container is left unchanged.
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof BaseUserAccountFragment) {
            ((BaseUserAccountFragment) fragment).enableAllButtons();
        }
    }
}

/*
 * Shows the active user's email, last sync time and the app version, with actions to sign out,
 * reset the password, sync progress and reset progress. onResume reloads the active user into
 * mUser and redraws, and onClick sends each tap to one action by view id. Sign-out and progress
 * reset ask for confirmation in a dialog first. The password-reset callbacks arrive later, so they
 * check the context before touching the UI. They then either open the user account screen in
 * password-update mode or show the error in a snackbar. The user account menu item is hidden while
 * this screen is shown.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.UsersCallback;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.Locale;

public class ProfileFragment extends BaseFragment {
    // UI
    private Button mResetPasswordButton;
    private TextView mEmailView;
    private TextView mSignOutView;
    private Button mResetProgressButton;
    private Button mSyncProgressButton;
    private TextView mSyncTimeView;

    /**
     * Reloaded on every resume. When it is null, updateView leaves the fields as they are and the
     * sync and reset actions do nothing.
     */
    private UserAsset mUser;

    public static ProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ProfileFragment profileFragment = new ProfileFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        profileFragment.setArguments(args);

        return profileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_viewed_profile_screen);

        setToolbarTitle(getString(R.string.ua_profile));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_profile, container, false);

        mEmailView = (TextView) mView.findViewById(R.id.email);
        mSignOutView = (TextView) mView.findViewById(R.id.sign_out);
        // ORs in the underline flag so the paint flags already set on the view are kept.
        mSignOutView.setPaintFlags(mSignOutView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mSignOutView.setOnClickListener(this);

        mSyncTimeView = (TextView) mView.findViewById(R.id.sync_time);

        mResetPasswordButton = (Button) mView.findViewById(R.id.btn_reset_password);
        mResetPasswordButton.setOnClickListener(this);

        mSyncProgressButton = (Button) mView.findViewById(R.id.btn_sync_progress);
        mSyncProgressButton.setOnClickListener(this);

        mResetProgressButton = (Button) mView.findViewById(R.id.btn_reset_progress);
        mResetProgressButton.setOnClickListener(this);

        // Display the app version.
        TextView version = (TextView) mView.findViewById(R.id.version);
        // The version resource is a format string, and its placeholder receives the app version
        // string.
        version.setText(String.format(getString(R.string.version), Utils.getAppVersionString()));

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hide the 'User Account' menu item since the 'Profile' screen is currently displayed.
        MenuItem userAccountItem = menu.findItem(R.id.user_account);
        // The menu may not contain this item, so it is only hidden and disabled when found.
        if (userAccountItem != null) {
            userAccountItem.setVisible(false);
            userAccountItem.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Load the active user.
        mUser = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Update view.
        updateView(0);
    }

    @Override
    public void updateView(int watchAdState) {
        Debug.v();

        // With no user loaded, the email and sync time keep whatever text they already had.
        if (mUser != null) {
            mEmailView.setText(mUser.getEmail());
            mSyncTimeView.setText(getLastSyncTime(mUser));
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        switch (view.getId()) {
            case R.id.sign_out:
                signOut();
                break;

            case R.id.btn_reset_password:
                resetPassword();
                break;

            case R.id.btn_sync_progress:
                syncProgress();
                break;

            case R.id.btn_reset_progress:
                resetProgress();
                break;
        }
    }

    /**
     * Example: a last sync 90000 ms ago gives diff = 90000, and convertTimeDiffToTimeAgo's result
     * for that is put into ua_sync_time_ago. An updatedAt of 0 or below, or a null user, returns
     * ua_sync_time_never.
     */
    private String getLastSyncTime(UserAsset user) {
        Debug.v(user);

        String timeAgo = getString(R.string.ua_sync_time_never);
        if (user != null) {
            long updatedAt = SyncUtils.getLastSyncUpdatedAt(mContext, user.getEmail());
            if (updatedAt > 0) {
                long diff = System.currentTimeMillis() - updatedAt;
                timeAgo = String.format(Locale.getDefault(), getString(R.string.ua_sync_time_ago), Utils.convertTimeDiffToTimeAgo(diff));
            }
        }
        return timeAgo;
    }

    private void signOut() {
        Debug.v();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.ua_sign_out_message)
                .setPositiveButton(R.string.ua_signout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Logout runs only on confirmation; the negative button just dismisses the
                        // dialog.
                        UserUtils.logout(mContext);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void resetPassword() {
        Debug.v();
        // The event is tracked before the request is made, so it is counted whatever the outcome.
        Analytics.getInstance().trackEvent(R.string.event_change_password);

        // Reset password attempt.
        UserUtils.resetPassword(mContext, mUser, new UsersCallback() {
            @Override
            public void onSuccess(UserAsset user) {
                Debug.v();

                // Check context for null or isFinishing prevents crash.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    // Show user account fragment which contains reset password code entry.
                    NavigationItemAsset navigationItem = new NavigationItemAsset();
                    // The destination name together with the USER_UPDATE_PASSWORD extra selects
                    // the password-update mode; setFragment then switches to that screen.
                    navigationItem.setNavigationDestination("user_account");
                    navigationItem.setExtraInt(UserAccountActivity.USER_UPDATE_PASSWORD);
                    setFragment(navigationItem);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Debug.v(errorCode);

                // Check context for null or isFinishing prevents crash.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    String message;
                    // Uses the generic unable-to-reset message when the callback supplies none.
                    if (errorMessage == null) {
                        message = mContext.getString(R.string.ua_message_user_unable_to_reset_password);
                    } else {
                        message = errorMessage;
                    }
                    // mView must still exist here, because the snackbar is anchored to it.
                    Snackbar.make(mView, message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSessionExpired(UserAsset user) {
                // Session expiry during a reset is only logged; the user sees nothing.
                Debug.v();
            }
        });
    }

    private void syncProgress() {
        Debug.v();

        // When offline, only a snackbar is shown and no sync is requested. With a network but no
        // user, nothing happens.
        if (!Utils.isNetworkAvailable(mContext)) {
            Snackbar.make(mView, getString(R.string.sync_will_start_soon), Snackbar.LENGTH_LONG).show();
        } else if (mUser != null) {
            SyncUtils.syncUser(true);
            // The label changes as soon as the sync is requested, not when the sync finishes.
            mSyncTimeView.setText(getString(R.string.ua_sync_time_just_synced));
        }
    }

    private void resetProgress() {
        Debug.v();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.reset_confirm)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming with no user loaded does nothing. Otherwise progress is
                        // cleared and the sync label is set to "just synced" right away.
                        if (mUser != null) {
                            UserUtils.clearProgress(mContext, mView, mUser);
                            mSyncTimeView.setText(mContext.getString(R.string.ua_sync_time_just_synced));
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}

/*
 * Sets up the shared user-account layout for signing in. setUpView sets the texts, hides the
 * first-name field, shows the second option link and routes clicks from the email, Facebook and
 * forgot-password controls to onClick. The email button and the keyboard Send action on the
 * password field both call startSingInAction, which passes the typed email and password to the
 * activity. onClick has no case for the Facebook button, so its click goes to the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A frontend fragment that manages all the logic involving signing in a user.
 */
public class SignInFragment extends BaseUserAccountFragment {

    /**
     * @param navigationItem The {@link NavigationItemAsset}
     *
     * @return a new {@link SignInFragment} which is ready to be shown
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item", navigationItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_signin;
    }

    @Override
    protected void setUpView() {
        mScreenTitle.setText(getString(R.string.log_in_continue_studying));

        mScreenSubtitle.setVisibility(View.GONE);

        mFacebookButton.setText(getString(R.string.log_in_with_facebook));
        mFacebookButton.setOnClickListener(this);

        mFirstNameHolder.setVisibility(View.GONE);

        mActionButton.setText(getString(R.string.log_in_with_email));
        mActionButton.setOnClickListener(this);

        mOptionTwoAction.setVisibility(View.VISIBLE);
        mOptionTwoAction.setText(getString(R.string.forgot_your_password));
        mOptionTwoAction.setOnClickListener(this);

        setUpEmailListAdapter();

        mPassword.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for Send, so other editor actions keep their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    startSingInAction();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void startSingInAction() {
        Debug.v();
        // No field is checked here, so an empty email or password is still passed to the activity;
        // the button is disabled first so the request is not repeated.
        setButtonEnabled(mActionButton, false);
        Utils.hideKeyboard(mActivity);
        // The third argument of signIn is passed as null.
        mActivity.signIn(mEmail.getText().toString(), mPassword.getText().toString(), null);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        final int id = view.getId();
        switch (id) {
            case R.id.user_account_action: {
                Debug.v();
                startSingInAction();
                break;
            }
            case R.id.user_account_option_two: {
                Debug.v();
                // Switch to the reset password screen
                setFragment(103);

                // The forgot-password click is recorded as an analytics event after the screen
                // switch is requested.
                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_clicked_on_forgot_password);
                break;
            }
            // Other ids, including the Facebook button, are handled by the base class.
            default: {
                super.onClick(view);
            }
        }
    }
}

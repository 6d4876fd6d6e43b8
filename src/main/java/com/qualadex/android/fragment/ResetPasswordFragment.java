/*
 * Turns the shared user-account layout into a reset-password form. setUpView hides the first-name
 * and password fields and wires both the action button and the keyboard Send action to
 * startResetAction, which hands the typed email to the activity.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();

        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item", navigationItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reset_password;
    }

    @Override
    protected void setUpView() {
        mScreenTitle.setText(getString(R.string.forgot_your_password));
        mScreenSubtitle.setText(getString(R.string.send_us_your_email));

        // Only the email field stays visible; these views are held by the base class.
        mFirstNameHolder.setVisibility(View.GONE);
        mPasswordHolder.setVisibility(View.GONE);

        mActionButton.setText(getString(R.string.reset_password));
        mActionButton.setOnClickListener(this);

        // The keyboard Send action and the button both end in startResetAction, so the two paths
        // behave the same.
        mEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for Send, so other editor actions keep their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    startResetAction();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void startResetAction() {
        Debug.v();
        Utils.hideKeyboard(mActivity);
        String email = mEmail.getText().toString();
        // With an empty email the keyboard is still hidden, but no request is made, no message is
        // shown and the button stays enabled.
        if (!TextUtils.isEmpty(email)) {
            // The button is disabled before the request so repeated taps cannot send it twice;
            // nothing in this class enables it again.
            setButtonEnabled(mActionButton, false);
            mActivity.resetPassword(email);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        final int id = view.getId();
        switch (id) {
            case R.id.user_account_action: {
                Debug.v();
                startResetAction();
                break;
            }
            // Clicks on any other view go to the base class.
            default: {
                super.onClick(view);
            }
        }
    }
}

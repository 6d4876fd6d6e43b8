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

/**
 * This Fragment allows a user to update their password for an account.
 *
 * @see BaseUserAccountFragment
 */
public class UpdatePasswordFragment extends BaseUserAccountFragment {

    /**
     * Method for instantiating an instance of this fragment.
     *
     * @param navigationItemAsset the asset to use
     * @return a new instance of this fragment
     */
    public static UpdatePasswordFragment newInstance(@NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        final Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        // Reuses the reset-password layout. setUpView hides the email, first-name and exit views
        // it does not need.
        return R.layout.fragment_reset_password;
    }

    @Override
    public void setUpView() {

        // Basic configuration of the views
        mScreenTitle.setText(R.string.new_password);
        mScreenSubtitle.setText(R.string.enter_password);
        mExitButton.setVisibility(View.GONE);
        mEmailHolder.setVisibility(View.GONE);
        mFirstNameHolder.setVisibility(View.GONE);

        // Set action button options
        mActionButton.setText(R.string.submit);
        mActionButton.setOnClickListener(this);

        // Add the send button to the keyboard
        mPassword.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The keyboard's Send key takes the same path as the submit button. Returning
                    // true consumes the action.
                    startResetAction();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void startResetAction() {
        Debug.v();

        // Disable the button
        setButtonEnabled(mActionButton, false);

        // Hide the keyboard
        Utils.hideKeyboard(mActivity);

        // Get the password
        final String password = mPassword.getText().toString().trim();

        // Validate it
        if (TextUtils.isEmpty(password)) {
            mActivity.showMessage(getString(R.string.ua_message_please_provide_password));
            setButtonEnabled(mActionButton, true);
        } else {
            mActivity.updatePassword(password);
        }
    }

    @Override
    public void onClick(final View view) {
        Debug.v();
        final int id = view.getId();
        switch (id) {
            case R.id.user_account_action:
                Debug.v();
                startResetAction();
                break;
        }
        // Runs for every click after the switch, including the action button.
        super.onClick(view);
    }
}

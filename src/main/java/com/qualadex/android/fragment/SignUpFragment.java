/*
 * Sets up the shared user-account layout for creating an account and checks the form before asking
 * the activity to sign up. The button and the keyboard Send action on the password field both run
 * startSingUpAction, which disables the button and calls signUp. signUp checks the fields in order
 * and stops at the first problem. Every failure goes through showMessage, which enables the button
 * again so the user can retry.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Locale;

public class SignUpFragment extends BaseUserAccountFragment {

    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        SignUpFragment fragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item", navigationItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_signup;
    }

    @Override
    protected void setUpView() {
        mScreenTitle.setText(getString(R.string.create_account_to_save_progress));

        mActionButton.setText(getString(R.string.create_account));
        mActionButton.setOnClickListener(this);

        mPassword.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for Send, so other editor actions keep their default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    startSingUpAction();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        final int id = view.getId();
        switch (id) {
            case R.id.user_account_action: {
                Debug.v();
                startSingUpAction();
                break;
            }
            default: {
                super.onClick(view);
            }
        }
    }

    private void startSingUpAction() {
        Debug.v();
        Utils.hideKeyboard(mActivity);
        // Disabled before validation; each failing check in signUp enables it again through
        // showMessage.
        setButtonEnabled(mActionButton, false);
        signUp();
    }

    private void signUp() {
        Debug.v();

        // Only the first name and password are trimmed; the email is checked exactly as typed.
        String firstName = mFirstName.getText().toString().trim();
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString().trim();

        // The checks run in this order and stop at the first failure, e.g. an empty name together
        // with a bad email reports only the name.
        if (TextUtils.isEmpty(firstName)) {
            showValidationError(mFirstName.getHint());
        } else if (TextUtils.isEmpty(email)) {
            showValidationError(mEmail.getHint());
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(getString(R.string.ua_message_not_a_valid_email));
        } else if (TextUtils.isEmpty(password)) {
            showValidationError(mPassword.getHint());
        } else {
            // On this path the button stays disabled; only a failed check enables it again here.
            mActivity.signUp(firstName, email, password);
        }
    }

    private void showValidationError(CharSequence string) {
        // The field's hint fills the placeholder in the required-field string, formatted with the
        // default locale.
        showMessage(String.format(Locale.getDefault(), getString(R.string.ua_field_is_required), string));
    }

    private void showMessage(String message) {
        Debug.v(message);
        // An empty message is not shown, but the button is still enabled again.
        if (!TextUtils.isEmpty(message)) {
            mActivity.showMessage(message);
        }
        setButtonEnabled(mActionButton, true);
    }
}

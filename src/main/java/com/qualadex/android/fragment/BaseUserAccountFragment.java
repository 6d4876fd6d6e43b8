/*
 * Base for user account screens that share one shell. onCreateView inflates a common layout with a
 * scroll holder and progress bar, inflates the subclass layout from getLayout into the holder,
 * binds whichever shared fields that layout contains, then calls setUpView so the subclass can
 * wire them up. Facebook login is set up in onCreate only when the SDK is already initialized.
 * onClick starts the login, onActivityResult forwards its result, and the callback either hands
 * the token to the host activity's signIn or shows a message. setButtonEnabled and
 * enableAllButtons tie button state to the progress bar, which shows while a button is disabled.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class BaseUserAccountFragment extends BaseFragment {

    protected CallbackManager mCallbackManager;
    protected LoginManager    mLoginManager;

    /**
     * Host activity, cast in onCreate; the fragment must be attached to a UserAccountActivity or
     * the cast throws.
     */
    protected UserAccountActivity mActivity;

    /**
     * Subclass layout from getLayout, placed inside mFragmentHolder; every shared view lookup
     * searches this layout, not the shell.
     */
    protected View mFragmentLayout;

    protected TextView mScreenTitle;
    protected TextView mScreenSubtitle;
    protected TextView mTrialBanner;

    protected Button mFacebookButton;
    protected Button mOptionOneButton;
    protected Button mActionButton;
    protected TextView mOptionTwoAction;

    protected ProgressBar mProgressBar;

    protected ScrollView mFragmentHolder;

    protected TextInputLayout mFirstNameHolder;
    protected EditText mFirstName;

    protected TextInputLayout mEmailHolder;
    protected AutoCompleteTextView mEmail;

    protected TextInputLayout mPasswordHolder;
    protected EditText mPassword;

    protected ImageButton mExitButton;

    /**
     * Read permissions for Facebook login: just email, and left null when the SDK was not
     * initialized at onCreate.
     */
    protected List<String> mPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (UserAccountActivity) getActivity();

        // When the SDK is not initialized, the callback manager, login manager and permissions
        // stay null; onActivityResult checks for this before forwarding.
        if (FacebookSdk.isInitialized()) {
            mCallbackManager = CallbackManager.Factory.create();
            mLoginManager = LoginManager.getInstance();
            mPermissions = Arrays.asList("email");
            mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Debug.v("Facebook auth token received successfully!");

                    // On success the Facebook button stays disabled and the progress bar keeps
                    // showing; sign-in continues through the activity with only the token, with no
                    // email or password.
                    if (mActivity != null) {
                        mActivity.signIn(null, null, loginResult.getAccessToken().getToken());
                    }
                }

                @Override
                public void onCancel() {
                    Debug.v("Facebook auth was canceled!");
                    if (mActivity != null) {
                        int errorMessage = R.string.facebook_auth_canceled;
                        mActivity.showMessage(errorMessage);
                    }
                    // Re-enabling also hides the progress bar, so a cancelled login returns the
                    // screen to its idle state.
                    setButtonEnabled(mFacebookButton, true);
                }

                @Override
                public void onError(FacebookException e) {
                    Debug.v("Error authenticating with Facebook: %s", e.getMessage());
                    if (mActivity != null) {
                        int errorMessage;
                        // A case-insensitive match on the SDK's error text picks the message. Text
                        // containing CONNECTION_FAILURE in any case gets the internet-connection
                        // prompt; any other text, or a null message, gets the generic Facebook
                        // error.
                        if (e.getMessage() != null && e.getMessage().toLowerCase(Locale.getDefault()).contains("connection_failure")) {
                            errorMessage = R.string.check_your_internet_connection;
                        } else {
                            errorMessage = R.string.facebook_auth_error;
                        }
                        mActivity.showMessage(errorMessage);
                    }
                    setButtonEnabled(mFacebookButton, true);
                }
            });
        }
    }

    /**
     * Left empty here, so calling it on this class changes nothing.
     */
    @Override
    public void updateView(@TargetLayout int targetLayout) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_base_user_account, container, false);

        mFragmentHolder = (ScrollView) mView.findViewById(R.id.fragment_holder);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

        // attachToRoot is false so the layout takes the holder's layout params without being
        // attached, and the explicit addView below places it.
        mFragmentLayout = inflater.inflate(getLayout(), mFragmentHolder, false);
        mFragmentHolder.addView(mFragmentLayout);

        // The close button is used without a null check, so every subclass layout must contain
        // user_account_close; the other shared views may be absent and then stay null.
        mExitButton = (ImageButton) mFragmentLayout.findViewById(R.id.user_account_close);
        mExitButton.setOnClickListener(this);

        //inflate views
        mScreenTitle = (TextView) mFragmentLayout.findViewById(R.id.user_account_title);
        mScreenSubtitle = (TextView) mFragmentLayout.findViewById(R.id.user_account_subtitle);

        mTrialBanner = (TextView) mFragmentLayout.findViewById(R.id.trial_banner);

        mFacebookButton = (Button) mFragmentLayout.findViewById(R.id.facebook_login);

        mFirstNameHolder = (TextInputLayout) mFragmentLayout.findViewById(R.id.user_account_first_name_holder);
        mFirstName = (EditText) mFragmentLayout.findViewById(R.id.user_account_first_name);

        mEmailHolder = (TextInputLayout) mFragmentLayout.findViewById(R.id.user_account_email_holder);
        mEmail = (AutoCompleteTextView) mFragmentLayout.findViewById(R.id.user_account_email);
        // The email field is optional per layout; the watcher and the prefill apply only when it
        // exists.
        if (mEmail != null) {
            mEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // do nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String newText = s.toString().toLowerCase(Locale.ROOT).trim();
                    if (!newText.equals(mEmail.getText().toString())) {
                        mEmail.setText(newText);
                        // Puts the cursor back at the end after setText so typing continues after
                        // the normalized text.
                        mEmail.setSelection(newText.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // do nothing
                }
            });
            // The prefilled text passes through the watcher above, so a redirected email is
            // normalized the same way as typed input.
            final String emailFromRedirect = mNavigationItemAsset.getExtraString();
            mEmail.setText(emailFromRedirect);
        }

        mPasswordHolder = (TextInputLayout) mFragmentLayout.findViewById(R.id.user_account_password_holder);
        mPassword = (EditText) mFragmentLayout.findViewById(R.id.user_account_password);
        if (mPassword != null) {
            mPassword.setOnTouchListener(new View.OnTouchListener() {

                // Index of the right-hand entry in the left, top, right, bottom array returned by
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;
                final int INPUT_TYPE_HIDDEN = 129;
                final int INPUT_TYPE_VISIBLE = 144;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // A release counts as a tap on the icon when its x lies within the icon's
                        // width of the field's right edge. Other touches return false so the
                        // EditText handles them normally.
                        if (event.getX() >= (mPassword.getRight() - mPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Any input type other than INPUT_TYPE_HIDDEN counts as visible and
                            // switches to hidden with icon_eye_hide. A hidden password switches to
                            // INPUT_TYPE_VISIBLE with icon_eye.
                            boolean isPasswordHidden = mPassword.getInputType() == INPUT_TYPE_HIDDEN;
                            mPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, isPasswordHidden ? R.drawable.icon_eye : R.drawable.icon_eye_hide, 0);
                            mPassword.setInputType(isPasswordHidden ? INPUT_TYPE_VISIBLE : INPUT_TYPE_HIDDEN);
                            // Puts the cursor back at the end of the password after the input type
                            // change.
                            mPassword.setSelection(mPassword.length());

                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        mActionButton = (Button) mFragmentLayout.findViewById(R.id.user_account_action);
        mOptionOneButton = (Button) mFragmentLayout.findViewById(R.id.user_account_option_one);

        mOptionTwoAction = (TextView) mFragmentLayout.findViewById(R.id.user_account_option_two);

        // Called last so subclasses see every shared field already bound, or null when their
        // layout lacks it.
        setUpView();
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the Facebook login started in onClick reaches the callback
        // registered in onCreate; skipped when Facebook was never set up.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // Only the Facebook and close buttons are handled here; any other id falls through with no
        // action.
        switch(view.getId()) {
            case R.id.facebook_login:
                Debug.v();
                // Disabling first also shows the progress bar; the callbacks registered in
                // onCreate re-enable the button on cancel or error.
                setButtonEnabled(mFacebookButton, false);
                // Login needs both an initialized SDK and a non-empty application id; otherwise
                // the button is restored and an error message is shown.
                if (FacebookSdk.isInitialized()
                        && !TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
                    mLoginManager.logInWithReadPermissions(BaseUserAccountFragment.this, mPermissions);
                } else {
                    setButtonEnabled(mFacebookButton, true);
                    mActivity.showMessage(R.string.ua_message_unable_to_log_in_with_facebook_account);
                }
                break;
            case R.id.user_account_close:
                Debug.v();
                mActivity.onCloseButton();
                break;
        }
    }

    // abstract methods make this act like an abstract fragment

    protected abstract void setUpView();

    /**
     * Layout resource that onCreateView inflates into the scroll holder.
     */
    protected abstract int getLayout();


    // shared methods used for addition user authentication

    protected void setUpEmailListAdapter() {
        // Fills the email field's drop-down from a copy of the logins UserHelper returns. It
        // dereferences mEmail, so call it only for layouts that include the email field.
        List<String> logins = new ArrayList<String>(UserHelper.getUserLogins(mActivity));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_dropdown_item_1line, logins);
        mEmail.setAdapter(adapter);
    }

    /**
     * Progress bar visibility is the inverse of the button's enabled state: disabling a button
     * shows the spinner, and enabling one hides it.
     */
    public void setButtonEnabled(@NonNull Button button, boolean enabled) {
        Debug.v();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        button.setEnabled(enabled);
    }

    /**
     * Restores the action and Facebook buttons and hides the spinner; mOptionOneButton is left as
     * it is.
     */
    public void enableAllButtons() {
        Debug.v();
        if (mActionButton != null) {
            mActionButton.setEnabled(true);
        }
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(true);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // stores the target layout type and loads the matching fragment
    public void setFragment(@TargetLayout int targetLayout) {
        Debug.v();
        mNavigationItemAsset.setExtraInt(targetLayout);

        super.setFragment(mNavigationItemAsset);
    }
}

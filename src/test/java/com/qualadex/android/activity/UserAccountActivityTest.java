/*
 * Walks the account screens from the app's start: sign-up to home, sign-up with a taken email,
 * failed and then successful sign-in, and forgot-password. AccountHost.register sets up an
 * existing account before the app acts on it, and each test uses its own email. Dialogs are read
 * with dialogMessage and closed with confirmDialog. After that, the checks look at the fragment
 * now in the container and the email field it was filled with.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.qualadex.android.AccountHost;
import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SignInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Account jobs from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

    @Test
    public void signUpReachesHomeWithTheFreeTiersTabs() throws Exception {
        Activity home = AppHost.signUp("sam@example.com", "secret1");

        assertEquals(HomeActivity.class, home.getClass());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        // A new sign-up lands on the free tier, whose home shows three tabs.
        assertEquals(3, tabs.getTabCount());
        // The free tier's upgrade item is a button beside the tabs.
        assertEquals(View.VISIBLE, home.findViewById(R.id.upgrade_tab_button).getVisibility());
        assertEquals("sam@example.com", AccountHost.user().getEmail());
        // The stored user must carry the email that was entered and some token; the token's value
        // is not checked.
        assertNotNull(AccountHost.user().getAuthenticationToken());
    }

    /** The app answers the server's "has already been taken" with an offer to sign in instead. */
    @Test
    public void signUpWithATakenEmailOffersToSignInWithIt() throws Exception {
        AccountHost.register("accounts-taken@example.com", "secret1");

        // The same email with a different password is rejected, so the app stays on the account
        // screen instead of reaching home.
        Activity screen = AppHost.signUp("accounts-taken@example.com", "other22");

        assertEquals(UserAccountActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.ua_account_already_exists), AccountHost.dialogMessage());
        AccountHost.confirmDialog();
        // Confirming the dialog swaps the container to the sign-in fragment with the email carried
        // over.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
        assertEquals("accounts-taken@example.com", ((TextView) screen.findViewById(R.id.user_account_email)).getText().toString());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheErrorThenTheRightOneSignsIn() throws Exception {
        AccountHost.register("accounts-signin@example.com", "secret1");

        // signIn opens the form and submits it. Later attempts use submitSignIn on the screen that
        // is already open.
        Activity screen = AccountHost.signIn("accounts-signin@example.com", "wrong-1");
        assertEquals(UserAccountActivity.class, screen.getClass());
        assertTrue(AppHost.visibleText().contains(screen.getString(R.string.ua_message_user_unable_to_signin)));
        // A second failure offers to reset the password instead.
        AccountHost.submitSignIn("accounts-signin@example.com", "wrong-2");
        assertEquals(screen.getString(R.string.ua_failed_login_reset_password), AccountHost.dialogMessage());

        List<String> urls = AppHost.openedUrls();
        Activity home = AccountHost.submitSignIn("accounts-signin@example.com", "secret1");
        assertEquals(HomeActivity.class, home.getClass());
        // The password travels in the request's body, never in a URL.
        assertTrue(urls.toString().contains("/api/v3/sessions"));
        // Only the correct password is searched for in the URLs; the wrong passwords typed earlier
        // are not checked.
        assertFalse(urls.toString().contains("secret1"));
        assertEquals("accounts-signin@example.com", AccountHost.user().getEmail());
        assertNotNull(AccountHost.user().getAuthenticationToken());
    }

    @Test
    public void forgotPasswordSendsTheResetEmailForAKnownAddress() throws Exception {
        AccountHost.register("accounts-forgot@example.com", "secret1");
        // The app is started only after the account exists.
        AppHost.prepare();
        AppHost.launch();
        // Option one and then option two lead to the email form used below.
        AppHost.click(R.id.user_account_option_one);
        Activity screen = AppHost.click(R.id.user_account_option_two);

        // An unknown address shows the server's answer.
        AppHost.type(R.id.user_account_email, "accounts-nobody@example.com");
        AppHost.click(R.id.user_account_action);
        // The server's error appears as visible text on the form rather than through the dialog
        // helper.
        assertTrue(AppHost.visibleText().contains("Email not found"));

        AppHost.type(R.id.user_account_email, "accounts-forgot@example.com");
        AppHost.click(R.id.user_account_action);
        assertEquals(screen.getString(R.string.ua_message_email_has_been_sent), AccountHost.dialogMessage());
        // A reset token now exists on the server for the known address, so the request reached it.
        assertNotNull(AppHost.server.getResetPasswordToken("accounts-forgot@example.com"));

        AccountHost.confirmDialog();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
        assertEquals("accounts-forgot@example.com", ((TextView) screen.findViewById(R.id.user_account_email)).getText().toString());
    }
}

/*
 * Tests the profile screen opened from Home for a newly signed-up account: what it shows, manual
 * sync, password change, sign-out and progress reset. Each test uses its own e-mail, so accounts
 * and their server records do not collide. AccountHost opens the profile, confirms dialogs, and
 * reads the stored user and the server's records. AppHost clicks, types, and reports visible text
 * and opened URLs. The checks cover both the screen and the stored state behind it, such as
 * tokens, sync times and flashcard states.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.qualadex.android.AccountHost;
import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The profile's jobs, from Home's app bar, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Application context used for strings, the content resolver and the sync-time lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void profileShowsTheEmailLastSyncAndVersionAndSyncNowRunsTheUserSync() throws Exception {
        AppHost.signUp("accounts-profile@example.com", "secret1");
        Activity profile = AccountHost.openProfile();

        String text = AppHost.visibleText();
        assertTrue(text.contains("accounts-profile@example.com"));
        // The expected line uses the same format string and version value as the app, so it
        // follows a change to either.
        assertTrue(text.contains(app.getString(R.string.version, Utils.getAppVersionString())));
        TextView syncTime = (TextView) profile.findViewById(R.id.sync_time);
        assertTrue(syncTime.getText().toString().startsWith("Last synced"));

        // The sync time is read before the click, so the test can prove that the sync advanced it;
        // a sync that did nothing would leave it equal.
        long lastSync = SyncUtils.getLastSyncUpdatedAt(app, "accounts-profile@example.com");
        AppHost.click(R.id.btn_sync_progress);
        assertEquals(app.getString(R.string.ua_sync_time_just_synced), syncTime.getText().toString());
        assertTrue(SyncUtils.getLastSyncUpdatedAt(app, "accounts-profile@example.com") > lastSync);
    }

    @Test
    public void changePasswordStoresTheNewToken() throws Exception {
        AppHost.signUp("accounts-password@example.com", "secret1");
        String oldToken = AccountHost.user().getAuthenticationToken();
        AccountHost.openProfile();

        AppHost.click(R.id.btn_reset_password);
        AppHost.type(R.id.user_account_password, "secret2");
        List<String> urls = AppHost.openedUrls();
        AppHost.click(R.id.user_account_action);

        assertTrue(AppHost.visibleText().contains(app.getString(R.string.ua_message_password_updated)));
        // The new password travels in the request's body, never in a URL.
        assertTrue(urls.toString().contains("/api/v3/passwords"));
        assertFalse(urls.toString().contains("secret2"));
        UserAsset user = AccountHost.user();
        // A successful change replaces the authentication token and clears the reset token.
        assertNotEquals(oldToken, user.getAuthenticationToken());
        assertNull(user.getResetPasswordToken());
        // The server takes the stored token.
        assertNotNull(AccountHost.serverRecords(user, "purchase_receipts"));
    }

    @Test
    public void signOutGoesBackToTheAccountScreen() throws Exception {
        AppHost.signUp("accounts-signout@example.com", "secret1");
        AccountHost.openProfile();

        AppHost.click(R.id.sign_out);
        // confirmDialog accepts the confirmation and returns the activity shown afterwards.
        Activity screen = AccountHost.confirmDialog();

        assertEquals(UserAccountActivity.class, screen.getClass());
        // The account screen must open on its welcome fragment and the stored token must be gone,
        // which together show the user is signed out.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
        assertNull(AccountHost.user().getAuthenticationToken());
    }

    @Test
    public void resetProgressClearsTheAccountsStatesOnTheServerAndTheDevice() throws Exception {
        AppHost.signUp("accounts-reset@example.com", "secret1");
        FlashcardAsset card = AssetHelper.loadFlashcards(app.getContentResolver(), "3").get(0);
        AssetHelper.updateFlashcardState(app, card, null, null, null, null, null, null, true);
        UserAsset user = AccountHost.user();
        // await polls until the state can be read back locally; syncing before that could send no
        // states to the server.
        AccountHost.await(() -> !AssetHelper.loadFlashcardStates(app.getContentResolver(), user, false, false).isEmpty());
        SyncUtils.syncUser(false);
        AppHost.settle();
        // The card's id in the server records shows that the state reached the server before the
        // reset.
        assertTrue(AccountHost.serverRecords(user, "flashcard_states").contains("\"flashcard_id\":" + card.getId()));

        AccountHost.openProfile();
        AppHost.click(R.id.btn_reset_progress);
        Activity screen = AccountHost.confirmDialog();

        // After a reset the app returns to Home, the server returns an empty JSON array, and no
        // local state remains.
        assertEquals(HomeActivity.class, screen.getClass());
        assertEquals("[]", AccountHost.serverRecords(user, "flashcard_states"));
        assertTrue(AssetHelper.loadFlashcardStates(app.getContentResolver(), user, false, false).isEmpty());
    }
}

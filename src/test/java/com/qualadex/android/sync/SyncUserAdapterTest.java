/*
 * Covers the user sync with the server. A bookmark made while studying must stay local until the
 * card pager is left, then reach the server and come back after app data is cleared and the user
 * signs in again. A failed answer must leave the receipts' sync time unchanged, and a 401 must
 * clear the session and return to sign-in. Each step waits for pending work with AppHost.settle
 * before checking.
 */
package com.qualadex.android.sync;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;

import com.qualadex.android.AccountHost;
import com.qualadex.android.AppHost;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.UserAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user sync: study states going up and coming back, and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncUserAdapterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aStateWrittenWhileStudyingIsUploadedWhenTheCardsAreLeftAndComesBackToAFreshInstall() throws Exception {
        AppHost.signUp("accounts-study@example.com", "secret1");
        AccountHost.clickText("Practice Questions");
        AccountHost.clickText("General Pathology");
        Activity study = AccountHost.clickText("Cell Injury");
        assertEquals(ViewPagerActivity.class, study.getClass());
        ((Toolbar) study.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_mark_importance, 0);
        AppHost.settle();
        UserAsset user = AccountHost.user();
        // While the pager is open the state is expected to be written only locally, so the server
        // still holds an empty list.
        assertEquals("[]", AccountHost.serverRecords(user, "flashcard_states"));

        study.onBackPressed();
        assertEquals(HomeActivity.class, AppHost.settle().getClass());
        // Leaving the pager back to Home is the point at which the bookmark is expected to be
        // uploaded.
        assertTrue(AccountHost.serverRecords(user, "flashcard_states").contains("\"bookmarked\":true"));

        // With local data wiped, the bookmark checked after sign-in can only have come from the
        // server.
        AccountHost.clearAppData();
        Activity home = AccountHost.signIn("accounts-study@example.com", "secret1");
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AssetHelper.loadFlashcardStates(app.getContentResolver(), user, false, false).get(0).getBookmarked());

        // An answer that cannot be read keeps the receipts' sync time, so the next sync asks again.
        long receiptsSyncedAt = SyncUtils.getLastUpdateAtForUserStates(app, user.getEmail(), "purchase_receipts");
        // This waits more than a second so that a newly stored sync time would differ from the old
        // one, even if times are kept in whole seconds.
        Thread.sleep(1100);
        // Closing the resource makes answers readable again. The sync runs and settles inside the
        // block so the failure applies to this sync only.
        try (AutoCloseable busy = AppHost.unreadableAnswers()) {
            SyncUtils.syncUser(false);
            AppHost.settle();
        }
        assertEquals(receiptsSyncedAt, SyncUtils.getLastUpdateAtForUserStates(app, user.getEmail(), "purchase_receipts"));
    }

    @Test
    public void a401OnSyncSendsTheUserBackToSignIn() throws Exception {
        AppHost.signUp("accounts-expired@example.com", "secret1");
        UserAsset user = AccountHost.user();
        // Saving a bogus token makes the next syncUser send it, so the server is expected to
        // answer 401.
        user.setAuthenticationToken("expired");
        AssetHelper.saveUser(app, user);

        SyncUtils.syncUser(false);
        Activity screen = AppHost.settle();
        assertEquals(UserAccountActivity.class, screen.getClass());
        assertTrue(AppHost.visibleText().contains(app.getString(R.string.ua_message_session_expired_please_sign_back_in)));
        // After the 401 the stored user is expected to have its token cleared, not just to be
        // shown the sign-in screen.
        assertNull(AccountHost.user().getAuthenticationToken());
    }
}

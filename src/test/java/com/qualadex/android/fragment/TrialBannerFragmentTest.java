/*
 * Tests how trial receipts from the server appear on Home. A live trial counts down on the banner
 * and is announced once; an expired trial offers the upgrade and says so once. Each test signs up,
 * adds a receipt to AppHost.server with times set around the current clock, and launches so that
 * the app picks the receipt up. secondsLeft turns the banner text into seconds, so the countdown
 * can be compared across time advances and across screens.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.qualadex.android.PurchasesHost.dialog;
import static com.qualadex.android.PurchasesHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trial banner, its count-down and its one-time notices, for trial receipts the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialBannerFragmentTest {

    /**
     * Must match the whole text, e.g. "00:59:55 left on your Premium access"; groups 1 to 3 are
     * hours, minutes and seconds, group 4 is the word before the kind, and group 5 is access or
     * trial.
     */
    private static final Pattern TIME_LEFT = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d) left on your (\\w+) (access|trial)");

    /** The seconds left that the view shows, checking the rest of its text. */
    private static long secondsLeft(int viewId, String kind) {
        String text = ((TextView) AppHost.current.findViewById(viewId)).getText().toString();
        Matcher matcher = TIME_LEFT.matcher(text);
        assertTrue(text, matcher.matches());
        assertEquals("Premium " + kind, matcher.group(4) + " " + matcher.group(5));
        // For "00:59:55" this gives 0*3600 + 59*60 + 55 = 3595.
        return Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60 + Long.parseLong(matcher.group(3));
    }

    @Test
    public void anActiveTrialCountsDownAndIsAnnouncedOnce() throws Exception {
        AppHost.signUp("trial@example.com", "secret1");
        // The receipt expires 3600000 ms, one hour, after now.
        AppHost.server.addReceipt("trial@example.com", "{\"purchase_order_id\":3,\"trial_mode\":true,\"expires_at\":"
                + (System.currentTimeMillis() + 3600000) + "}");
        AppHost.launch();

        assertTrue(dialogText().startsWith("You have unlocked Premium access for 0 days.\nEnjoy full access while your trial lasts.\n"));
        dialog().dismiss();
        long left = secondsLeft(R.id.message_text, "access");
        // Sign-up and launch take some time, so the value is below 3600 but still above 3000.
        assertTrue(left > 3000 && left < 3600);
        // Idling the main looper for 5 seconds runs the countdown's scheduled updates; the shown
        // value must drop by 5, give or take 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left - 5, secondsLeft(R.id.message_text, "access"), 1);

        // The upgrade screen counts down to the same end.
        AppHost.click(R.id.upgrade_tab_button);
        long upgradeLeft = secondsLeft(R.id.trial_banner, "trial");
        // The upgrade banner is read later, so its value can be lower than Home's, but it must be
        // within 60 seconds of it.
        assertTrue(upgradeLeft + " of " + left, upgradeLeft <= left && upgradeLeft > left - 60);

        // The next start does not announce the same trial again.
        AppHost.launch();
        assertNull(dialog());
        // The banner is still shown; secondsLeft fails if its text no longer matches.
        secondsLeft(R.id.message_text, "access");
    }

    @Test
    public void anExpiredTrialOffersTheUpgradeAndSaysSoOnce() throws Exception {
        AppHost.signUp("trial-over@example.com", "secret1");
        long now = System.currentTimeMillis();
        // The trial started two hours ago (7200000 ms) and expired one hour ago (3600000 ms).
        AppHost.server.addReceipt("trial-over@example.com", "{\"purchase_order_id\":3,\"trial_mode\":true,\"starts_at\":"
                + (now - 7200000) + ",\"expires_at\":" + (now - 3600000) + "}");
        AppHost.launch();

        assertEquals("Unlock every topic", ((TextView) AppHost.current.findViewById(R.id.message_text)).getText().toString());
        assertTrue(AppHost.visibleText().contains("Your access to Premium has expired after 0 days."));

        AppHost.launch();
        // On the second launch the expiry notice is gone.
        assertFalse(AppHost.visibleText().contains("has expired"));
    }
}

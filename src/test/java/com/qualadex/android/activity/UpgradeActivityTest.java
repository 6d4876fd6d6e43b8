/*
 * Drives purchases from the upgrade screen through the billing service. It checks the store
 * prices, the toasts on cancel and on success, the receipt rows written, and what unlocks
 * afterwards. The static InAppBillingService.setPurchasesSucceed switch is shared by every test,
 * so tests that set it to true rely on the @After hook to turn it off again. One test makes the
 * billing bind action unbindable so it can check the disabled buy button. Another test holds a
 * product variable for the span of a try-with-resources block.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.qualadex.android.AppHost;
import com.qualadex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.qualadex.android.PurchasesHost.answerBuyFlow;
import static com.qualadex.android.PurchasesHost.back;
import static com.qualadex.android.PurchasesHost.buyButton;
import static com.qualadex.android.PurchasesHost.dialog;
import static com.qualadex.android.PurchasesHost.locked;
import static com.qualadex.android.PurchasesHost.productVars;
import static com.qualadex.android.PurchasesHost.receipts;
import static com.qualadex.android.PurchasesHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a higher tier or a subscription from the upgrade screens, against the store and server
 * stand-ins. The store answers unpaid unless a test sets it to paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UpgradeActivityTest {

    /**
     * Runs after every test, pass or fail, so a paid store set by one test does not carry into the
     * next.
     */
    @After
    public void storeUnpaid() {
        InAppBillingService.setPurchasesSucceed(false);
    }

    @Test
    public void aHigherTierIsSoldAtTheStorePriceAndUnlocksOnlyOncePaid() throws Exception {
        AppHost.signUp("tier-buyer@example.com", "secret1");
        assertTrue(locked("Study Strategies", R.id.img_lock));
        Activity upgrade = AppHost.click(R.id.upgrade_tab_button);

        // The owned tier and its children, priced by the store; the owned one has no buy button.
        assertEquals(UpgradeActivity.class, upgrade.getClass());
        TabLayout tiers = (TabLayout) upgrade.findViewById(R.id.tab_layout);
        // There are three tabs, with the owned tier first and the two tiers the buy buttons name
        // after it.
        assertEquals(3, tiers.getTabCount());
        assertEquals("Free", tiers.getTabAt(0).getText());
        assertEquals("$9.99", buyButton("Premium").getText().toString());
        assertEquals("$9.99", buyButton("Basic").getText().toString());

        // Unpaid, the store cancels and nothing is recorded.
        buyButton("Premium").performClick();
        AppHost.settle();
        assertEquals(upgrade.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
        // One receipt row already exists before any purchase. A canceled buy must therefore leave
        // the count at 1, not raise it.
        assertEquals(1, receipts().size());

        InAppBillingService.setPurchasesSucceed(true);
        buyButton("Premium").performClick();
        AppHost.settle();
        // With the store paid, answerBuyFlow completes the buy flow on the upgrade activity before
        // the toast is read.
        answerBuyFlow(upgrade);

        assertEquals(upgrade.getString(R.string.purchase_completed), ShadowToast.getTextOfLatestToast());
        // The filtered list must hold exactly one row, paid through the store and marked synced as
        // 1.
        List<ContentValues> premium = receipts(3);
        assertEquals(1, premium.size());
        assertEquals("google_play", premium.get(0).getAsString("payment_method"));
        assertEquals(1, (int) premium.get(0).getAsInteger("synced"));
        // The screen reloads with the new tier as the owned one.
        assertEquals(View.GONE, upgrade.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.GONE, buyButton("Premium").getVisibility());

        // Back on the previous screen, the upgrade button is gone and both lock checks now come
        // out unlocked: the category lock on the home list and the pro lock inside Practice
        // Questions.
        back();
        assertEquals(View.GONE, AppHost.current.findViewById(R.id.upgrade_tab_button).getVisibility());
        assertFalse(locked("Study Strategies", R.id.img_lock));
        tap("Practice Questions");
        assertFalse(locked("Systemic Pathology", R.id.btn_pro));
    }

    @Test
    public void withoutTheStoreNoTierCanBeBought() throws Exception {
        AppHost.signUp("no-store@example.com", "secret1");
        // This is set before the upgrade screen opens, so that screen's bind attempt is the one
        // that fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingService.ACTION_BIND);
        AppHost.click(R.id.upgrade_tab_button);

        assertEquals("Not available", buyButton("Premium").getText().toString());
        assertFalse(buyButton("Premium").isEnabled());
    }

    @Test
    public void theDrugDatabaseBannerSellsItsSubscriptionPlans() throws Exception {
        // The variable holds only inside this block, and its close runs even when an assertion
        // throws.
        try (AutoCloseable vars = productVars("subscription_best_value_display", "Save most")) {
            AppHost.signUp("subscriber@example.com", "secret1");
            tap("Drug Database");
            Activity upgrade = AppHost.click(R.id.btn_upgrade);

            String shown = AppHost.visibleText();
            assertEquals(UpgradeActivity.class, upgrade.getClass());
            assertTrue(shown.contains("Subscribe to look up drugs, interactions and precautions."));
            // The trailing newlines pin where each label ends: the monthly plan has nothing after
            // its name, and the yearly plan carries the overridden text.
            assertTrue(shown.contains("Monthly plan\n"));
            assertTrue(shown.contains("Yearly plan Save most\n"));

            InAppBillingService.setPurchasesSucceed(true);
            tap("BUY YEARLY FOR $9.99");
            answerBuyFlow(upgrade);

            // A completed subscription closes the upgrade screen, and opening a drug afterwards
            // shows the drug view with no prompt dialog.
            assertTrue(upgrade.isFinishing());
            assertEquals(1, receipts(5).size());
            assertEquals(1, (int) receipts(5).get(0).getAsInteger("synced"));
            Activity drug = tap("Amoxicillin");
            assertNull(dialog());
            assertEquals(ViewActivity.class, drug.getClass());
        }
    }
}

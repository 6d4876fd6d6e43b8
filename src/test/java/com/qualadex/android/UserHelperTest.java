package com.qualadex.android;

import android.app.Activity;

import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The upgrade status of the drug database's item as the user's receipts reach the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    private static final long DAY = 86400000L;

    @Test
    public void upgradeStatusForNoReceiptATrialAndAnExpiredTrial() throws Exception {
        String email = "status@example.com";
        Activity home = AppHost.signUp(email, "secret1");
        NavigationItemAsset fdb = AssetHelper.loadNavigationItemByDestination(home.getContentResolver(), "fdb");

        // The free tier holds no receipt for the item's subscriptions.
        UpgradeStatus status = UserHelper.getUpgradeStatus(home, fdb);
        assertEquals("Subscription", status.type);
        assertEquals(UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);

        long now = System.currentTimeMillis();
        addReceiptAndRestart(email, "{\"purchase_order_id\":4,\"trial_mode\":true,\"starts_at\":" + (now - 2 * DAY)
                + ",\"expires_at\":" + (now - DAY) + "}");
        status = UserHelper.getUpgradeStatus(AppHost.current, fdb);
        assertEquals(UpgradeStatus.Status.TRIAL_EXPIRED, status.status);
        assertEquals(4, status.latestExpiredPurchaseOrder.getId());
        assertNull(status.highestTrialActivePurchaseOrder);

        // An active trial counts before the expired one.
        addReceiptAndRestart(email, "{\"purchase_order_id\":5,\"trial_mode\":true,\"expires_at\":" + (now + DAY) + "}");
        status = UserHelper.getUpgradeStatus(AppHost.current, fdb);
        assertEquals(UpgradeStatus.Status.TRIAL_ACTIVE, status.status);
        assertEquals(5, status.highestTrialActivePurchaseOrder.getId());
    }

    /** The server gains the receipt, and the app's next start brings it in with its user sync. */
    private static void addReceiptAndRestart(String email, String receiptJson) throws Exception {
        AppHost.server.addReceipt(email, receiptJson);
        AppHost.launch();
    }
}

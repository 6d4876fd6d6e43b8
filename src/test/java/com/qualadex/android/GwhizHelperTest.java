/*
 * Runs the app under MessagesHost.FreshApp with content product vars saying a legacy app can be
 * upgraded from, and with the legacy app's database file created on the device. legacyApp
 * publishes the vars and makes the file, returning the handle that restores the vars; migrated
 * reads the preference the app sets once the legacy check is done. One test covers an unpaid
 * legacy app, whose purchases come only from the store on a later start; the other covers a paid
 * one, granted order 3 at sign-up.
 */
package com.qualadex.android;

import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.qualadex.android.PurchasesHost.productVars;
import static com.qualadex.android.PurchasesHost.receipts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Moving a user of the legacy app over on the first start, when the content says the app replaces
 * it and the legacy app's file is on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class GwhizHelperTest {

    /**
     * The returned handle puts back only the product vars; the created file stays.
     */
    private static AutoCloseable legacyApp(boolean paid) throws Exception {
        AutoCloseable vars = productVars("gwhiz_upgradable_app", "true", "gwhiz_paid_app", String.valueOf(paid),
                "gwhiz_upgrade_file", "/databases/legacy_study");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "databases/legacy_study.db");
        file.getParentFile().mkdirs();
        // The test fails here if the file already exists.
        assertTrue(file.createNewFile());
        return vars;
    }

    private static boolean migrated() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pref_checked_gwhiz_upgrade", false);
    }

    /**
     * Store purchases go back to failing after each test, so a test that turned them on does not
     * leak into the next one.
     */
    @After
    public void storeUnpaid() {
        InAppBillingService.setPurchasesSucceed(false);
    }

    @Test
    public void anInAppLegacyUserGetsOnlyWhatTheStoreRestores() throws Exception {
        try (AutoCloseable legacy = legacyApp(false)) {
            AppHost.signUp("legacy-store@example.com", "secret1");

            assertTrue(AppHost.visibleText().contains("Your purchases have not been synced yet."));
            // At sign-up there is a single receipt row, and the migration flag is still unset.
            assertEquals(1, receipts().size());
            assertFalse(migrated());

            // The store holds the user's purchase of the next tier: the next start restores it.
            InAppBillingService.setPurchasesSucceed(true);
            new InAppBillingService.Store(RuntimeEnvironment.getApplication()).getBuyIntent(3,
                    RuntimeEnvironment.getApplication().getPackageName(), "study.tier.premium", "inapp", null);
            AppHost.launch();

            assertEquals(1, receipts(3).size());
            assertEquals("google_play", receipts(3).get(0).getAsString("payment_method"));
            assertTrue(migrated());
        }
    }

    @Test
    public void aPaidLegacyAppIsGrantedTheNextTierWithoutTheStore() throws Exception {
        try (AutoCloseable legacy = legacyApp(true)) {
            AppHost.signUp("legacy-paid@example.com", "secret1");

            // get(0) throws if order 3 was not granted, failing the test.
            ContentValues granted = receipts(3).get(0);
            assertTrue(granted.getAsString("platform_receipt").startsWith("gwhiz_com.gwhizmobile.langemedicalflashcards.pathology_"));
            assertEquals(0.0, granted.getAsDouble("purchased_price"), 0);
            assertEquals(1, (int) granted.getAsInteger("synced"));
            assertTrue(migrated());
            assertEquals(android.view.View.GONE, AppHost.current.findViewById(R.id.upgrade_tab_button).getVisibility());
        }
    }
}

/*
 * Checks the upgrade prompt a free user gets on touching locked content. The dialog text names a
 * tier or the subscription, and its call-to-action opens the upgrade screen. The dialog text is
 * compared whole, line by line, so any change to its wording or line order breaks these checks.
 */
package com.qualadex.android.dialog;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.activity.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.qualadex.android.PurchasesHost.dialog;
import static com.qualadex.android.PurchasesHost.dialogText;
import static com.qualadex.android.PurchasesHost.lock;
import static com.qualadex.android.PurchasesHost.locked;
import static com.qualadex.android.PurchasesHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade prompt that locked categories, attachments and drugs open for a free user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UpgradeDialogFragmentTest {

    @Test
    public void aLockedCategoryPromptsForItsTierAndOpensItsUpgradePage() throws Exception {
        AppHost.signUp("locked-category@example.com", "secret1");
        tap("Practice Questions");
        assertTrue(locked("Systemic Pathology", R.id.btn_pro));

        // Clicking the lock view itself and then settling is what opens the prompt.
        lock("Systemic Pathology", R.id.btn_pro).performClick();
        AppHost.settle();
        assertEquals("You have found a Basic category\nStart studying this category today by unlocking Basic.\n"
                + "Unlock Basic now\nNot now\n", dialogText());

        dialog().findViewById(R.id.cta_text).performClick();
        Activity upgrade = AppHost.settle();
        assertEquals(UpgradeActivity.class, upgrade.getClass());
        // The upgrade pager must open at index 1, not at its first page.
        assertEquals(1, ((ViewPager) upgrade.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void lockedLecturesNameTheirTierAndLockedDrugsShowTheSubscriptionTexts() throws Exception {
        AppHost.signUp("locked-lecture@example.com", "secret1");
        tap("Lectures");
        tap("Lecture 2: Inflammation (video)");
        assertTrue(dialogText().startsWith("You have found a Premium category\n"));
        // The prompt is dismissed before going back, so the next dialog read is the drug prompt.
        dialog().dismiss();

        AppHost.current.onBackPressed();
        AppHost.settle();
        tap("Drug Database");
        tap("Amoxicillin");
        // Unlike the tier prompts, the drug prompt names no tier and offers a subscription.
        assertEquals("Drug database\nSubscribe to look up drugs, interactions and precautions.\nSubscribe now\nMaybe later\n", dialogText());

        dialog().findViewById(R.id.cta_text).performClick();
        Activity upgrade = AppHost.settle();
        assertEquals(UpgradeActivity.class, upgrade.getClass());
        assertTrue(AppHost.visibleText().contains("Yearly plan"));
    }
}

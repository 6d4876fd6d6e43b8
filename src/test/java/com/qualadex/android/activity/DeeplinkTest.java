/*
 * Both tests sign a user up and then start the app with a deeplink to learn which activity ends on
 * top and what it shows. The first test resolves the link through the package manager, so it
 * checks the manifest's routing as well as the start activity's handling. The second test builds
 * explicit intents and shows that paid content depends on a receipt, which only reaches the app
 * after a relaunch.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.qualadex.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.launch;
import static com.qualadex.android.StudyAidsHost.signUp;
import static org.junit.Assert.assertEquals;

/**
 * A signed-in user opens a link to the app: the manifest routes it to the start, which opens Home
 * and then the linked screen on top, or the upgrade screen or prompt for what the user does not own.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    @Test
    public void linkInTheLaunchIntentOpensItsScreenAfterHome() throws Exception {
        Activity home = signUp("deeplink@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.vendor.example/deeplinks/com.gwhizmobile.langepathologyfc/exam_strategy/2"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // A browsable view intent for the https link must resolve to SplashActivity, which proves
        // the manifest filter routes it to the start.
        ResolveInfo target = home.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);

        // The intent is pinned to the resolved component, so launch starts exactly what resolution
        // picked.
        Activity screen = launch(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        assertEquals(ViewPagerActivity.class, screen.getClass());
        // The trailing 2 of the exam_strategy path lands the pager on its second page, shown as "2
        // of 2".
        assertShown("2 of 2");
        assertShown("Rule out answers that are true statements");

        // Back from the linked screen must reach Home, which proves Home was opened underneath it.
        screen.onBackPressed();
        assertEquals(HomeActivity.class, AppHost.settle().getClass());
    }

    @Test
    public void aLinkToPaidContentOpensItForItsOwnerOnly() throws Exception {
        signUp("deeplink-upgrade@example.com");
        // With no receipt, a study_strategy link goes to the upgrade screen, while a quiz link
        // stays on Home and shows the premium prompt instead.
        assertEquals(UpgradeActivity.class, launch(link("study_strategy/2")).getClass());
        assertEquals(HomeActivity.class, launch(link("quiz/7")).getClass());
        assertShown("You have found a Premium category");

        // The receipt exists only on the server until the relaunch brings it into the app, so the
        // same link then opens the pager.
        AppHost.server.addReceipt("deeplink-upgrade@example.com", "{\"purchase_order_id\":3,\"platform\":\"play\"}");
        AppHost.launch();
        assertEquals(ViewPagerActivity.class, launch(link("study_strategy/2")).getClass());
        assertShown("2 of 2");
    }

    /**
     * An explicit intent to SplashActivity skips the resolution that the first test already
     * checks.
     */
    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.vendor.example/deeplinks/com.gwhizmobile.langepathologyfc/" + path))
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
    }
}

/*
 * Tests that banner ads appear on Home only for a free account, with the AdColony settings taken
 * from product vars. adsOn sets those vars and returns a handle whose close undoes them. Each test
 * therefore wraps its body in try-with-resources, so the vars don't leak into other tests.
 */
package com.qualadex.android.loader;

import android.view.ViewGroup;

import com.adcolony.sdk.AdColony;
import com.admarvel.android.ads.AdMarvelView;
import com.qualadex.android.AppHost;
import com.qualadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualadex.android.PurchasesHost.productVars;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Banner ads on Home, which the content's AdColony product vars switch on, for free users only.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsLoaderTest {

    private static AutoCloseable adsOn() throws Exception {
        // The partner value is split on '|': the second field must become the app id and the
        // remaining fields the zone ids, while the first field is not checked.
        return productVars("adcolony_partner_id", "1.0|app-study|zone-one|zone-two", "adcolony_site_id", "site-1");
    }

    private static ViewGroup adContainer() {
        return (ViewGroup) AppHost.current.findViewById(R.id.ad_container);
    }

    @Test
    public void aFreeUserGetsABannerAndAdColonyIsConfigured() throws Exception {
        try (AutoCloseable ads = adsOn()) {
            AppHost.signUp("ads-free@example.com", "secret1");

            // The banner is the container's single child, an AdMarvelView.
            assertEquals(1, adContainer().getChildCount());
            assertTrue(adContainer().getChildAt(0) instanceof AdMarvelView);
            assertEquals("app-study", AdColony.getAppId());
            assertArrayEquals(new String[]{"zone-one", "zone-two"}, AdColony.getZoneIds());
            // The app version and origin store must arrive in the AdColony app options just as the
            // app passes them.
            assertEquals("4.70.2291", AdColony.getAppOptions().getAppVersion());
            assertEquals("google", AdColony.getAppOptions().getOriginStore());
        }
    }

    @Test
    public void thereIsNoBannerDuringATrialNorForAPaidTier() throws Exception {
        try (AutoCloseable ads = adsOn()) {
            AppHost.signUp("ads-trial@example.com", "secret1");
            AppHost.server.addReceipt("ads-trial@example.com", "{\"purchase_order_id\":3,\"trial_mode\":true,\"expires_at\":"
                    + (System.currentTimeMillis() + 3600000) + "}");
            // Launching again loads the trial receipt; during the trial the ad container stays
            // empty.
            AppHost.launch();
            assertEquals(0, adContainer().getChildCount());

            // A paid tier without further tiers ends the trial's say; being paid keeps the ads off.
            AppHost.server.addReceipt("ads-trial@example.com", "{\"purchase_order_id\":2}");
            // After the paid receipt is added and the app is launched again, the container must
            // still be empty.
            AppHost.launch();
            assertEquals(0, adContainer().getChildCount());
        }
    }
}

package com.qualadex.android.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        assertTrue(tabs.getTabCount() > 0);
    }
}

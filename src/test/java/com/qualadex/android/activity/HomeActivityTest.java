package com.qualadex.android.activity;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Home for a signed-in user: the tabs and upgrade button of the owned tier, the grid with locks,
 * a navigation-group list and the app-bar menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeActivityTest {

    @Test
    public void homeFollowsTheOwnedTier() throws Exception {
        StudyHost.signUp("home@example.com", 0);
        assertEquals(HomeActivity.class, AppHost.current.getClass());

        // The free tier lists three tabs and the upgrade item, which becomes the button.
        assertEquals(Arrays.asList("Home", "Progress", "Messages"), tabTitles());
        assertTrue(AppHost.current.findViewById(R.id.upgrade_tab_button).isShown());
        // The grid locks what the tier lacks; the drug database is always open.
        assertFalse(locked("Practice Questions"));
        assertTrue(locked("Terminology"));
        assertFalse(locked("Drug Database"));

        // A locked item and the upgrade button lead to the upgrade screen.
        StudyHost.tap("Terminology");
        assertEquals(UpgradeActivity.class, AppHost.current.getClass());
        StudyHost.back();
        StudyHost.tap(R.id.upgrade_tab_button);
        assertEquals(UpgradeActivity.class, AppHost.current.getClass());
        StudyHost.back();

        // A navigation-group item lists its group inside the tab; Back returns to the grid.
        StudyHost.tap("More");
        assertNotNull(StudyHost.find("Contact Us"));
        assertNotNull(StudyHost.find("Terms of Use"));
        StudyHost.back();
        assertNotNull(StudyHost.find("Practice Questions"));

        // The app-bar menu: profile, upgrade, about.
        StudyHost.menu(R.id.user_account);
        assertEquals(UserAccountActivity.class, AppHost.current.getClass());
        assertNotNull(StudyHost.find("home@example.com"));
        StudyHost.back();
        StudyHost.menu(R.id.action_upgrade);
        assertEquals(UpgradeActivity.class, AppHost.current.getClass());
        StudyHost.back();
        StudyHost.menu(R.id.action_about);
        assertEquals(ViewActivity.class, AppHost.current.getClass());
        assertNotNull(StudyHost.find("About this app"));
        assertNotNull(StudyHost.find("Contact Us"));
        StudyHost.back();
        assertEquals(HomeActivity.class, AppHost.current.getClass());
    }

    @Test
    public void aPaidTierDropsTheUpgradeButtonAndUnlocksItsItems() throws Exception {
        StudyHost.signUp("home-paid@example.com", 2);

        // The Basic tier lists no upgrade item; it owns the terminology but not study strategies.
        assertEquals(Arrays.asList("Home", "Progress", "Messages"), tabTitles());
        assertFalse(AppHost.current.findViewById(R.id.upgrade_tab_button).isShown());
        assertFalse(locked("Terminology"));
        assertTrue(locked("Study Strategies"));
    }

    private static List<String> tabTitles() {
        TabLayout tabs = (TabLayout) AppHost.current.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static boolean locked(String item) {
        View tile = (View) StudyHost.find(item).getParent();
        return tile.findViewById(R.id.img_lock).getVisibility() == View.VISIBLE;
    }
}

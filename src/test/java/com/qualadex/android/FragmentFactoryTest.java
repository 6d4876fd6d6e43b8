/*
 * Signs up one user, gives that account a server receipt for purchase order 3, launches Home, then
 * walks SCREENS in order. For each row it builds a NavigationItemAsset from the destination and
 * resource id and passes it to FragmentFactory.setFragment with Home as the context. It then reads
 * the intent that call started and compares its component class with the row's activity. When the
 * row names a fragment, it builds a ViewActivity from that same intent and checks which fragment
 * sits in R.id.container. Home and the queue of started intents are shared by every row.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CategoriesMultipleChoiceFragment;
import com.qualadex.android.fragment.CategoriesQuizFragment;
import com.qualadex.android.fragment.CategoriesTerminologyFragment;
import com.qualadex.android.fragment.CategoriesWebpageFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen FragmentFactory opens from Home for each kind of destination.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

    /** Destination, resource id, the activity started and, for a ViewActivity, the fragment it shows. */
    private static final Object[][] SCREENS = {
            {"home", 0, HomeActivity.class, null},
            {"user_account", 0, UserAccountActivity.class, null},
            {"upgrade", 0, UpgradeActivity.class, null},
            {"upgrade_subscription", 0, UpgradeActivity.class, null},
            {"exam_strategies", 0, ViewPagerActivity.class, null},
            {"study_strategy", 1, ViewPagerActivity.class, null},
            {"flashcard", 1, ViewPagerActivity.class, null},
            {"navigation_group", 3, ViewActivity.class, NavigationFragment.class},
            {"about", 1, ViewActivity.class, AboutFragment.class},
            {"carnival_message_stream", 0, ViewActivity.class, CarnivalMessageStreamFragment.class},
            {"progress", 0, ViewActivity.class, ProgressFragment.class},
            {"quiz_categories", 1, ViewActivity.class, CategoriesQuizFragment.class},
            {"flashcard_categories", 1, ViewActivity.class, CategoriesMultipleChoiceFragment.class},
            {"term_categories", 2, ViewActivity.class, CategoriesTerminologyFragment.class},
            {"mnemonic_categories", 3, ViewActivity.class, CategoriesMnemonicsFragment.class},
            {"web_page_categories", 4, ViewActivity.class, CategoriesWebpageFragment.class},
            {"attachment_categories", 5, ViewActivity.class, AttachmentsListFragment.class},
            {"fdb", 0, ViewActivity.class, DrugListFragment.class},
            {"fdb_drug", 0, ViewActivity.class, DrugFragment.class},
    };

    /**
     * The test fails at the first row that starts nothing or the wrong screen; later rows are not
     * checked then.
     */
    @Test
    public void eachDestinationOpensItsScreen() throws Exception {
        AppHost.signUp("factory@example.com", "secret1");
        // An owner of the highest tier, so that each destination opens its own screen.
        AppHost.server.addReceipt("factory@example.com", "{\"purchase_order_id\":3,\"platform\":\"play\"}");
        // The receipt is on the server before this launch, so the signed-in user's sync at start
        // brings it in before any destination is opened.
        Activity home = AppHost.launch();

        for (Object[] screen : SCREENS) {
            String destination = (String) screen[0];
            NavigationItemAsset item = new NavigationItemAsset();
            item.setNavigationDestination(destination);
            item.setResourceId((Integer) screen[1]);
            // Only the fdb_drug row sets the extra int; every other row leaves it unset.
            if ("fdb_drug".equals(destination)) {
                item.setExtraInt(101);
            }

            FragmentFactory.setFragment(home, item);

            // Each call takes the oldest start not yet read, so a row that started two activities
            // would leave its extra start to be read by the next row.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(destination + " started nothing", started);
            // Passing the destination as the message makes a failure name the row it came from.
            assertEquals(destination, ((Class<?>) screen[2]).getName(), started.getComponent().getClassName());
            if (screen[3] != null) {
                // setup() runs a fresh ViewActivity through its start with the intent
                // FragmentFactory built, so the fragment it shows comes only from that intent.
                Activity view = Robolectric.buildActivity(ViewActivity.class, started).setup().get();
                Fragment fragment = view.getFragmentManager().findFragmentById(R.id.container);
                // A missing fragment is compared as null, so it fails as an assertion naming the
                // row rather than throwing.
                assertEquals(destination, screen[3], fragment == null ? null : fragment.getClass());
            }
        }
    }
}

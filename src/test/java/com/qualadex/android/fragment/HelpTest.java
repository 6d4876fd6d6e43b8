/*
 * Robolectric tests that drive the app's help screens through the StudyAidsHost and AppHost
 * helpers, which sign up, launch, tap visible text and capture the intents the app starts. Each
 * test starts from its own launch or sign-up, so no state carries from one test to the next. When
 * a tap would leave the app, the helpers return the Intent it would have started. The tests then
 * check that intent's data URI or extras instead of following it. Only the package constant is
 * shared between tests.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.dialog;
import static com.qualadex.android.StudyAidsHost.menu;
import static com.qualadex.android.StudyAidsHost.menuForIntent;
import static com.qualadex.android.StudyAidsHost.practiceOne;
import static com.qualadex.android.StudyAidsHost.signUp;
import static com.qualadex.android.StudyAidsHost.tap;
import static com.qualadex.android.StudyAidsHost.tapForIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Help around the studying: the welcome page's conditions of use, About with its list and links,
 * talking to an expert, and the prompt to rate the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Application id used to build the expected store and content-provider URIs; the store and
     * screenshot checks pass only if it matches the built app's id.
     */
    private static final String PACKAGE = "com.gwhizmobile.langemedicalflashcards.pathology";

    @Test
    public void welcomePageShowsTheConditionsOfUse() throws Exception {
        AppHost.prepare();
        Activity welcome = AppHost.launch();

        // The popup's label comes from the activity's own resources, so the tap follows any
        // rewording of that string.
        tap(welcome.getString(R.string.conditions_of_use_popup));
        assertNotNull(dialog());
        assertShown("This study aid is for education only. It is not medical advice.");
    }

    @Test
    public void aboutListsItsItemsAndLinks() throws Exception {
        Activity home = signUp("about@example.com");
        // Checks that the item is visible to the user, not merely present in the menu, before
        // menu() selects it by id.
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_about).isVisible());
        Activity about = menu(R.id.action_about);

        assertEquals(ViewActivity.class, about.getClass());
        assertShown(about.getString(R.string.about_this_app));
        assertShown("Contact Us");
        // Each outside link is checked only by the data URI of the captured intent, so nothing is
        // actually opened.
        assertEquals(Uri.parse("https://www.facebook.com/example"), tapForIntent("Like us on Facebook").getData());
        assertEquals(Uri.parse("https://twitter.com/example"), tapForIntent("Follow us on Twitter").getData());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), tapForIntent("Rate this app").getData());
        // Contact Us starts a chooser, so the send intent and its recipient sit in the chooser's
        // EXTRA_INTENT extra.
        Intent email = tapForIntent("Contact Us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Terms of Use stays inside the app, so tap returns the newly shown pager activity rather
        // than an intent.
        assertEquals(ViewPagerActivity.class, tap("Terms of Use").getClass());
        assertShown("This study aid is for education only and is not medical advice.");
    }

    @Test
    public void talkToAnExpertSendsTheSupportDetails() throws Exception {
        Activity home = signUp("talk@example.com");

        // menuForIntent selects the action and returns the intent it started, not an activity.
        Intent chooser = menuForIntent(R.id.action_talk_to_an_expert);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"help@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Study Pathology " + home.getString(R.string.feedback), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Each detail only has to appear somewhere in the body; on failure the message gives the
        // missing detail and the whole body.
        for (String detail : new String[]{home.getString(R.string.email_intro), "Study Pathology", "Fr (1)", "80%", "talk@example.com"}) {
            assertTrue(detail + " in " + body, body.contains(detail));
        }
        // The screenshot goes out as a content URI under the package's cache authority, and the
        // file behind it must exist in the cache directory and must not be empty.
        assertEquals(Uri.parse("content://" + PACKAGE + ".cache/screenshot"), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(home.getCacheDir(), "screenshot").length() > 0);
    }

    @Test
    public void rateAppPromptAfterEnoughCompletedQuestions() throws Exception {
        Activity home = signUp("rate@example.com");
        // 74 practice questions completed before.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("completedQuestions", 74).commit();

        practiceOne("Cell Injury", home.getString(R.string.known));
        assertNotNull(dialog());
        assertShown("Enjoying Study Pathology?");
        // The dialog's positive button leads to the same store URI as About's Rate this app link.
        Intent rate = tapForIntent(home.getString(R.string.dialog_rate_app_button1));
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());
    }
}

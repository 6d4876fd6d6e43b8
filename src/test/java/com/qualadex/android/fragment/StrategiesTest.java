/*
 * Opens strategy pagers from Home and pages forward with Next, checking each page's text; one test
 * uses a plain sign-up and the other uses signUpPaid. The exam test also opens Talk to an expert
 * from the pager's menu. It checks that the e-mail body names the strategy on screen and then
 * leaves with Done.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Intent;

import com.qualadex.android.R;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.menuForIntent;
import static com.qualadex.android.StudyAidsHost.signUp;
import static com.qualadex.android.StudyAidsHost.signUpPaid;
import static com.qualadex.android.StudyAidsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Exam strategies (free tier) and study strategies (Premium tier) from Home: paging through them,
 * and talking to an expert about the one in sight.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategiesTest {

    @Test
    public void examStrategiesPageAndAnExpertGetsTheOneInSight() throws Exception {
        signUp("exam@example.com");
        Activity pager = tap("Exam Strategies");

        assertEquals(ViewPagerActivity.class, pager.getClass());
        // The position label shows that this set holds two strategies.
        assertShown("1 of 2");
        assertShown("Read the last sentence of the question first");
        tap(pager.getString(R.string.next));
        assertShown("2 of 2");
        assertShown("Rule out answers that are true statements");

        Intent email = menuForIntent(R.id.action_talk_to_an_expert);
        // The chooser wraps the send intent; the strategy's text and id are read from the body of
        // that send intent.
        String body = ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Rule out answers that are true statements"));
        // After one Next the id must be 2, so the e-mail refers to the page in sight and not to
        // the first one.
        assertTrue(body.contains(pager.getString(R.string.strategy_id) + ": 2"));

        // Done on the last page returns to Home.
        assertEquals(HomeActivity.class, tap(pager.getString(R.string.done)).getClass());
    }

    @Test
    public void studyStrategiesPageForAPremiumAccount() throws Exception {
        // Signed up through signUpPaid with 3 instead of the plain sign-up used above.
        signUpPaid("study@example.com", 3);
        Activity pager = tap("Study Strategies");

        assertEquals(ViewPagerActivity.class, pager.getClass());
        assertShown(pager.getString(R.string.study_strategies));
        assertShown("Study in short sessions");
        tap(pager.getString(R.string.next));
        assertShown("Explain each answer out loud");
    }
}

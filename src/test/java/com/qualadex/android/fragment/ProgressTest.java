/*
 * Answers one practice question as known, returns to Home, and then reads the Progress tab at two
 * levels. pass gives the progress views time to load before their text is checked. Tapping a topic
 * replaces the top-level rows with that topic's subtopics.
 */
package com.qualadex.android.fragment;

import android.app.Activity;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.pass;
import static com.qualadex.android.StudyAidsHost.practiceOne;
import static com.qualadex.android.StudyAidsHost.shownText;
import static com.qualadex.android.StudyAidsHost.signUp;
import static com.qualadex.android.StudyAidsHost.tap;
import static org.junit.Assert.assertFalse;

/**
 * The Progress tab of a free account after one practice question answered correctly: the overall
 * meters, a row per topic, and the topic's subtopics one level down.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    @Test
    public void overallAndPerCategoryMetersWithNestedCategories() throws Exception {
        Activity home = signUp("progress@example.com");
        practiceOne("Cell Injury", home.getString(R.string.known));
        // AppHost.current is still the practice screen; backing out of it returns to Home, where
        // the Progress tab is.
        AppHost.current.onBackPressed();
        AppHost.settle();

        tap("Progress");
        // pass(2000) lets the meters fill in before their text is read.
        pass(2000);
        assertShown(home.getString(R.string.my_progress));
        assertShown("100%");
        // With one question answered as known, the meters read 100% and the count starts at 1.
        assertShown("1 /");
        assertShown("General Pathology");
        assertShown(home.getString(R.string.strongest));
        assertShown("Systemic Pathology");

        tap("General Pathology");
        pass(2000);
        assertShown("Inflammation");
        assertShown("Cell Injury");
        assertShown("Genetic Disorders");
        // Inside a topic only its subtopics are listed; the other top-level topic must no longer
        // be shown.
        assertFalse(shownText().contains("Systemic Pathology"));
    }
}

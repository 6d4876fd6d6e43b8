package com.qualadex.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Practice questions for a free-tier user: categories with their subcategories and locks, the
 * filter tags with their counts, quick start, and the upgrade prompt of a locked category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CategoriesMultipleChoiceFragmentTest {

    @Test
    public void categoriesFiltersQuickStartAndLocks() throws Exception {
        StudyHost.signUp("practice@example.com", 0);
        StudyHost.tap("Practice Questions");

        // The free tier owns five of the six General Pathology questions and none of Systemic.
        assertEquals("5", tag(R.id.tag_text_unanswered));
        assertEquals("0", tag(R.id.tag_text_dont_know));
        assertNotNull(StudyHost.find("5 free of 6 Questions"));
        assertTrue(locked("Systemic Pathology"));
        assertFalse(locked("General Pathology"));

        // Subcategories list below their parent, with an "All" row; quick start is for the top.
        StudyHost.tap("General Pathology");
        assertNotNull(StudyHost.find("All General Pathology"));
        assertNotNull(StudyHost.find("3 Questions"));
        assertFalse(StudyHost.text().contains("Quick start"));
        assertTrue(locked("Genetic Disorders"));

        // A locked category opens the upgrade prompt, which leads to the tier that unlocks it.
        StudyHost.tap("Genetic Disorders");
        assertNotNull(StudyHost.find("You have found a Basic category"));
        StudyHost.tap("Unlock Basic now");
        assertEquals(UpgradeActivity.class, AppHost.current.getClass());
        assertTrue(StudyHost.text().contains("Upgrade: Basic"));
        StudyHost.back();

        // A filter with no cards starts nothing.
        StudyHost.tap(R.id.btn_filter_dontknow);
        assertNotNull(StudyHost.find("Filter - Don't know"));
        StudyHost.tap("Cell Injury");
        assertNotNull(StudyHost.find("Please select a category first."));

        // The unanswered filter starts the category's cards.
        StudyHost.tap(R.id.btn_filter_unanswered);
        StudyHost.tap("Cell Injury");
        assertEquals(ViewPagerActivity.class, AppHost.current.getClass());
        assertNotNull(StudyHost.find("1 of 3"));
        StudyHost.back();

        // Quick start takes every owned unanswered card.
        StudyHost.back();
        StudyHost.tap("Quick start: 5 Questions");
        assertEquals(ViewPagerActivity.class, AppHost.current.getClass());
        assertNotNull(StudyHost.find("1 of 5"));
    }

    private static String tag(int id) {
        return ((TextView) StudyHost.view(id)).getText().toString();
    }

    /** Whether the category's row shows its lock. */
    private static boolean locked(String category) {
        View row = (View) StudyHost.find(category).getParent();
        while (row.findViewById(R.id.btn_pro) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.btn_pro).isShown();
    }
}

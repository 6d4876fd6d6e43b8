/*
 * Walks the Mnemonics screen in one ordered test: open the list, filter it with the search view,
 * read a result and come back, then clear the filter and start questions from the last mnemonic.
 * The steps share one SearchView reference. They must run in this order, because each step starts
 * from the screen the previous one left.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.widget.SearchView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.shown;
import static com.qualadex.android.StudyAidsHost.shownText;
import static com.qualadex.android.StudyAidsHost.signUp;
import static com.qualadex.android.StudyAidsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Mnemonics from Home for a free account: search, reading a mnemonic, and "Study now" on the last
 * one, which opens the practice questions its category's mnemonics belong to.
 */
@RunWith(RobolectricTestRunner.class)
public class MnemonicsTest {

    @Test
    public void searchReadAndStudyNow() throws Exception {
        signUp("mnemonics@example.com");
        tap("Mnemonics");
        assertShown("3 Mnemonic sets");

        SearchView search = (SearchView) shown(R.id.search);
        search.setQuery("injury", false);
        // settle lets the filtering triggered by the query run on the looper before the text
        // checks; without it the unfiltered list would still be read.
        AppHost.settle();
        assertShown("Irreversible injury");
        // The filter must also drop sets that don't match, not only show the one that does.
        assertFalse(shownText().contains("Autosomal recessive risk"));
        Activity reading = tap("Irreversible injury");
        assertEquals(ViewPagerActivity.class, reading.getClass());
        assertShown("when the membranes fail");
        reading.onBackPressed();
        AppHost.settle();

        // Setting an empty query brings back the full list before Mnemonics is tapped again.
        search.setQuery("", false);
        AppHost.settle();
        tap("Mnemonics");
        tap("Autosomal recessive risk");
        // "3 of 3" confirms that the chosen mnemonic is the last of its set, where Study now is
        // offered.
        assertShown("3 of 3");
        Activity questions = tap("Study now");
        assertEquals(ViewPagerActivity.class, questions.getClass());
        assertShown("1 of 4");
    }
}

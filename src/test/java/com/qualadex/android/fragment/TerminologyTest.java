/*
 * Tests one term card in the pager. Its tips appear on a timer, tapping the card shows the
 * definition, and tagging it known moves on to the next card and stores the state through the
 * content provider. The cards can come in any order, so the shown term is looked up in TERMS, and
 * its id and definition drive the later checks. Time is advanced with pass, so the tip checks rely
 * on the waits chosen here.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.database.Cursor;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.pass;
import static com.qualadex.android.StudyAidsHost.shownText;
import static com.qualadex.android.StudyAidsHost.signUpPaid;
import static com.qualadex.android.StudyAidsHost.tap;
import static com.qualadex.android.StudyAidsHost.tapId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Terminology cards from Home for an account with the Basic tier: the tip for each side, the flip
 * and the tag the user gives a term.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminologyTest {

    /**
     * Each row holds the flashcard id as a string for the provider query, the term on the front
     * and the definition on the back.
     */
    private static final String[][] TERMS = {
            {"12", "Hyperplasia", "An increase in the number of cells of an organ or tissue."},
            {"13", "Metaplasia", "One adult cell type is replaced by another."},
            {"14", "Anaplasia", "Lack of differentiation of tumor cells."}};

    @Test
    public void aTermShowsItsTipsFlipsAndIsMarkedKnown() throws Exception {
        signUpPaid("terms@example.com", 2);
        tap("Terminology");
        Activity pager = tap("Key Terms");

        assertEquals(ViewPagerActivity.class, pager.getClass());
        assertShown("1 of 3");
        // The order of the three cards isn't fixed, so the test finds out which term is on screen.
        String[] term = shownTerm();
        // The definition must not be visible before the flip.
        assertFalse(shownText().contains(term[2]));
        pass(2500);
        assertShown(pager.getString(R.string.tips_tap_to_see_the_other_side));

        // After a further pass(5000) the front tip must be gone, so the tip stays only for a
        // limited time.
        pass(5000);
        assertFalse(shownText().contains(pager.getString(R.string.tips_tap_to_see_the_other_side)));
        tapId(R.id.question_container);
        pass(2500);
        assertShown(term[2]);
        assertShown(pager.getString(R.string.tips_select_a_tag_to_continue));

        tap(pager.getString(R.string.known));
        assertShown("2 of 3");
        pass(2500);
        // On the second card the front tip does not appear within the same 2500 wait.
        assertFalse(shownText().contains(pager.getString(R.string.tips_tap_to_see_the_other_side)));
        // Looks up the state row by the tagged card's id; moveToFirst fails the test if no row was
        // written.
        Cursor states = pager.getContentResolver().query(DatabaseContract.FlashcardStates.CONTENT_URI,
                null, "flashcard_id=?", new String[]{term[0]}, null);
        assertTrue(states.moveToFirst());
        // The stored status id must equal the green id that FlashcardStatus loads.
        assertEquals(FlashcardStatus.getInstance(pager).green, states.getInt(states.getColumnIndex("flashcard_status_id")));
        states.close();
    }

    /**
     * Checks the TERMS rows in order and returns the first one whose term is in the shown text;
     * for example, "Metaplasia" on screen returns the row with id "13". It throws with the full
     * text if no term matches.
     */
    private static String[] shownTerm() {
        for (String[] term : TERMS) {
            if (shownText().contains(term[1])) {
                return term;
            }
        }
        throw new AssertionError("No term shown:\n" + shownText());
    }
}

/*
 * Signs up a study user, runs the eight-question quick start and answers each card by a fixed
 * plan. It then checks each card's back, the progress meter and the rows stored per card. The card
 * on screen is identified by the id in its content description, so the order in which the pager
 * shows cards does not matter. RATIONALE, MARK and the answer plan are all indexed by that id,
 * with slot 0 unused. Afterwards the stored states, chosen answers and raw answer data are read
 * back, and the practice list's filter tags must count the marks given.
 */
package com.qualadex.android.activity;

import android.content.ContentValues;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Answering practice questions of every type: the front takes the answer, the back shows right or
 * wrong, the rationale and the answers, and marking the card moves on, fills the meter and stores
 * the card's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ViewPagerActivityTest {

    /** A snippet of each card's rationale, by card id. */
    private static final String[] RATIONALE = {null, "Loss of membrane integrity lets enzymes leak out",
            "Apoptosis shrinks the cell", "Fatty change reverses", "Neutrophils arrive within hours",
            "The four classic signs", "Each parent passes the allele", "15 / 45", "Iron deficiency gives small"};

    /** The mark given to each card, by card id. */
    private static final int[] MARK = {0, R.id.btn_red, R.id.btn_green, R.id.btn_green, R.id.btn_yellow,
            R.id.btn_green, R.id.btn_green, R.id.btn_red, R.id.btn_yellow};

    @Test
    public void eachQuestionTypeIsAnsweredCheckedAndMarked() throws Exception {
        StudyHost.signUp("answers@example.com", 2);
        StudyHost.tap("Practice Questions");
        StudyHost.tap("Quick start: 8 Questions");

        // meter counts the marks given so far as red, yellow and green. correct is indexed by card
        // id 1 to 8, with slot 0 unused.
        int[] meter = new int[3];
        boolean[] correct = new boolean[9];
        for (int n = 1; n <= 8; n++) {
            assertNotNull(StudyHost.find(n + " of 8"));
            // The card id is the text before the first "::"; a description of the form 7::x gives
            // 7.
            int id = Integer.parseInt(String.valueOf(StudyHost.view(R.id.question_container).getContentDescription()).split("::")[0]);
            correct[id] = answer(id);
            // The answer is given before Submit flips the card to its back.
            StudyHost.tap("Submit");

            // The back: right or wrong, the rationale, and the answer given against the right one.
            assertEquals(correct[id] ? "Correct" : "Incorrect", ((TextView) StudyHost.view(R.id.question_status)).getText().toString());
            String back = StudyHost.text();
            assertTrue(back, back.contains(RATIONALE[id]));
            // Card 7 is the numeric card, and its back lists the typed 30 against the correct
            // 33.3.
            if (id == 7) {
                assertTrue(back, back.contains("Your answer\n30\n") && back.contains("Correct answer\n33.3\n"));
            }

            StudyHost.tap(MARK[id]);
            // The mark picks the meter slot: red goes to 0, yellow to 1 and anything else, here
            // green, to 2.
            meter[MARK[id] == R.id.btn_red ? 0 : MARK[id] == R.id.btn_yellow ? 1 : 2]++;
            // The meter is read only before the last mark, because marking card 8 closes the
            // pager.
            if (n < 8) {
                assertArrayEquals(meter, meter());
            }
        }
        // Marking the last card closes the pager.
        assertEquals(HomeActivity.class, AppHost.current.getClass());

        Uri marks = DatabaseContract.FlashcardStatuses.CONTENT_URI;
        // Status ids are looked up by name rather than written out. status[] mirrors MARK by card
        // id.
        int red = StudyHost.statusId(marks, "red");
        int yellow = StudyHost.statusId(marks, "yellow");
        int green = StudyHost.statusId(marks, "green");
        int[] status = {0, red, green, green, yellow, green, green, red, yellow};
        for (int id = 1; id <= 8; id++) {
            ContentValues state = state(id);
            assertEquals(status[id], (int) state.getAsInteger("flashcard_status_id"));
            assertEquals(StudyHost.statusId(DatabaseContract.AnswerStatuses.CONTENT_URI, correct[id] ? "correct" : "incorrect"),
                    (int) state.getAsInteger("answer_status_id"));
        }
        // Cards 2 and 5 each store their two chosen answers by answer id, in the order read back.
        assertEquals(Arrays.asList(5, 6), answerIds(state(2)));
        assertEquals(Arrays.asList(17, 21), answerIds(state(5)));
        // The fraction card keeps its numerator and denominator as strings in the raw JSON. The
        // numeric card keeps "30", the last value typed.
        assertTrue(state(6).getAsString("raw_answer_data").matches(".*\"numerator\":\"1\".*\"denominator\":\"4\".*"));
        assertTrue(state(7).getAsString("raw_answer_data").contains("\"30\""));

        // The filter tags count the marks.
        StudyHost.back();
        StudyHost.tap("Practice Questions");
        // These counts follow from MARK: no card is unanswered, two are red, two yellow and four
        // green.
        assertEquals(Arrays.asList("0", "2", "2", "4"), Arrays.asList(tag(R.id.tag_text_unanswered), tag(R.id.tag_text_dont_know),
                tag(R.id.tag_text_somewhat_know), tag(R.id.tag_text_know)));
    }

    /** Answers the card on screen, rightly or not by plan; returns whether the answer is right. */
    private static boolean answer(int id) throws Exception {
        // Cards 1, 7 and 8 are answered wrongly by plan and the rest rightly. The returned flag
        // feeds the correct/incorrect checks on both the back and the stored state.
        switch (id) {
            case 1:
                StudyHost.tap("Fatty change");
                return false;
            case 2:
                // Two right answers: select all that apply.
                assertNotNull(StudyHost.find("Select all that apply"));
                StudyHost.tap("Cell shrinkage");
                StudyHost.tap("Chromatin condensation");
                return true;
            case 3:
                StudyHost.tap("Fatty change");
                return true;
            case 4:
                StudyHost.tap("Neutrophils");
                return true;
            case 5:
                StudyHost.tap("Dolor");
                StudyHost.tap("Tumor");
                return true;
            case 6:
                StudyHost.type(R.id.numerator, "1");
                StudyHost.type(R.id.denominator, "4");
                return true;
            case 7:
                // A cleared entry takes back the number typed before it.
                StudyHost.type(R.id.numeric, "3");
                StudyHost.type(R.id.numeric, "");
                // With the field empty, the flip control is disabled, so an empty entry cannot be
                // submitted.
                assertFalse(StudyHost.view(R.id.lbl_flip).isEnabled());
                StudyHost.type(R.id.numeric, "30");
                return false;
            // Any id outside 1 to 7 falls here; in the quick start, that is card 8.
            default:
                StudyHost.tap("Spherocytes");
                return false;
        }
    }

    /** The meter's red, yellow and green shares, in cards of eight. */
    private static int[] meter() {
        // Each of the three children's layout weights is treated as a share of 100. Rounding
        // weight × 8 / 100 turns it back into cards, so a weight of 25 gives 2.
        ViewGroup bar = (ViewGroup) StudyHost.view(R.id.progress_bar);
        int[] cards = new int[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = Math.round(((LinearLayout.LayoutParams) bar.getChildAt(i).getLayoutParams()).weight * 8 / 100);
        }
        return cards;
    }

    /**
     * Exactly one state row per card is required, so a missing or duplicate row fails here.
     */
    private static ContentValues state(int flashcardId) {
        List<ContentValues> rows = StudyHost.rows(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id=?", String.valueOf(flashcardId));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Reads the answer rows stored under the state's _id, in the order the provider returns them.
     */
    private static List<Integer> answerIds(ContentValues state) {
        List<Integer> ids = new ArrayList<>();
        for (ContentValues row : StudyHost.rows(DatabaseContract.AnswerStates.buildFlashcardStateDirUri(state.getAsString("_id")), null)) {
            ids.add(row.getAsInteger("answer_id"));
        }
        return ids;
    }

    private static String tag(int id) {
        return ((TextView) StudyHost.view(id)).getText().toString();
    }
}

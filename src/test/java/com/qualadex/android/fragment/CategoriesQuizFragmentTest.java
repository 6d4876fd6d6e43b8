package com.qualadex.android.fragment;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Quizzes: browsing them, taking one without swiping ahead, continuing it later, its results and
 * answer review, and starting it over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CategoriesQuizFragmentTest {

    @Test
    public void aQuizIsTakenContinuedReviewedAndStartedOver() throws Exception {
        StudyHost.signUp("quiz@example.com", 0);
        StudyHost.tap("Quizzes");
        assertNotNull(StudyHost.find("0/5 QUIZZES COMPLETED"));
        StudyHost.tap("General Pathology");
        assertNotNull(StudyHost.find("Not started"));

        // The first card is answered and the quiz moves on at once, without showing the back.
        StudyHost.tap("Cell Injury");
        int[] order = new int[3];
        order[0] = cardId();
        assertFalse(StudyHost.shows(R.id.btn_next));
        answer(order[0], true);
        assertNotNull(StudyHost.find("2 of 3"));
        assertFalse(StudyHost.text().contains("Rationale"));
        order[1] = cardId();

        // No swiping past the furthest card reached; back and forth up to it is fine.
        StudyHost.swipe(true);
        assertNotNull(StudyHost.find("2 of 3"));
        StudyHost.swipe(false);
        assertNotNull(StudyHost.find("1 of 3"));
        StudyHost.swipe(true);
        assertNotNull(StudyHost.find("2 of 3"));

        // Left and opened again, the quiz continues where it was, in the same order.
        StudyHost.back();
        assertEquals(StudyHost.statusId(DatabaseContract.CategoryStatuses.CONTENT_URI, "in-progress"), (int) quizState().getAsInteger("category_status_id"));
        reopen();
        assertNotNull(StudyHost.find("In progress - 1 of 3 Completed"));
        StudyHost.tap("Cell Injury");
        StudyHost.tap("Continue");
        assertNotNull(StudyHost.find("2 of 3"));
        assertEquals(order[1], cardId());
        answer(order[1], false);
        order[2] = cardId();
        answer(order[2], true);

        // The results: the score and each card right or wrong.
        assertEquals(ViewActivity.class, AppHost.current.getClass());
        String results = StudyHost.text();
        assertTrue(results, results.contains("Quiz results") && results.contains("Score\n2 /\n3\n"));
        assertEquals("correct", result(0));
        assertEquals("incorrect", result(1));
        assertEquals("correct", result(2));
        assertEquals(StudyHost.statusId(DatabaseContract.CategoryStatuses.CONTENT_URI, "completed"), (int) quizState().getAsInteger("category_status_id"));

        // A result opens the review of that card.
        StudyHost.tap(row(1));
        assertEquals("Incorrect", ((TextView) StudyHost.view(R.id.question_status)).getText().toString());
        assertEquals("Next", ((TextView) StudyHost.view(R.id.lbl_flip)).getText().toString());
        StudyHost.back();
        StudyHost.back();

        // A completed quiz starts over with its cards cleared.
        reopen();
        StudyHost.tap("Cell Injury");
        assertNotNull(StudyHost.find("You have completed this quiz. Start over or review your answers?"));
        StudyHost.tap("Start over");
        assertNotNull(StudyHost.find("1 of 3"));
        assertEquals(StudyHost.statusId(DatabaseContract.CategoryStatuses.CONTENT_URI, "in-progress"), (int) quizState().getAsInteger("category_status_id"));
        for (ContentValues state : StudyHost.rows(DatabaseContract.FlashcardStates.CONTENT_URI, "category_id=?", "3")) {
            assertEquals(StudyHost.statusId(DatabaseContract.AnswerStatuses.CONTENT_URI, "unanswered"), (int) state.getAsInteger("answer_status_id"));
        }
    }

    /** From the quiz list that the app returned to, back to Home and into the quiz list again. */
    private static void reopen() throws Exception {
        StudyHost.back();
        StudyHost.back();
        StudyHost.tap("Quizzes");
        StudyHost.tap("General Pathology");
    }

    /** Answers the Cell Injury card on screen, rightly or not, and submits. */
    private static void answer(int id, boolean right) throws Exception {
        switch (id) {
            case 1:
                StudyHost.tap(right ? "Loss of membrane integrity" : "Cellular swelling");
                break;
            case 2:
                StudyHost.tap(right ? "Cell shrinkage" : "Marked inflammation");
                if (right) {
                    StudyHost.tap("Chromatin condensation");
                }
                break;
            default:
                StudyHost.tap(right ? "Fatty change" : "Karyolysis");
                break;
        }
        StudyHost.tap("Submit");
    }

    private static int cardId() {
        return Integer.parseInt(String.valueOf(StudyHost.view(R.id.question_container).getContentDescription()).split("::")[0]);
    }

    private static ContentValues quizState() {
        return StudyHost.rows(DatabaseContract.CategoryStates.CONTENT_URI, "category_id=?", "3").get(0);
    }

    /** The results row of the card at this place in the quiz. */
    private static View row(int place) {
        ViewGroup list = (ViewGroup) StudyHost.view(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.flashcard_row);
            if (row != null && String.valueOf(place).contentEquals(row.getContentDescription())) {
                return row;
            }
        }
        throw new AssertionError("No result " + place);
    }

    private static String result(int place) {
        return String.valueOf(row(place).findViewById(R.id.ic_correct_incorrect).getContentDescription());
    }
}

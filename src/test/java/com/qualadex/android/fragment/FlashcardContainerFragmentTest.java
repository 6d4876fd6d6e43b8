package com.qualadex.android.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The tools of a practice question: attachments handed to a player, the bookmark and the saved
 * filter, sharing, the scratch pad and its upload, and the image, mnemonic and case dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FlashcardContainerFragmentTest {

    @Test
    public void cardTools() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StudyHost.installShareTarget();
        StudyHost.signUp("tools@example.com", 3);
        StudyHost.tap("Practice Questions");
        StudyHost.tap("General Pathology");
        StudyHost.tap("Cell Injury");
        showCard(1);

        // The audio attachment goes to a player.
        StudyHost.tap("Listen to audio clip");
        assertEquals(Intent.ACTION_VIEW, StudyHost.started.getAction());
        assertEquals("audio/wav", StudyHost.started.getType());
        assertTrue(StudyHost.started.getDataString().endsWith("/media/audio/cell_injury.wav"));

        // The bookmark is stored with the card's state.
        StudyHost.menu(R.id.action_mark_importance);
        assertEquals(1, (int) state(1).getAsInteger("bookmarked"));

        // Sharing hands the question, its answers and a screenshot from the cache provider.
        StudyHost.share(R.id.action_share);
        assertEquals(StudyHost.ShareTarget.class, AppHost.current.getClass());
        String sharedText = AppHost.current.getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(sharedText, sharedText.contains("Which change marks irreversible cell injury?") && sharedText.contains("Loss of membrane integrity"));
        Uri screenshot = AppHost.current.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.gwhizmobile.langemedicalflashcards.pathology.cache/screenshot", screenshot.toString());
        // Left open: closing a provider's stream needs java.io opened to Robolectric on this JVM.
        InputStream in = AppHost.current.getContentResolver().openInputStream(screenshot);
        assertTrue(in.readAllBytes().length > 0);
        StudyHost.back();

        // A drawing on the scratch pad is saved for upload.
        StudyHost.tap(R.id.scratchpad_question);
        View pad = StudyHost.view(R.id.draw_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 120, 0));
        StudyHost.tap("Save");
        assertEquals(1, (int) state(1).getAsInteger("image_to_upload"));

        // The back of the card opens its image and its mnemonic.
        StudyHost.tap("Loss of membrane integrity");
        StudyHost.tap("Submit");
        StudyHost.tap(R.id.btn_view_image);
        assertNotNull(((ImageView) StudyHost.view(R.id.main_image)).getDrawable());
        assertFalse(StudyHost.windows().get(0).findViewById(R.id.missing_image).isShown());
        StudyHost.back();
        StudyHost.tap(R.id.btn_view_mnemonics);
        assertTrue(StudyHost.text().startsWith("Irreversible injury\nMembranes and Mitochondria: when the membranes fail"));
        StudyHost.back();

        // A case card shows its case; its video goes to a player.
        StudyHost.back();
        StudyHost.back();
        StudyHost.tap("Systemic Pathology");
        StudyHost.tap("Cardiovascular");
        showCard(9);
        StudyHost.tap("Show case");
        assertTrue(StudyHost.text().contains("A 62-year-old man has crushing chest pain for two hours."));
        StudyHost.back();
        StudyHost.tap("Watch video clip");
        assertEquals("video/mp4", StudyHost.started.getType());

        // The saved filter holds the bookmarked card.
        StudyHost.back();
        StudyHost.back();
        StudyHost.back();
        StudyHost.tap("Practice Questions");
        assertEquals("1", ((TextView) StudyHost.view(R.id.tag_text_bookmark)).getText().toString());
        StudyHost.tap(R.id.btn_filter_bookmark);
        StudyHost.tap("Quick start: 1 Question");
        assertNotNull(StudyHost.find("1 of 1"));
        assertEquals(1, cardId());
        StudyHost.back();

        // The next user sync uploads the drawing; the server then serves it.
        StudyHost.menu(R.id.user_account);
        StudyHost.tap("Sync progress");
        ContentValues state = state(1);
        assertEquals(0, (int) state.getAsInteger("image_to_upload"));
        HttpURLConnection drawing = (HttpURLConnection) new URL(AppHost.server.getBaseUrl()
                + "/media/scratch/" + state.getAsInteger("image_id") + ".png").openConnection();
        assertEquals(200, drawing.getResponseCode());
    }

    /** Skips to the card with this id. */
    private static void showCard(int id) throws Exception {
        while (cardId() != id) {
            StudyHost.tap(R.id.btn_next);
        }
    }

    private static int cardId() {
        return Integer.parseInt(String.valueOf(StudyHost.view(R.id.question_container).getContentDescription()).split("::")[0]);
    }

    private static ContentValues state(int flashcardId) {
        List<ContentValues> rows = StudyHost.rows(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id=?", String.valueOf(flashcardId));
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}

/*
 * Runs the app as MessagesHost.FreshApp and seeds the test server with three messages for this
 * device: a link message, a plain text one and an image one. It then signs up, opens the inbox and
 * checks which cards are listed, that opening one hides its unread marker, and that a swiped card
 * is gone. It also checks how Home's inbox icon changes. card finds a listed row by title. swipe
 * fakes a finger drag across the list and waits for it to finish.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualadex.android.AppHost;
import com.qualadex.android.MessagesHost;
import com.qualadex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The inbox of push messages, against the messages the server keeps for the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class CarnivalMessageStreamFragmentTest {

    @Test
    public void theInboxListsTextAndImageMessagesMarksOpenedOnesReadAndDeletesSwipedOnes() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        // Messages are filed under this device id, which is read only after the launch.
        String deviceId = MessagesHost.deviceId();
        // This link message is the one later expected to be missing from the inbox.
        AppHost.server.addMessage(deviceId, "{\"title\":\"Study tips\",\"type\":\"link_message\",\"created_at\":\"2024-01-01T08:00:00.000+0000\","
                + "\"url\":\"https://app.vendor.example/deeplinks/com.gwhizmobile.langepathologyfc/about\"}");
        AppHost.server.addMessage(deviceId, "{\"title\":\"New questions\",\"text\":\"<p>Forty new questions.</p>\",\"created_at\":\"2024-01-02T08:00:00.000+0000\"}");
        AppHost.server.addMessage(deviceId, "{\"title\":\"Exam day\",\"type\":\"image_message\",\"created_at\":\"2024-01-03T08:00:00.000+0000\","
                + "\"card_image_url\":\"/media/exam-day.png\"}");
        // Home opens the newest unread message when it shows after the sign-up.
        AppHost.signUp("inbox@example.com", "secret1").onBackPressed();
        Activity home = AppHost.settle();
        // Unread messages remain, so Home shows the plain inbox icon.
        assertEquals(R.drawable.ic_inbox, MessagesHost.inboxIcon(home));

        Activity inbox = MessagesHost.openInbox(home);
        assertTrue(AppHost.visibleText().contains("Exam day"));
        // Only text and image messages are listed; the link message is not.
        assertFalse(AppHost.visibleText().contains("Study tips"));

        card(inbox, "New questions").performClick();
        AppHost.settle();
        assertTrue(inbox.getFragmentManager().findFragmentById(R.id.container) instanceof CarnivalMessageFragment);
        inbox.onBackPressed();
        AppHost.settle();
        // After the message fragment is closed, the opened card's unread indicator must be GONE.
        assertEquals(View.GONE, card(inbox, "New questions").findViewById(R.id.unread_indicator_view).getVisibility());

        swipe(card(inbox, "Exam day"));
        // card returns null once the swiped row is no longer a child of the list.
        assertNull(card(inbox, "Exam day"));
        // The message is deleted when its Undo bar goes.
        MessagesHost.wait(Duration.ofSeconds(5));
        inbox.onBackPressed();
        AppHost.settle();

        // Home shows the inbox empty when the user comes back: no unread text or image message.
        MessagesHost.toBackground();
        MessagesHost.toFront();
        // With the text message read and the image message deleted, Home switches to the
        // empty-inbox icon.
        assertEquals(R.drawable.ic_inbox_empty, MessagesHost.inboxIcon(home));
        MessagesHost.openInbox(home);
        assertTrue(AppHost.visibleText().contains("New questions"));
        // Exam day must still be missing after the app returns to the front, not only hidden in
        // the first list.
        assertFalse(AppHost.visibleText().contains("Exam day"));
    }

    /** The card with this title in the inbox, or null. */
    private static View card(Activity inbox, String title) {
        // Only rows currently laid out are children, so a card scrolled off screen is reported as
        // null, the same as a missing one.
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.title_text_view)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    /** Swipes the card off to the right with a finger, as the user would. */
    private static void swipe(View card) throws Exception {
        RecyclerView list = (RecyclerView) card.getParent();
        // The drag runs along the card's vertical middle, so the touch lands on this card and no
        // other.
        float y = card.getTop() + card.getHeight() / 2f;
        // Every event shares this down time, so together they form one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves, 10 ms apart, step x by a tenth of the width; for a 480 px list x goes 58,
        // 106, and so on up to 490.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        // The finger lifts at the list's right edge 110 ms after going down.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // One second lets the dismissal finish before the caller inspects the list.
        MessagesHost.wait(Duration.ofSeconds(1));
    }
}

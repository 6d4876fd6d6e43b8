/*
 * Launches the app, adds one message to the server in the push SDK's message JSON, and fetches
 * messages through the SDK. It then checks the parsed type, title, creation time, read flag and
 * custom attributes. The fetch is asynchronous, so fetchMessages waits on a latch while idling the
 * main looper, letting work posted to the main thread run during the wait.
 */
package com.qualadex.android.analytics;

import android.os.Looper;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.Message;
import com.qualadex.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK's messages as the app fetches them from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** The message JSON of the push SDK's messages endpoint (notes/server-api.md §2.2). */
    private static final String MESSAGE_JSON = "{\"id\":\"msg-22\",\"app_id\":\"app-1\","
            + "\"created_at\":\"2017-05-01T12:00:00.000+0000\",\"title\":\"Exam tips\",\"text\":\"<p>Rest well</p>\","
            + "\"html_text\":\"<p>Rest well</p>\",\"type\":\"image_message\",\"url\":\"\",\"card_image_url\":\"\","
            + "\"card_media_url\":\"\",\"share\":false,\"fg\":\"ffffff\",\"bg\":\"000000\",\"is_read\":true,"
            + "\"custom\":{\"k\":\"v\"},\"notifications\":[{\"id\":\"n-1\"}]}";

    @Test
    public void aMessageFromTheServerKeepsItsFields() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        // The message is matched by its id below, so any other messages the server returns are
        // ignored.
        AppHost.server.addMessage(null, MESSAGE_JSON);

        Message message = null;
        for (Message fetched : fetchMessages()) {
            if ("msg-22".equals(fetched.getMessageID())) {
                message = fetched;
            }
        }

        assertNotNull(message);
        // "image_message" in the JSON maps to TYPE_IMAGE, and the custom object becomes the
        // attributes map.
        assertEquals(Message.TYPE_IMAGE, message.getType());
        assertEquals("Exam tips", message.getTitle());
        assertEquals(new Date(1493640000000L), message.getCreatedAt());
        assertTrue(message.isRead());
        assertEquals(Collections.singletonMap("k", "v"), message.getAttributes());
    }

    private static List<Message> fetchMessages() throws Exception {
        final List<Message> messages = new ArrayList<>();
        // One-element array and latch are final so the anonymous handler can write to them. Either
        // callback counts the latch down.
        final Error[] failure = new Error[1];
        final CountDownLatch done = new CountDownLatch(1);
        Carnival.getMessages(new Carnival.MessagesHandler() {
            @Override
            public void onSuccess(ArrayList<Message> fetched) {
                messages.addAll(fetched);
                done.countDown();
            }

            @Override
            public void onFailure(Error error) {
                failure[0] = error;
                done.countDown();
            }
        });
        // Waits up to 20 seconds in 20 ms slices and idles the main looper between slices. A plain
        // await would leave queued main-thread work unrun.
        long end = System.currentTimeMillis() + 20000;
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A reported failure is rethrown with its cause. Otherwise a count still at 1 means the
        // deadline passed with no callback.
        if (failure[0] != null) {
            throw new AssertionError("getMessages failed", failure[0]);
        }
        assertEquals("no answer from getMessages", 0, done.getCount());
        return messages;
    }
}

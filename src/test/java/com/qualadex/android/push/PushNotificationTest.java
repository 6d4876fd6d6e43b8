/*
 * Drives a message push through the app as GCM would deliver it. A signed-up user's device gets a
 * message on the test server, and a Bundle carrying the keys the push handler reads (_nid, alert,
 * badge and the JSON _st naming the message and image) is handed to MessagesHost.push. The test
 * then checks the text shown in the app, the notification posted through NotificationManager, and
 * the MessageActivity a tap opens. A second push with an empty badge must still post a
 * notification.
 */
package com.qualadex.android.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.belmenia.R;
import com.belmenia.sdk.MessageActivity;
import com.qualadex.android.AppHost;
import com.qualadex.android.MessagesHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push for a message, delivered as GCM would, and the message it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class PushNotificationTest {

    @Test
    public void aPushShowsANotificationThatOpensTheMessage() throws Exception {
        AppHost.signUp("push@example.com", "secret1");
        String deviceId = MessagesHost.deviceId();
        // The device got its push token for the sender id the server named.
        assertFalse(MessagesHost.device(deviceId).get("token").isJsonNull());

        String image = AppHost.server.getBaseUrl() + "/media/exam-tips.png";
        // addMessage returns the server's message id, which becomes "mid" in _st. The message's
        // notification id "n-1" is the same value the push carries as _nid.
        String id = AppHost.server.addMessage(deviceId, "{\"title\":\"Exam tips\",\"text\":\"Sleep well.\",\"html_text\":\"<p>Sleep well before the exam.</p>\","
                + "\"card_image_url\":\"" + image + "\",\"share\":true,\"notifications\":[{\"id\":\"n-1\"}]}");
        Bundle push = new Bundle();
        push.putString("_nid", "n-1");
        push.putString("alert", "Exam tips");
        push.putString("badge", "1");
        // _st is built by string concatenation, so it is valid JSON only while the id and the
        // image URL hold no quote characters.
        push.putString("_st", "{\"mid\":\"" + id + "\",\"image_url\":\"" + image + "\"}");
        MessagesHost.push(push);

        // The app is in front: the message shows over Home too.
        assertTrue(AppHost.visibleText().contains("Sleep well."));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // The alert string lands in the text, while the title is expected to be the fixed "Study".
        assertEquals("Study", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Exam tips", notification.extras.getString(Notification.EXTRA_TEXT));
        // The badge string "1" is expected to become the notification's number.
        assertEquals(1, notification.number);
        // The picture comes from the image_url in _st, which points at the test server's media
        // path.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        Activity message = MessagesHost.tap(notification);
        assertEquals(MessageActivity.class, message.getClass());
        assertEquals("Exam tips", message.getActionBar().getTitle().toString());
        WebView page = (WebView) message.findViewById(R.id.webView);
        // The page must render html_text, not the plain text field. The WebView shadow keeps the
        // last loadDataWithBaseURL call for this check.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Sleep well before the exam.</p>"));
        // The share menu item is expected to show because the message has "share": true.
        assertTrue(message.getWindow().getDecorView().findViewById(R.id.menu_item_share).isShown());

        // A badge that is not a number leaves the count unset; the notification still shows.
        Bundle reminder = new Bundle();
        reminder.putString("_nid", "n-2");
        reminder.putString("alert", "Review today");
        // An empty badge cannot be parsed as a number. This case checks that the failed parse does
        // not stop the notification.
        reminder.putString("badge", "");
        MessagesHost.push(reminder);
        // The first notification can still be listed, so the check searches by text instead of
        // counting.
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(shown -> "Review today".equals(shown.extras.getString(Notification.EXTRA_TEXT))));
    }
}

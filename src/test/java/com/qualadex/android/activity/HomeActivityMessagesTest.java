/*
 * Push messages queued on the server for this device should surface on Home once the user signs
 * up. The first test queues two messages and checks that Home opens the newest one in a web view.
 * It then checks that after Back, and a trip to the background and front again, Home returns as
 * the same instance and does not reopen the message. The second test queues a link message and
 * checks that its deeplink URL opens the about screen inside Home's container. Each test calls
 * prepare and launch first, so the device id that the messages are addressed to is read after a
 * launch.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.qualadex.android.AppHost;
import com.qualadex.android.MessagesHost;
import com.qualadex.android.R;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.CarnivalMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home opening the newest unread push message when the user comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class HomeActivityMessagesTest {

    @Test
    public void homeOpensTheNewestUnreadMessageOnce() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        String deviceId = MessagesHost.deviceId();
        // The second message is created a day after the first, so it is the newest and the one
        // whose text must load.
        AppHost.server.addMessage(deviceId, "{\"title\":\"Week plan\",\"text\":\"<p>Plan your week.</p>\",\"created_at\":\"2024-01-01T08:00:00.000+0000\"}");
        AppHost.server.addMessage(deviceId, "{\"title\":\"Mock exam\",\"text\":\"<p>The mock exam opens today.</p>\",\"created_at\":\"2024-01-02T08:00:00.000+0000\"}");
        // Home opens it when it shows again after the sign-up.
        Activity opened = AppHost.signUp("home-messages@example.com", "secret1");
        assertTrue(opened.getFragmentManager().findFragmentById(R.id.container) instanceof CarnivalMessageFragment);
        WebView page = (WebView) opened.findViewById(R.id.content_web_view);
        // The message's HTML reaches the web view through loadDataWithBaseURL, so the shadow's
        // last loaded data carries its text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The mock exam opens today."));

        // It is read on the server now, so Home stays itself the next time.
        opened.onBackPressed();
        Activity home = AppHost.settle();
        assertEquals(HomeActivity.class, home.getClass());
        // The same Home instance coming back to the front shows that the read message was not
        // opened again.
        MessagesHost.toBackground();
        assertSame(home, MessagesHost.toFront());
    }

    @Test
    public void aLinkMessageOpensTheAppsDeeplink() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        // A link_message has no body; its url is a deeplink whose about path puts AboutFragment
        // into the container.
        AppHost.server.addMessage(MessagesHost.deviceId(), "{\"title\":\"About us\",\"type\":\"link_message\","
                + "\"url\":\"https://app.vendor.example/deeplinks/com.gwhizmobile.langepathologyfc/about\"}");
        Activity opened = AppHost.signUp("home-link@example.com", "secret1");
        assertTrue(opened.getFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
    }
}

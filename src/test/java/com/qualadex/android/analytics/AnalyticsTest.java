package com.qualadex.android.analytics;

import com.google.gson.JsonObject;
import com.qualadex.android.AppHost;
import com.qualadex.android.MessagesHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The push SDK that the app starts, and what the app tells it, as the server receives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class AnalyticsTest {

    @Test
    public void theUserAndTheEventsReachTheDeviceOnTheServer() throws Exception {
        AppHost.signUp("analytics@example.com", "secret1");

        JsonObject device = MessagesHost.device(MessagesHost.deviceId());
        assertEquals("analytics@example.com", device.get("user_id").getAsString());
        assertEquals("analytics@example.com", device.get("user_email").getAsString());
        assertEquals("Sam", device.getAsJsonObject("custom").getAsJsonObject("First Name").get("value").getAsString());

        // The events are posted with the session when the user leaves the app.
        MessagesHost.toBackground();
        assertTrue(AppHost.server.getSessions(MessagesHost.deviceId()).toString().contains("\"name\":\"Viewed Home Screen\""));
    }
}

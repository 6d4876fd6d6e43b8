package com.qualadex.android.push;

import android.app.Activity;

import com.qualadex.android.AppHost;
import com.qualadex.android.MessagesHost;
import com.qualadex.android.R;
import com.qualadex.android.fragment.CarnivalMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device the server keeps for the app, with its messages, across app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessagesHost.FreshApp.class)
public class PushDeviceTest {

    @Test
    public void aRestartedAppFindsItsDeviceAndItsMessagesOnTheServer() throws Exception {
        AppHost.signUp("restart@example.com", "secret1");
        String deviceId = MessagesHost.deviceId();
        AppHost.server.addMessage(deviceId, "{\"title\":\"Welcome back\",\"text\":\"<p>Pick up where you left off.</p>\"}");
        int devices = AppHost.server.getDeviceIds().size();

        // The new process knows its device id only: it fetches the device, and Home opens the
        // unread message the server kept for it.
        Activity opened = MessagesHost.restart();
        assertTrue(opened.getFragmentManager().findFragmentById(R.id.container) instanceof CarnivalMessageFragment);
        assertEquals(deviceId, MessagesHost.deviceId());
        assertEquals(devices, AppHost.server.getDeviceIds().size());
    }
}

/*
 * Signs up a free account through the StudyAidsHost helpers and opens Lectures, where both the
 * owned audio lecture and the Premium marker are listed. Tapping the audio lecture must yield a
 * view intent for a WAV file. Tapping the video lecture must instead show a dialog whose unlock
 * button leads to UpgradeActivity.
 */
package com.qualadex.android.fragment;

import android.content.Intent;

import com.qualadex.android.activity.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.qualadex.android.StudyAidsHost.assertShown;
import static com.qualadex.android.StudyAidsHost.dialog;
import static com.qualadex.android.StudyAidsHost.signUp;
import static com.qualadex.android.StudyAidsHost.tap;
import static com.qualadex.android.StudyAidsHost.tapForIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The lectures library from Home for a free account: the owned audio lecture plays in the
 * device's player, the video lecture of the Premium tier opens the upgrade prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    @Test
    public void ownedLecturePlaysLockedOneOpensTheUpgradePrompt() throws Exception {
        signUp("lectures@example.com");
        tap("Lectures");
        assertShown("Lecture 1: Cell injury (audio)");
        assertShown("Premium");

        // tapForIntent returns the intent the tap started, so the player is never run and only its
        // action, type and data are checked.
        Intent player = tapForIntent("Lecture 1: Cell injury (audio)");
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("audio/wav", player.getType());
        // Only the end of the data string is compared, so whatever scheme and host come before the
        // media path do not matter.
        assertTrue(player.getDataString().endsWith("/media/audio/cell_injury.wav"));

        tap("Lecture 2: Inflammation (video)");
        assertNotNull(dialog());
        assertShown("You have found a Premium category");
        // tap returns an object whose class shows where the button led.
        assertEquals(UpgradeActivity.class, tap("Unlock Premium now").getClass());
    }
}

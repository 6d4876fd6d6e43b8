/*
 * Starts the app with no signed-in user and checks that it lands on the account screen, that the
 * welcome fragment fills the container and that its sign-in prompt text is visible.
 */
package com.qualadex.android.activity;

import android.app.Activity;

import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.fragment.WelcomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoUserTheStartReachesTheWelcomePage() throws Exception {
        AppHost.prepare();
        Activity activity = AppHost.launch();

        assertEquals(UserAccountActivity.class, activity.getClass());
        // The fragment is looked up by the container id, so this fails if any other fragment fills
        // that container.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof WelcomeFragment);
        assertTrue(AppHost.visibleText().contains(activity.getString(R.string.already_have_an_account)));
    }
}

/*
 * Two Robolectric tests of Facebook sign-in on the welcome screen, each calling AppHost.prepare
 * before AppHost.launch. The first checks that the SDK is set up with the app's own id. It then
 * pulls the login callback out of the fragment's CallbackManager by reflection and feeds it a
 * hand-built token, expecting Home and a stored user. The second clicks the Facebook button,
 * expects FacebookActivity, and after back expects the cancel text and a usable button again.
 */
package com.qualadex.android.fragment;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.qualadex.android.AccountHost;
import com.qualadex.android.AppHost;
import com.qualadex.android.R;
import com.qualadex.android.StudyHost;
import com.qualadex.android.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Facebook sign-in: the button opens Facebook's login screen, which cannot reach Facebook here, so
 * a token is handed to the callback the app registered, as the login would.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUserAccountFragmentTest {

    @Test
    public void aFacebookTokenSignsIn() throws Exception {
        AppHost.prepare();
        Activity welcome = AppHost.launch();
        assertTrue(FacebookSdk.isInitialized());
        // The expected id comes from the app's resources, so this fails if the SDK was set up from
        // any other value.
        assertEquals(welcome.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());

        // mCallbackManager is reachable because this test sits in the fragment's package.
        BaseUserAccountFragment fragment = (BaseUserAccountFragment) welcome.getFragmentManager().findFragmentById(R.id.container);
        // The token carries the SDK's own application id and a single granted permission, email.
        AccessToken token = new AccessToken("accounts-facebook-token", FacebookSdk.getApplicationId(), "1001",
                Collections.singleton("email"), null, null, null, null);
        // The granted and declined sets are taken from the token itself, so the result and the
        // token cannot disagree.
        loginCallback(fragment.mCallbackManager).onSuccess(new LoginResult(token, token.getPermissions(), token.getDeclinedPermissions()));
        // settle returns the activity in front once the sign-in work has run.
        Activity home = AppHost.settle();

        assertEquals(HomeActivity.class, home.getClass());
        assertNotNull(AccountHost.user().getAuthenticationToken());
        assertTrue(AccountHost.user().getEmail().startsWith("facebook-"));
    }

    @Test
    public void theFacebookButtonOpensFacebooksLoginAndBackReturnsWithTheCancelText() throws Exception {
        AppHost.prepare();
        Activity welcome = AppHost.launch();
        // click returns the activity the click started.
        assertEquals(FacebookActivity.class, AppHost.click(R.id.facebook_login).getClass());

        StudyHost.back();
        assertEquals(welcome, AppHost.current);
        // Coming back without a login must leave the cancel message on screen and the button
        // enabled for another try.
        assertTrue(AppHost.visibleText().contains(welcome.getString(R.string.facebook_auth_canceled)));
        assertTrue(welcome.findViewById(R.id.facebook_login).isEnabled());
    }

    /** The callback the app registered with Facebook's login manager. */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> loginCallback(CallbackManager manager) throws Exception {
        // callbacks is a private map inside CallbackManagerImpl, keyed by request code, so it is
        // read by reflection.
        Field callbacks = CallbackManagerImpl.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        // If nothing was registered for the login request code, forLogin is null and the next line
        // throws NullPointerException.
        Object forLogin = ((Map<Integer, ?>) callbacks.get(manager)).get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        // The wrapper's field is found by its type rather than its name; the first field
        // assignable to FacebookCallback is returned.
        for (Field field : forLogin.getClass().getDeclaredFields()) {
            if (FacebookCallback.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (FacebookCallback<LoginResult>) field.get(forLogin);
            }
        }
        // Reached when the wrapper holds no field of a FacebookCallback type.
        throw new AssertionError("No login callback registered");
    }
}

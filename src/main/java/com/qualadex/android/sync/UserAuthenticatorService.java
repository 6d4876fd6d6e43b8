package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Bound service of the authenticator for the user sync account type. Like the content account,
 * the user sync account is local and holds no credentials.
 */
public class UserAuthenticatorService extends Service {

    private AuthenticatorService.Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        mAuthenticator = new AuthenticatorService.Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.v(intent);
        return mAuthenticator.getIBinder();
    }
}

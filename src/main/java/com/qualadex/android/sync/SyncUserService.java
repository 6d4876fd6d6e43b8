package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Bound service that hands the user sync adapter to the sync framework. The adapter is created
 * once, under a lock, and shared by every binding.
 */
public class SyncUserService extends Service {

    private static final Object sSyncAdapterLock = new Object();

    private static SyncUserAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncUserAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.v(intent);
        return sSyncAdapter.getSyncAdapterBinder();
    }
}

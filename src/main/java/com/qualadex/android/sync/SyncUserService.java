package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Bound service that hands the user sync adapter to the sync framework. The service creates the
 * adapter once and hands it to every binding.
 */
public class SyncUserService extends Service {

    private SyncUserAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        mSyncAdapter = new SyncUserAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.v(intent);
        return mSyncAdapter.getSyncAdapterBinder();
    }
}

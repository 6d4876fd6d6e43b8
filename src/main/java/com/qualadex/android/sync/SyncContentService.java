package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Bound service that hands the content sync adapter to the sync framework. The service creates the
 * adapter once and hands it to every binding.
 */
public class SyncContentService extends Service {

    private SyncContentAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        mSyncAdapter = new SyncContentAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug.v(intent);
        return mSyncAdapter.getSyncAdapterBinder();
    }
}

/*
 * Stand-in for Google Play services' GCM listener service (com.google.android.gms.gcm), which is
 * not served by Maven Central. It keeps only what the app's push SDK uses: a Service whose
 * onMessageReceived(from, data) the host calls to deliver a push. No Google backend is involved.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base class of a service that receives push messages. The host delivers a push by calling
 * {@link #onMessageReceived(String, Bundle)} on the service, off the main thread.
 */
public abstract class GcmListenerService extends Service {

  /**
   * Called for each push.
   *
   * @param from the sender id the push was sent from
   * @param data the push data, as string pairs
   */
  public void onMessageReceived(String from, Bundle data) {
  }

  /** The service cannot be bound. */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}

package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Lets the app see every message push before the SDK posts a notification for it. The class is
 * set with {@link Carnival#setMessageReceivedListener(Class)} and a new instance is made for each
 * push through its public no-argument constructor, so it must have one.
 */
public interface CarnivalMessageListener {

  /**
   * Called on the thread that delivers the push. SDK requests made from here run at once on
   * this thread, so their handlers have been called when they return.
   *
   * @param context the application context
   * @param bundle the push data
   * @param message the message of the push, or null when it is not known yet
   * @return true if the app has handled the push and no notification should be posted
   */
  boolean onMessageReceived(Context context, Bundle bundle, Message message);
}

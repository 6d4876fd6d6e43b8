/*
 * Handles taps on in-app messages for one held activity: it reads the Message parcel from the
 * broadcast, logs a tap event for that message ID, then builds a target intent and starts or sends
 * it according to the type of its component class. Nothing happens until setActivity supplies a
 * live activity.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

class InAppInteractionReceiver extends BroadcastReceiver {

  private static final String TAG = InAppInteractionReceiver.class.getSimpleName();

  /**
   * Starts empty so onReceive returns early until setActivity is called; the weak reference lets
   * the activity be collected while this receiver stays registered.
   */
  private WeakReference<Activity> activity = new WeakReference<>(null);

  /**
   * Returns this so registration code can chain the call.
   */
  public InAppInteractionReceiver setActivity(Activity activity) {
    this.activity = new WeakReference<>(activity);
    return this;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Activity activity = this.activity.get();
    if (activity == null) return;

    // Get message
    Message message = (Message) intent.getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE");
    if (message == null) return;

    trackInAppMessageTap(message);

    // All extras of the tapped broadcast, including the message parcel, are passed on to the
    // launched intent.
    launchIntent(activity, intent.getExtras(), GcmIntentService.getNotificationConfig(), message);
  }

  private void trackInAppMessageTap(Message message) {
    // Send Default InAppTapped event
    SessionEvent inAppTap = new SessionEvent("2003");
    inAppTap.setMessageId(message.getMessageID());
    Carnival carnival = Carnival.getInstance();
    carnival.logEvent(inAppTap);
  }

  private void launchIntent(
      Context context, Bundle bundle, NotificationConfig config, Message message) {
    Intent intent;
    // A configured raw content intent wins over the default message screen; it is copied before
    // extras are added, so the config's own intent is left unchanged.
    if (config.rawContentIntent != null) {
      intent = new Intent(config.rawContentIntent);
      intent.putExtras(bundle);
    } else {
      intent = MessageActivity.intentForMessage(context, bundle, message);
    }

    Class taskComponent = null;
    if (intent.getComponent() != null) {
      String tClassName = intent.getComponent().getClassName();
      try {
        taskComponent = Class.forName(tClassName);
      } catch (ClassNotFoundException e) {
        Carnival.getLogger()
            .e(
                Global.LOG_TAG,
                "Failed to find class \""
                    + tClassName
                    + "\" while building Intent from In-App Notification interaction.");
      }
    }

    // An intent with no explicit component, such as one built only from an action, launches
    // nothing and returns silently.
    if (taskComponent == null) {
      return;
    } else if (Service.class.isAssignableFrom(taskComponent)) {
      context.startService(intent);
    } else if (Activity.class.isAssignableFrom(taskComponent)) {
      context.startActivity(intent);
    } else if (BroadcastReceiver.class.isAssignableFrom(taskComponent)) {
      context.sendBroadcast(intent);
    } else {
      // Reached when the component resolves to a class that is not a Service, Activity or
      // BroadcastReceiver.
      throw new IllegalArgumentException(
          "All Intents used in notification actions should be explicitly defined "
              + "with a Service, Activity, or BroadcastReceiver class");
    }
  }
}

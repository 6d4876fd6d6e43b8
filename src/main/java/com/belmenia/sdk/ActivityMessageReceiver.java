package com.belmenia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows a message as an in-app notification on the activity in front. It is registered for
 * {@link Global#CARNIVAL_MESSAGE_RECEIVED} on each activity that comes to the front: that
 * broadcast is sent when a message push arrives (with the message id only) and when the session
 * finds an in-app message (with the message as well). A message that is not at hand is fetched
 * first. Nothing is shown while in-app notifications are disabled, for push-only messages, or when
 * the app's {@link Carnival.OnInAppNotificationDisplayListener} takes the message over. A tap on
 * the notification is handled by the {@link InAppInteractionReceiver}.
 */
class ActivityMessageReceiver extends BroadcastReceiver {

  private static final String TAG = ActivityMessageReceiver.class.getSimpleName();

  /**
   * A weak reference keeps the receiver from holding a finished activity in memory.
   */
  private WeakReference<Activity> activity = new WeakReference<>(null);

  public ActivityMessageReceiver setActivity(Activity activity) {
    this.activity = new WeakReference<>(activity);
    return this;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Carnival carnival = Carnival.getInstance();
    if (this.activity.get() == null || !carnival.isStarted()
        || !carnival.isInAppNotificationsEnabled()) {
      return;
    }

    String messageId = intent.getStringExtra(Carnival.EXTRA_MESSAGE_ID);
    Message message = intent.getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
    if (message == null) {
      message = carnival.getCachedMessage(messageId);
    }

    if (message != null) {
      present(message);
    } else if (!TextUtils.isEmpty(messageId)) {
      carnival.getExecutorQueue().submit(new RequestRunnable.GetMessageRunnable(messageId,
          new RequestRunnable.ResponseHandler<Message>() {
            @Override public void onSuccess(int statusCode, final Message fetched) {
              Carnival.getInstance().putCachedMessage(fetched);
              Activity activity = ActivityMessageReceiver.this.activity.get();
              if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                  @Override public void run() {
                    present(fetched);
                  }
                });
              }
            }

            @Override public void onFailure(int statusCode, Error error) {
              Carnival.getLogger().w(TAG, "Unable to fetch message for in-app notification: "
                  + statusCode + " " + error.getMessage());
            }
          }));
    }
  }

  /**
   * Shows the message on the activity in front, if any. Called on the UI thread.
   */
  private void present(@NonNull final Message message) {
    Activity activity = this.activity.get();
    Carnival carnival = Carnival.getInstance();
    if (activity == null || activity.isFinishing() || !carnival.isInAppNotificationsEnabled()
        || Message.TYPE_PUSH.equals(message.getType())) {
      return;
    }
    Carnival.OnInAppNotificationDisplayListener listener =
        carnival.getOnInAppNotificationDisplayListener();
    if (listener != null && !listener.shouldPresentInAppNotification(message)) {
      return;
    }

    final Context context = activity.getApplicationContext();
    new InAppNotification.Builder(activity).setTitle(message.getTitle())
        .setText(message.getText())
        .setImageUrl(message.getImageURL())
        .setOnShowListener(new InAppNotification.OnShowListener() {
          @Override public void onShow(InAppNotification inAppNotification) {
            Carnival.registerMessageImpression(
                CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
          }
        })
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent displayMessage = new Intent(Global.CARNIVAL_IN_APP_TAPPED);
            displayMessage.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
            displayMessage.putExtra(Carnival.EXTRA_MESSAGE_ID, message.getMessageID());
            context.sendBroadcast(displayMessage);
          }
        })
        .build()
        .show();
  }
}

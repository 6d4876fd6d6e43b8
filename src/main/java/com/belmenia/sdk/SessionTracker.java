package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.UUID;

/**
 * Tells when the app is in front by counting its started activities. A session begins when the
 * first activity starts and ends when the last one stops (a configuration change, such as a
 * rotation, does not end it).
 * <ul>
 * <li>At the start of a session a new session hash is made, which {@link ApiClientImpl} sends
 * with every request. When the first activity of the session is in front, and so can show it, the
 * server is asked for an in-app message.</li>
 * <li>At the end of a session the events kept in the {@link EventStore} are posted with it.</li>
 * </ul>
 * Each activity coming to the front or leaving it is passed to the {@link LifecycleCallback}.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks {

  private static final String TAG = SessionTracker.class.getSimpleName();

  private final Context context;
  private final RunnableExecutor executor;
  private final EventStore eventStore = new EventStore();
  private LifecycleCallback lifecycleCallback;

  /** Activities between onStart and onStop. Touched on the UI thread only. */
  private int startedActivities;
  private boolean inSession;
  /** Set at the start of a session until the first activity comes to the front. */
  private boolean messageCheckPending;
  private volatile String sessionHash;

  SessionTracker(@NonNull Context context, @NonNull RunnableExecutor executor) {
    this.context = context.getApplicationContext();
    this.executor = executor;
  }

  void setLifecycleCallback(@Nullable LifecycleCallback lifecycleCallback) {
    this.lifecycleCallback = lifecycleCallback;
  }

  /**
   * @return the hash of the current session, or of the last one while the app is in the
   * background, so that the requests that close a session still carry it; null before the first
   * session
   */
  @Nullable
  String getSessionHash() {
    return sessionHash;
  }

  /**
   * Keeps the event until it is posted with the session.
   */
  void saveEvent(@NonNull Event event) {
    eventStore.saveEvents(Collections.singletonList(event));
  }

  /**
   * Asks the server for an in-app message. One that arrives is cached and broadcast as
   * {@link Global#CARNIVAL_MESSAGE_RECEIVED}, which the {@link ActivityMessageReceiver} of the
   * activity in front shows as an in-app notification.
   */
  void checkForNewMessages(@NonNull Context context) {
    final Context applicationContext = context.getApplicationContext();
    if (!Carnival.getInstance().isStarted() || executor.isShutdown()) {
      return;
    }
    executor.submit(new RequestRunnable.GetInAppMessageRunnable(
        new RequestRunnable.ResponseHandler<Message>() {
          @Override public void onSuccess(int statusCode, Message message) {
            if (message != null) {
              Carnival.getInstance().putCachedMessage(message);
              Intent intent = new Intent(Global.CARNIVAL_MESSAGE_RECEIVED);
              intent.putExtra(Carnival.EXTRA_MESSAGE_ID, message.getMessageID());
              intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
              applicationContext.sendBroadcast(intent);
            }
          }

          @Override public void onFailure(int statusCode, Error error) {
            Carnival.getLogger().w(TAG, "Unable to check for in-app messages: " + statusCode + " "
                + error.getMessage());
          }
        }));
  }

  private void startSession() {
    inSession = true;
    sessionHash = UUID.randomUUID().toString().replace("-", "");
    messageCheckPending = true;
  }

  private void endSession() {
    inSession = false;
    if (Carnival.getInstance().isStarted() && !executor.isShutdown()) {
      executor.submit(new RequestRunnable.PostEventsRunnable(eventStore));
    }
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override public void onActivityStarted(Activity activity) {
    if (startedActivities == 0 && !inSession) {
      startSession();
    }
    startedActivities++;
  }

  /**
   * The activity is in front: the callback is told here rather than in onActivityStarted, so each
   * call is matched by {@link #onActivityPaused}. The session's check for an in-app message is
   * made after the callback, once the activity's receivers are registered to show the answer.
   */
  @Override public void onActivityResumed(Activity activity) {
    if (lifecycleCallback != null) {
      lifecycleCallback.onActivityStarted(activity);
    }
    if (messageCheckPending) {
      messageCheckPending = false;
      if (Carnival.getInstance().isInAppNotificationsEnabled()) {
        checkForNewMessages(context);
      }
    }
  }

  @Override public void onActivityPaused(Activity activity) {
    if (lifecycleCallback != null) {
      lifecycleCallback.onActivityPaused(activity);
    }
  }

  @Override public void onActivityStopped(Activity activity) {
    // The engine may have been started while an activity was already running.
    if (startedActivities > 0) {
      startedActivities--;
    }
    if (startedActivities == 0 && inSession && !activity.isChangingConfigurations()) {
      endSession();
    }
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override public void onActivityDestroyed(Activity activity) {
  }

  /**
   * Told about each activity that comes to the front and leaves it.
   */
  interface LifecycleCallback {
    /** The activity has come to the front (it was resumed). */
    void onActivityStarted(Activity activity);

    /** The activity is leaving the front (it was paused). */
    void onActivityPaused(Activity activity);
  }
}

package com.belmenia.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How push notifications look and what they open. {@link CarnivalNotificationExtender} reads it
 * for every notification; the one in use is set with
 * {@link Carnival#setNotificationConfig(NotificationConfig)}. A value of 0 for an icon, the colour
 * or the lights means "not set".
 */
public class NotificationConfig {

  /**
   * The PendingIntent flags a content intent is built with.
   */
  @IntDef(flag = true, value = {
      PendingIntent.FLAG_ONE_SHOT,
      PendingIntent.FLAG_NO_CREATE,
      PendingIntent.FLAG_CANCEL_CURRENT,
      PendingIntent.FLAG_UPDATE_CURRENT,
      PendingIntent.FLAG_IMMUTABLE
  })
  @Retention(RetentionPolicy.SOURCE)
  public @interface Flags {
  }

  /** Read by CarnivalNotificationExtender#buildPendingIntent for the raw content intent. */
  static final String EXTRA_KEY_FLAGS = "com.belmenia.sdk.EXTRA_KEY_FLAGS";
  static final String EXTRA_KEY_REQUEST_CODE = "com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE";

  /** Small icon; 0 uses the application icon. */
  @DrawableRes int smallIcon;
  /** Large icon; 0 shows none unless the push has an image. */
  @DrawableRes int largeIcon;
  /** Accent colour (ARGB). */
  int color;
  /** Notification defaults; silent and vibrate ringer modes replace them. */
  int defaults = NotificationCompat.DEFAULT_ALL;
  int lightsArgb;
  int lightsOnMs;
  int lightsOffMs;
  @Nullable long[] vibrate;
  /** Sound played instead of the one named in the push. */
  @Nullable Uri sound;
  /** PendingIntent opened by a tap; used when there is no {@link #rawContentIntent}. */
  @Nullable PendingIntent contentIntent;
  /** Explicit Intent opened by a tap, with the push data as extras. */
  @Nullable Intent rawContentIntent;
  /** Action buttons by the push's "category". */
  @NonNull Map<String, List<ActionWrapper>> actionCategories = new HashMap<>();

  public NotificationConfig() {
  }

  /**
   * Sets the small icon. It is also kept in the SDK's preferences, where the notification's big
   * picture style takes its icon from.
   */
  public void setSmallIcon(@DrawableRes int smallIcon) {
    this.smallIcon = smallIcon;
    Context context = Carnival.getInstance().getApplicationContext();
    if (context != null) {
      context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE).edit()
          .putInt(Carnival.NOTIFICATION_ICON, smallIcon).apply();
    }
  }

  /**
   * Sets the explicit Intent a tap on a notification opens. The request code and flags travel with
   * a copy of the Intent and are used when its PendingIntent is built.
   *
   * @param intent an Intent naming an Activity, Service or BroadcastReceiver class
   * @param requestCode the PendingIntent request code
   * @param flags the PendingIntent flags
   */
  public void setDefaultContentIntent(@NonNull Intent intent, int requestCode, @Flags int flags) {
    Intent contentIntent = new Intent(intent);
    contentIntent.putExtra(EXTRA_KEY_REQUEST_CODE, requestCode);
    contentIntent.putExtra(EXTRA_KEY_FLAGS, flags);
    this.rawContentIntent = contentIntent;
  }

  /**
   * An action button of a notification, opening an explicit Intent.
   */
  static class ActionWrapper {
    @DrawableRes final int icon;
    final String title;
    @NonNull final Intent intent;

    ActionWrapper(@DrawableRes int icon, String title, @NonNull Intent intent) {
      this.icon = icon;
      this.title = title;
      this.intent = intent;
    }

    /**
     * Builds the action with a PendingIntent for a copy of the Intent that carries the push data.
     *
     * @param context the application context
     * @param requestCode the PendingIntent request code
     * @param bundle the push data
     * @return the action for the notification builder
     * @throws ClassNotFoundException if the Intent's class cannot be loaded
     * @throws IllegalArgumentException if the Intent is implicit or its class is not an Activity,
     * Service or BroadcastReceiver
     */
    @NonNull
    NotificationCompat.Action getAction(@NonNull Context context, int requestCode,
                                        @Nullable Bundle bundle) throws ClassNotFoundException {
      if (intent.getComponent() == null) {
        throw new IllegalArgumentException("The Intent of action \"" + title + "\" names no class");
      }
      Intent actionIntent = new Intent(intent);
      if (bundle != null) {
        actionIntent.putExtras(bundle);
      }
      Class<?> target = Class.forName(actionIntent.getComponent().getClassName());
      // The button only starts the Intent, so its PendingIntent need not be mutable.
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      PendingIntent pendingIntent;
      if (Activity.class.isAssignableFrom(target)) {
        pendingIntent = PendingIntent.getActivity(context, requestCode, actionIntent, flags);
      } else if (Service.class.isAssignableFrom(target)) {
        pendingIntent = PendingIntent.getService(context, requestCode, actionIntent, flags);
      } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, actionIntent, flags);
      } else {
        throw new IllegalArgumentException("All Intents used in notification actions should be "
            + "explicitly defined with a Service, Activity, or BroadcastReceiver class");
      }
      return new NotificationCompat.Action(icon, title, pendingIntent);
    }
  }
}

package com.belmenia.sdk;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Holds the GCM sender id (the Google project id) that push tokens are requested for. The server
 * names it in the X-CARNIVAL-GOOGLE-PROJECT-ID header of its device responses, and
 * {@link RequestRunnable.RefreshGcmTokenRunnable} asks InstanceID for a token for it. It is kept in
 * the SDK's preferences, so a token can be refreshed at the next start before any device request.
 */
final class GCMHelper {

  private static final String PREFS_KEY_PROJECT_ID = "com.belmenia.sdk.PREFS_KEY_GCM_PROJECT_ID";

  private static String gcmProjectId;

  private GCMHelper() {
  }

  /**
   * @return the sender id, or null while the server has not named one
   */
  @Nullable
  static synchronized String getGcmProjectId() {
    if (gcmProjectId == null) {
      Context context = Carnival.getInstance().getApplicationContext();
      if (context != null) {
        gcmProjectId = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE)
            .getString(PREFS_KEY_PROJECT_ID, null);
      }
    }
    return gcmProjectId;
  }

  static synchronized void setGcmProjectId(String projectId) {
    gcmProjectId = projectId;
    Context context = Carnival.getInstance().getApplicationContext();
    if (context != null) {
      context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE).edit()
          .putString(PREFS_KEY_PROJECT_ID, projectId).apply();
    }
  }
}

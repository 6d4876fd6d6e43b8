package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

/**
 * Base of the SDK's classes that keep their state in SharedPreferences. The SDK's own values live
 * in the "CorePushPrefs" file ({@link Global#PREFS_KEY}); the app's default preferences are only
 * read to move values that older versions kept there.
 */
abstract class PreferenceStore {

  protected PreferenceStore() {
  }

  /**
   * @return the application context the SDK was started with, or null before
   * {@link Carnival#startEngine(Context, String)}
   */
  @Nullable
  protected Context getContext() {
    return Carnival.getInstance().getApplicationContext();
  }

  /**
   * @return the SDK's own preferences
   */
  protected SharedPreferences getSharedPreferences() {
    return getContext().getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
  }

  /**
   * @return the app's default preferences
   */
  protected SharedPreferences getDefaultPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(getContext());
  }
}

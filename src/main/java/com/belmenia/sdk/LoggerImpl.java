package com.belmenia.sdk;

import android.util.Log;

/**
 * The default {@link Logger}: writes to the Android log with the given tag.
 */
class LoggerImpl implements Logger {

  @Override public void d(String tag, String message) {
    Log.d(tag, message);
  }

  @Override public void e(String tag, String message) {
    Log.e(tag, message);
  }

  @Override public void w(String tag, String message) {
    Log.w(tag, message);
  }
}

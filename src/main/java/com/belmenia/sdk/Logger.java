package com.belmenia.sdk;

/**
 * Receives the SDK's log output. The default writes to the Android log; an app may set its own
 * with {@link Carnival#setLogger(Logger)}.
 */
public interface Logger {

  /** Logs a debug message. */
  void d(String tag, String message);

  /** Logs an error. */
  void e(String tag, String message);

  /** Logs a warning. */
  void w(String tag, String message);
}

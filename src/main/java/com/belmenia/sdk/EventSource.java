package com.belmenia.sdk;

import java.util.Locale;

/**
 * Where a custom event comes from. Its name is sent with each {@link CustomEvent}.
 */
public enum EventSource {

  /** Events logged by the app through this SDK. */
  SOURCE_CARNIVAL;

  private static final String PREFIX = "SOURCE_";

  /**
   * @return the name sent to the server: the constant's name without "SOURCE_", in lower case
   */
  public String getName() {
    return name().substring(PREFIX.length()).toLowerCase(Locale.US);
  }
}

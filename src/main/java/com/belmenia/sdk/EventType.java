package com.belmenia.sdk;

/**
 * The kinds of {@link Event}. A session posts each kind in its own array: session events under
 * "events" and custom events under "custom_events".
 */
enum EventType {
  /** An SDK event with a numeric code, such as a message impression or tap. */
  TYPE_SESSION,

  /** A named event logged by the app through {@link Carnival#logEvent(String)}. */
  TYPE_CUSTOM
}

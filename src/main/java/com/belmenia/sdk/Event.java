package com.belmenia.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something that happened in the app and is sent to the server with the next session (see
 * {@link RequestRunnable.PostEventsRunnable}). Until then it waits in the {@link EventStore}.
 */
abstract class Event {

  static final String JSON_KEY_TIMESTAMP = "timestamp";

  /** When the event happened, in milliseconds since the epoch. */
  protected final long timestamp;

  Event(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * @return the array of the session this event is posted in
   */
  @NonNull
  abstract EventType getType();

  /**
   * @return the event as it is posted to the server
   */
  @NonNull
  abstract JSONObject toJson() throws JSONException;

  /**
   * Rebuilds an event from its {@link #toJson()} form, as kept by the {@link EventStore}.
   *
   * @return the event, or null for an unknown type
   */
  @Nullable
  static Event fromJson(@NonNull EventType type, @NonNull JSONObject json) {
    switch (type) {
      case TYPE_SESSION:
        return SessionEvent.fromJson(json);
      case TYPE_CUSTOM:
        return CustomEvent.fromJson(json);
      default:
        return null;
    }
  }
}

package com.belmenia.sdk;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event logged by the app (see {@link Carnival#logEvent(EventSource, String)}). It is
 * posted as {"name":"…","source":"…","timestamp":1500000000000}.
 */
class CustomEvent extends Event {

  private static final String JSON_KEY_NAME = "name";
  private static final String JSON_KEY_SOURCE = "source";

  private final String source;
  private final String name;

  /**
   * @param source the name of the {@link EventSource}
   * @param name the name of the event
   */
  CustomEvent(String source, String name) {
    this(source, name, System.currentTimeMillis());
  }

  private CustomEvent(String source, String name, long timestamp) {
    super(timestamp);
    this.source = source;
    this.name = name;
  }

  @NonNull
  @Override EventType getType() {
    return EventType.TYPE_CUSTOM;
  }

  @NonNull
  @Override JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put(JSON_KEY_NAME, name)
        .put(JSON_KEY_SOURCE, source)
        .put(JSON_KEY_TIMESTAMP, timestamp);
  }

  @NonNull
  static CustomEvent fromJson(@NonNull JSONObject json) {
    return new CustomEvent(json.optString(JSON_KEY_SOURCE, null), json.optString(JSON_KEY_NAME, null),
        json.optLong(JSON_KEY_TIMESTAMP, System.currentTimeMillis()));
  }
}

package com.belmenia.sdk;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events that have not been sent yet. They are kept in the SDK's preferences, so events
 * logged just before the app is closed are sent with a later session. Each entry is stored as
 * {"type":"TYPE_SESSION","event":{…}}.
 */
class EventStore extends PreferenceStore {

  private static final String TAG = EventStore.class.getSimpleName();

  private static final String PREFS_KEY_EVENTS = "com.belmenia.sdk.PREFS_KEY_EVENTS";
  private static final String JSON_KEY_TYPE = "type";
  private static final String JSON_KEY_EVENT = "event";

  /**
   * Takes every kept event out of the store.
   *
   * @return the events in the order they were saved
   */
  @NonNull
  synchronized List<Event> clearEvents() {
    List<Event> events = readEvents();
    getSharedPreferences().edit().remove(PREFS_KEY_EVENTS).commit();
    return events;
  }

  /**
   * Adds the events after those already kept.
   */
  synchronized void saveEvents(@NonNull List<Event> events) {
    if (events.isEmpty()) {
      return;
    }
    List<Event> kept = readEvents();
    kept.addAll(events);
    JSONArray array = new JSONArray();
    for (Event event : kept) {
      try {
        array.put(new JSONObject()
            .put(JSON_KEY_TYPE, event.getType().name())
            .put(JSON_KEY_EVENT, event.toJson()));
      } catch (JSONException e) {
        Carnival.getLogger().w(TAG, "Dropping event that cannot be stored: " + e.getLocalizedMessage());
      }
    }
    getSharedPreferences().edit().putString(PREFS_KEY_EVENTS, array.toString()).commit();
  }

  /**
   * Entries that cannot be read back are dropped.
   */
  @NonNull
  private List<Event> readEvents() {
    List<Event> events = new ArrayList<>();
    String stored = getSharedPreferences().getString(PREFS_KEY_EVENTS, null);
    if (stored == null) {
      return events;
    }
    try {
      JSONArray array = new JSONArray(stored);
      for (int i = 0; i < array.length(); i++) {
        JSONObject entry = array.optJSONObject(i);
        if (entry == null) {
          continue;
        }
        try {
          EventType type = EventType.valueOf(entry.getString(JSON_KEY_TYPE));
          Event event = Event.fromJson(type, entry.getJSONObject(JSON_KEY_EVENT));
          if (event != null) {
            events.add(event);
          }
        } catch (JSONException | IllegalArgumentException e) {
          Carnival.getLogger().w(TAG, "Dropping unreadable stored event: " + e.getLocalizedMessage());
        }
      }
    } catch (JSONException e) {
      Carnival.getLogger().w(TAG, "Dropping unreadable stored events: " + e.getLocalizedMessage());
    }
    return events;
  }
}

package com.belmenia.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK event identified by a code, for example an impression of a message
 * ({@link CarnivalImpressionType#getCode()}) or the tap on an in-app notification ("2003"). It is
 * posted as {"code":"2001","message_id":"…","timestamp":1500000000000}; the message id is left out
 * when there is none.
 */
class SessionEvent extends Event {

  private static final String JSON_KEY_CODE = "code";
  private static final String JSON_KEY_MESSAGE_ID = "message_id";

  private final String code;
  private String messageId;

  SessionEvent(String code) {
    this(code, System.currentTimeMillis());
  }

  private SessionEvent(String code, long timestamp) {
    super(timestamp);
    this.code = code;
  }

  /**
   * @param messageId the id of the {@link Message} the event is about
   */
  void setMessageId(@Nullable String messageId) {
    this.messageId = messageId;
  }

  @NonNull
  @Override EventType getType() {
    return EventType.TYPE_SESSION;
  }

  @NonNull
  @Override JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put(JSON_KEY_CODE, code)
        .putOpt(JSON_KEY_MESSAGE_ID, messageId)
        .put(JSON_KEY_TIMESTAMP, timestamp);
  }

  @NonNull
  static SessionEvent fromJson(@NonNull JSONObject json) {
    SessionEvent event = new SessionEvent(json.optString(JSON_KEY_CODE, null),
        json.optLong(JSON_KEY_TIMESTAMP, System.currentTimeMillis()));
    event.setMessageId(json.optString(JSON_KEY_MESSAGE_ID, null));
    return event;
  }
}

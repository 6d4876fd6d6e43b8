package com.belmenia.sdk;

/**
 * The ways a {@link Message} can be seen by the user. The code of each type is sent as a session
 * event together with the message id (see {@link Carnival#registerMessageImpression}). A tap on an
 * in-app notification is sent the same way with code 2003 by {@link InAppInteractionReceiver}.
 */
public enum CarnivalImpressionType {

  /** The message was shown inside the app: an in-app notification or an inbox card. */
  IMPRESSION_TYPE_IN_APP_VIEW(2001),

  /** The message was opened in full, e.g. in {@link MessageActivity}. */
  IMPRESSION_TYPE_DETAIL_VIEW(2002);

  private final int code;

  CarnivalImpressionType(int code) {
    this.code = code;
  }

  /**
   * @return the event code sent to the server for this impression
   */
  public int getCode() {
    return code;
  }
}

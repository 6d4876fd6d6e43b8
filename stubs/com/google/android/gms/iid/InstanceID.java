/*
 * Stand-in for Google Play services' InstanceID (com.google.android.gms.iid), which is not served
 * by Maven Central. It keeps only what the app's push SDK uses: getInstance(Context) and
 * getToken(senderId, scope[, extras]). Tokens are made up here from a random id kept in the app's
 * SharedPreferences: the same sender id and scope give the same token until the app data is
 * cleared. No Google backend is involved.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The identity of this app installation, and the push tokens issued to it.
 */
public class InstanceID {

  /** Error message of the IOException thrown for a missing sender id. */
  public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

  private static final String PREFS_NAME = "com.google.android.gms.iid";
  private static final String PREFS_KEY_ID = "instance_id";

  private static InstanceID instance;

  private final Context context;

  private InstanceID(Context context) {
    this.context = context;
  }

  /**
   * @return the InstanceID of the app the context belongs to
   */
  public static synchronized InstanceID getInstance(Context context) {
    Context applicationContext = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    if (instance == null || instance.context != applicationContext) {
      instance = new InstanceID(applicationContext);
    }
    return instance;
  }

  /**
   * Returns the token that lets the sender push to this installation.
   *
   * @param authorizedEntity the sender id (project id)
   * @param scope the token's scope, "GCM" for push
   * @throws IOException with {@link #ERROR_INVALID_SENDER} when no sender id is given
   */
  public String getToken(String authorizedEntity, String scope) throws IOException {
    return getToken(authorizedEntity, scope, null);
  }

  /**
   * Same as {@link #getToken(String, String)}; the extras are not used.
   */
  public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
    if (TextUtils.isEmpty(authorizedEntity)) {
      throw new IOException(ERROR_INVALID_SENDER);
    }
    String id = getId();
    return id + ":" + digest(id + "|" + authorizedEntity + "|" + scope);
  }

  private synchronized String getId() {
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String id = preferences.getString(PREFS_KEY_ID, null);
    if (id == null) {
      id = digest(UUID.randomUUID().toString()).substring(0, 11);
      preferences.edit().putString(PREFS_KEY_ID, id).commit();
    }
    return id;
  }

  private static String digest(String value) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
      return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

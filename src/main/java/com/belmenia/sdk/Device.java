/*
 * Keeps a device's identity and profile for exchange with a backend. Identifiers and user fields
 * are stored in shared preferences through the PreferenceStore parent, while the badge, the geo-IP
 * flag and custom attributes live only in instance fields. One constructor reads a server response
 * whose "device" object supplies the ID, token, geo-IP flag and typed custom attributes. toJson
 * goes the other way, gathering stored values, platform facts and attributes into one "device"
 * object. The path methods build versioned REST paths from the stored device ID and return null
 * until one exists, and a static field remembers the last instance passed through cache().
 */
package com.belmenia.sdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for saving the device data.
 */
public final class Device extends PreferenceStore {
  private static final String TAG = Device.class.getSimpleName();

  /**
   * A pointer to the last known Device instance.
   */
  private static Device cachedDevice;

  /* JSON keys */
  private static final String JSON_KEY_DEVICE = "device";
  /**
   * These keys are used both when reading a response and when writing toJson, so changing a value
   * changes the wire format in both directions.
   */
  private static final String JSON_KEY_ID = "id";
  private static final String JSON_KEY_TOKEN = "token";
  private static final String JSON_KEY_APP_VERSION = "app_version";
  private static final String JSON_KEY_API_VERSION = "api_version";
  private static final String JSON_KEY_USER_ID = "user_id";
  private static final String JSON_KEY_EMAIL = "user_email";
  private static final String JSON_KEY_ANDROID_ID = "carnival_device_id";
  private static final String JSON_KEY_NOTIFICATION_ENABLED = "notifications_allowed";
  private static final String JSON_KEY_DISABLED_GEOIP = "disabled_geoip_tracking";

  /* Platform */
  private static final String JSON_KEY_PLATFORM = "platform";
  private static final String JSON_KEY_PUSH_PLATFORM = "push_platform";
  private static final String JSON_KEY_OS_NAME = "os_name";
  private static final String JSON_KEY_OS_VERSION = "os_version";
  private static final String JSON_KEY_SDK_VERSION = "sdk_version";
  private static final String JSON_KEY_HARDWARE_NAME = "hardware_name";
  private static final String JSON_KEY_HARDWARE_VERSION = "hardware_version";
  private static final String JSON_KEY_LOCALE = "locale";
  private static final String JSON_KEY_TIME_ZONE = "time_zone";

  /* Custom Attributes */
  private static final String JSON_KEY_ATTRIBUTES = "custom";
  private static final String JSON_KEY_ATTRIBUTE_VALUE = "value";
  private static final String JSON_KEY_ATTRIBUTE_TYPE = "type";

  /**
   * Only the device ID key is suffixed with the SDK's app key when used, giving each app key its
   * own stored ID; token, user ID, email and Android ID are shared across app keys.
   */
  private static final String PREFS_KEY_USER_ID = "com.belmenia.sdk.PREFS_KEY_USER_ID";
  private static final String PREFS_KEY_TOKEN = "CARNIVAL_KEY_TOKEN";
  private static final String PREFS_KEY_DEVICE_ID = "CARNIVAL_KEY_DEVICE_ID";
  private static final String PREFS_KEY_USER_EMAIL = "com.belmenia.sdk.PREFS_KEY_USER_EMAIL";
  private static final String PREFS_KEY_ANDROID_ID = "com.belmenia.sdk.PREFS_KEY_ANDROID_ID";

  /**
   * The badge number.
   */
  private int badge = 0;

  /**
   * The set of custom attributes for this device.
   */
  private Map<String, Attribute> attributes = new HashMap<>();

  private static final String JSON_KEY_BADGE = "badge";

  /**
   * Boxed so it can be null, in which case toJson's putOpt leaves the key out entirely.
   */
  private Boolean disabledGeoIpTracking;

  /* Notification Enabled */
  private static final int NOTIFICATIONS_ENABLED = 1;
  /**
   * Notification state is sent as the integer 1 or 0 rather than a JSON boolean.
   */
  private static final int NOTIFICATIONS_DISABLED = 0;

  /**
   * Nothing is stored; the badge starts at 0, the attribute map is empty and the geo-IP flag is
   * null.
   */
  protected Device() { }

  /**
   * The ID is written to preferences only if an app key is set, as setDeviceId requires.
   */
  protected Device(String deviceId) {
    setDeviceId(deviceId);
  }

  /**
   * Expects a shape like {"device": {"id": ..., "token": ..., "custom": {...},
   * "disabled_geoip_tracking": ...}}. A missing "device" or "id" throws JSONException, which is
   * logged, and the steps after the failing one are skipped; attributes are parsed before the ID,
   * so they survive a missing ID.
   */
  protected Device(JSONObject responseObject) {

    try {
      JSONObject device = responseObject.getJSONObject(JSON_KEY_DEVICE);

      // optJSONObject yields null when "custom" is absent or not an object, and setAttributes
      // ignores null.
      setAttributes(device.optJSONObject("custom"));

      setDeviceId(device.getString(JSON_KEY_ID));

      // The token changes only when the key is present: an explicit JSON null clears it, while an
      // absent key keeps the stored token.
      if (device.has(JSON_KEY_TOKEN)) {
        setToken(device.isNull("token") ? null : device.getString("token"));
      }

      // optBoolean returns false when the key is absent, so on this path the flag becomes false
      // rather than null.
      setDisabledGeoIpTracking(device.optBoolean(JSON_KEY_DISABLED_GEOIP));

    } catch (JSONException e) {
      Carnival.getLogger().e("Carnival", "Failed to build device from JSON: " + e);
    }
  }

  /**
   * Each entry has the form {"type": ..., "value": ...} and is parsed on its own, so one bad entry
   * is logged and the rest still load. A type outside the five handled names leaves
   * dynamicAttribute null, which is still stored and later written as JSON null.
   */
  private void setAttributes(@Nullable JSONObject attributeMap) {
    if (attributeMap != null) {
      Iterator<String> keysIterator = attributeMap.keys();

      while (keysIterator.hasNext()) {
        String key = keysIterator.next();

        try {
          JSONObject attribute = attributeMap.getJSONObject(key);
          // getString and get throw when "type" or "value" is missing, which skips just this key;
          // a JSON null value does not throw.
          String type = attribute.getString(JSON_KEY_ATTRIBUTE_TYPE);
          Object value = attribute.get(JSON_KEY_ATTRIBUTE_VALUE);
          Device.Attribute dynamicAttribute = null;

          if (type.equalsIgnoreCase("string")) {
            dynamicAttribute = getAttributeFromJson(attribute, String.class);
          } else if (type.equalsIgnoreCase("integer")) {
            dynamicAttribute = getAttributeFromJson(attribute, Integer.class);
          } else if (type.equalsIgnoreCase("float")) {
            dynamicAttribute = getAttributeFromJson(attribute, Float.class);
          } else if (type.equalsIgnoreCase("boolean")) {
            dynamicAttribute = getAttributeFromJson(attribute, Boolean.class);
          } else if (type.equalsIgnoreCase("date")) {
            // Dates are handled here instead of in getAttributeFromJson because the server sends
            // Unix seconds that must become Date objects.
            if (attribute.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
              dynamicAttribute = new DateAttribute(null);
            } else if (value instanceof JSONArray) {
              JSONArray timestampArray = (JSONArray) value;
              ArrayList<Date> dateArray = new ArrayList<>();
              for (int i = 0; i < timestampArray.length(); i++) {
                // A non-numeric element throws, dropping the whole attribute rather than one
                // element.
                long timestamp = timestampArray.getLong(i);
                // Seconds times 1000 gives milliseconds, e.g. 1500000000 becomes 1500000000000.
                Date date = new Date(timestamp * 1000); //Convert UNIX timestamp to Date object
                dateArray.add(date);
              }

              dynamicAttribute = new ArrayAttribute<>(dateArray, Date.class);
            } else {
              long timestamp = attribute.getLong(JSON_KEY_ATTRIBUTE_VALUE);
              Date date = new Date(timestamp * 1000); //Convert UNIX timestamp to Date object
              dynamicAttribute = new DateAttribute(date);
            }
          }

          // Replaces any attribute already stored under the same key.
          setAttribute(key, dynamicAttribute);
        } catch (Exception e) {
          Carnival.getLogger().e("Carnival", "Failed to load custom device attribute " + key + ": " + e.getLocalizedMessage());
        }
      }
    }
  }

  /**
   * Handles three shapes: JSON null gives a GenericAttribute holding null, an array gives an
   * ArrayAttribute of the raw elements, and anything else a GenericAttribute of the raw value.
   * Values are not converted to typeClass; only its lowercased simple name is kept as the type,
   * e.g. Float.class gives "float".
   */
  @NonNull
  private Attribute getAttributeFromJson(JSONObject attribute, Class typeClass) throws JSONException {
    Object value = attribute.get(JSON_KEY_ATTRIBUTE_VALUE);
    Device.Attribute dynamicAttribute;

    // Checked first because a JSON null is JSONObject.NULL, which would otherwise be wrapped as an
    // ordinary value.
    if (attribute.isNull(JSON_KEY_ATTRIBUTE_VALUE)) {
      dynamicAttribute = new GenericAttribute<>(null, typeClass);
    } else if (value instanceof JSONArray) {
      JSONArray valueArray = (JSONArray) value;
      ArrayList stringArray = new ArrayList();
      for (int i = 0; i < valueArray.length(); i++) {
        stringArray.add(valueArray.get(i));
      }

      dynamicAttribute = new ArrayAttribute(stringArray, typeClass);
    } else {
      dynamicAttribute = new GenericAttribute(attribute.get(JSON_KEY_ATTRIBUTE_VALUE), typeClass);
    }
    return dynamicAttribute;
  }

  /**
   * Fetch the most recently cached Device instance, or null if none was cached.
   *
   * @return Device
   */
  protected static Device fromCache() {
    // Null until cache() has been called, and again after clearCache().
    return cachedDevice;
  }

  protected static void clearCache() {
    cachedDevice = null;
  }

  /**
   * User token or null.
   *
   * @return String or null
   */
  protected String getToken() {
    return getSharedPreferences().getString(PREFS_KEY_TOKEN, null);
  }

  /**
   * Set the user token.
   *
   * @param token String
   */
  protected void setToken(String token) {
    // commit writes synchronously, so the next read sees the value; per SharedPreferences, putting
    // null removes the key.
    getSharedPreferences().edit().putString(PREFS_KEY_TOKEN, token).commit();
  }

  /**
   * User user id or null.
   *
   * @return String or null
   */
  protected String getUserId() {
    return getSharedPreferences().getString(PREFS_KEY_USER_ID, null);
  }

  /**
   * Set the user user id.
   *
   * @param userId String
   */
  protected void setUserId(@Nullable String userId) {
    getSharedPreferences().edit().putString(PREFS_KEY_USER_ID, userId).commit();
  }

  /**
   * User email or null.
   *
   * @return String or null
   */
  protected String getUserEmail() {
    return getSharedPreferences().getString(PREFS_KEY_USER_EMAIL, null);
  }

  /**
   * Set the user user email.
   *
   * @param userEmail String
   */
  protected void setUserEmail(@Nullable String userEmail) {
    getSharedPreferences().edit().putString(PREFS_KEY_USER_EMAIL, userEmail).commit();
  }

  /**
   * Device id or null.
   *
   * @return String or null
   */
  protected String getDeviceId() {
    // Migrates an ID kept in the default preferences: if one is found under the app-key-suffixed
    // key it is copied into this store and removed there, so the move happens once. Every
    // hasDeviceId check and path method passes through this.
    String oldDeviceId = getDefaultPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance()
        .getAppKey(), null);
    if(!TextUtils.isEmpty(oldDeviceId)) {
      setDeviceId(oldDeviceId);
      getDefaultPreferences().edit().remove(PREFS_KEY_DEVICE_ID + Carnival.getInstance().getAppKey())
          .apply();
    }

    // Null when no ID has been stored for the current app key.
    return getSharedPreferences().getString(PREFS_KEY_DEVICE_ID + Carnival.getInstance()
        .getAppKey(), null);
  }

  /**
   * Set the device id.
   *
   * @param deviceId String
   */
  protected void setDeviceId(String deviceId) {
    // Without an app key the ID is not written at all.
    if(!TextUtils.isEmpty(Carnival.getInstance().getAppKey())) {
      getSharedPreferences().edit().putString(PREFS_KEY_DEVICE_ID + Carnival.getInstance()
          .getAppKey(),
          deviceId).commit();
    }
  }

  /**
   * An empty string counts as no ID, which makes every ID-based path method return null.
   */
  protected boolean hasDeviceId() {
    return !TextUtils.isEmpty(getDeviceId());
  }

  /**
   * Android id or null.
   *
   * @return String or null
   */
  protected @Nullable String getAndroidId(@Nullable Context context) {
    // A stored value wins; otherwise the system ANDROID_ID is read when a context is given, and
    // one fixed value is discarded as if absent. Any value found is saved with apply, so later
    // calls return it even with a null context.
    String androidId = getSharedPreferences().getString(PREFS_KEY_ANDROID_ID, null);
    if (androidId == null && context != null) {
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (TextUtils.equals(androidId, "9774d56d682e549c")) {
        androidId = null;
      }
    }
    if (androidId != null) {
      getSharedPreferences().edit().putString(PREFS_KEY_ANDROID_ID, androidId).apply();
    }
    return androidId;
  }

  /**
   * Gets whether notification is enabled.
   *
   * @return int
   */
  private int getNotificationsEnabled() {
    // Maps the boolean to 1 or 0 for the payload.
    return isNotificationEnabled(getContext()) ? NOTIFICATIONS_ENABLED : NOTIFICATIONS_DISABLED;
  }

  /**
   * Looks up checkOpNoThrow and the post-notification op code by reflection and compares the
   * result with MODE_ALLOWED. The default is true, so a null context, an API level below KitKat or
   * any reflection or invocation failure all report notifications as enabled.
   */
  private static boolean isNotificationEnabled(@Nullable  Context context) {
    boolean isEnabled = true;

    // Starting in Kitkat, you can read system's level of notification enabled but prior
    // to it, will always return true
    if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;

      Class appOpsClass;
      try {
        appOpsClass = Class.forName(AppOpsManager.class.getName());

        Method checkOpNoThrow =
            appOpsClass.getMethod(
                CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
        Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

        // The field is static, so the argument passed to get is ignored.
        int value = (int) opPostNotificationValue.get(Integer.class);

        // Any mode other than MODE_ALLOWED counts as disabled.
        isEnabled =
            ((int) checkOpNoThrow.invoke(mAppOps, value, uid, pkg) == AppOpsManager
                .MODE_ALLOWED);
      } catch (@NonNull Exception ignored) { }
    }

    return isEnabled;
  }

  /**
   * Looked up by reflection, so these must match the platform member names exactly.
   */
  private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
  private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

  /**
   * A representation of an app version.
   *
   * @return String, empty string if not found
   */
  private String getAppVersion() {
    // Stays empty when there is no context or the package lookup throws.
    String appVersion = "";

    Context context = getContext();
    if (context != null) {
      try {
        PackageInfo pInfo = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), 0);
        appVersion = pInfo.versionName;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
    }

    return appVersion;
  }

  /**
   * Gets the locale.
   *
   * @return String
   */
  private String getLocale() {
    // Locale.toString joins language and country with an underscore, e.g. "en_US".
    return Locale.getDefault().toString();
  }

  /**
   * Fetch the hardware name.
   *
   * @return String, always
   */
  private String getHardwareName() {
    return Build.MODEL;
  }

  /**
   * Fetch the hardware version.
   *
   * @return String, always
   */
  private String getHardwareVersion() {
    return Build.HARDWARE;
  }

  /**
   * OS name.
   *
   * @return String, always
   */
  private String getOsName() {
    return "Android";
  }

  /**
   * OS version.
   *
   * @return String, always
   */
  private String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * SDK version.
   *
   * @return String, always
   */
  private String getSdkVersion() {
    return "4.0.0";
  }

  /**
   * Time zone.
   *
   * @return String, the default time zone ID
   */
  private String getTimeZone() {
    // A zone ID such as "Europe/London".
    return TimeZone.getDefault().getID();
  }

  /**
   * Store a custom attribute under the given key.
   *
   */
  protected synchronized void setAttribute(String key, Attribute attribute) {
    // A null attribute may be stored and is serialized as JSON null.
    attributes.put(key, attribute);
  }

  protected Attribute getAttribute(String key) {
    return attributes.get(key);
  }

  /**
   * JSONObject representing custom attributes or any number of values.
   *
   * @return JSONObject, or null if there are no attributes
   * @throws JSONException
   */
  protected JSONObject getAttributeJson() throws JSONException {
    // Returns null for an empty map so that toJson's putOpt omits "custom" altogether. A null key
    // is skipped, and an entry looks like {"age": {"value": 30, "type": "integer"}}.
    JSONObject json = null;
    if (attributes.size() > 0) {
      json = new JSONObject();
      for (String key : attributes.keySet()) {
        Attribute dynamicAttribute = attributes.get(key);
        if (key != null) {
          Object attributeJson = dynamicAttribute != null ? dynamicAttribute.toJson() : JSONObject.NULL;
          json.put(key, attributeJson);
        }
      }
    }
    return json;
  }

  /**
   * Swaps in a fresh map first, then nulls the value of each old attribute, so callers still
   * holding an Attribute see it emptied and later serialization sees no attributes.
   */
  protected void clearAttributes() {
    Map<String, Attribute> temp = attributes;
    attributes = new HashMap<>();

    for (String key : temp.keySet()) {
      Attribute attribute = temp.get(key);
      if (attribute != null) {
        attribute.setValue(null);
      }
    }
  }

  /**
   * Application badge.
   *
   * @return int
   */
  protected int getBadge() {
    return badge;
  }

  /**
   * Set the application badge.
   *
   * @param badge int
   */
  protected void setBadge(int badge) {
    // Kept only in memory; a new instance starts again at 0.
    this.badge = badge;
  }

  /**
   * Create and return a JSONObject representation of this Device.
   *
   * @return JSONObject, never null
   */
  protected JSONObject toJson() {
    // Any JSONException inside the chain leaves properties null, in which case an empty object is
    // returned.
    JSONObject json = new JSONObject();

    JSONObject properties = null;
    try {
      Object userId = getUserId();
      Object userEmail = getUserEmail();
      // Reading the Android ID also saves it in preferences as a side effect.
      Object androidId = getAndroidId(Carnival.getInstance().getApplicationContext());

      // org.json removes a key when put is given null, so a missing token drops "token"; user ID,
      // email and Android ID are instead sent as explicit JSON null. The API version "7" matches
      // the prefix of the paths below.
      properties = new JSONObject()
              .put(JSON_KEY_TOKEN, getToken())
              .put(JSON_KEY_LOCALE, getLocale())
              .put(JSON_KEY_TIME_ZONE, getTimeZone())
              .put(JSON_KEY_HARDWARE_NAME, getHardwareName())
              .put(JSON_KEY_HARDWARE_VERSION, getHardwareVersion())
              .put(JSON_KEY_OS_NAME, getOsName())
              .put(JSON_KEY_OS_VERSION, getOsVersion())
              .put(JSON_KEY_SDK_VERSION, getSdkVersion())
              .put(JSON_KEY_PLATFORM, getOsName())
              .put(JSON_KEY_PUSH_PLATFORM, getPushPlatform())
              .put(JSON_KEY_BADGE, getBadge())
              .putOpt(JSON_KEY_ATTRIBUTES, getAttributeJson())
              .put(JSON_KEY_APP_VERSION, getAppVersion())
              .put(JSON_KEY_API_VERSION, "7")
              .put(JSON_KEY_USER_ID, userId != null ? userId : JSONObject.NULL)
              .put(JSON_KEY_EMAIL, userEmail != null ? userEmail : JSONObject.NULL)
              .put(JSON_KEY_ANDROID_ID, androidId != null ? androidId : JSONObject.NULL)
              .putOpt(JSON_KEY_NOTIFICATION_ENABLED, getNotificationsEnabled())
              .putOpt(JSON_KEY_DISABLED_GEOIP, isGeoIpTrackingDisabled());
    } catch (JSONException ignored) { }


    if (properties != null) {
      try {
        json.putOpt(JSON_KEY_DEVICE, properties);
      } catch (JSONException ignored) { }
    }

    return json;
  }

  private String getPushPlatform() {
    return "gcm-android";
  }

  /**
   * Cache this Device locally for easy access.
   *
   * @return {@code this}
   */
  protected Device cache() {
    // Static and shared, so the most recent call wins.
    Device.cachedDevice = this;

    return this;
  }

  /**
   * Return the path segment to use with the sync.
   *
   * @return the constructed path
   */
  protected String getPath() {
    // E.g. ID "abc" gives "/v7/devices/abc.json"; callers must handle null when no ID is stored.
    return hasDeviceId() ? String.format("/v%s/devices/%s.json", "7", getDeviceId()) : null;
  }

  protected enum ContentType {
    HTML, JSON
  }

  /**
   * The enum name is lowercased, so HTML gives ".../messages.html".
   */
  protected String getMessagesPath(ContentType requestFormat) {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages.%s", "7", getDeviceId(), requestFormat.toString()
            .toLowerCase())
        : null;
  }

  protected String getMessagesPath() {
    return getMessagesPath(ContentType.JSON);
  }

  protected String postSessionPath() {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/sessions.json", "7", getDeviceId()) : null;
  }

  /**
   * The only path that does not depend on a stored device ID.
   */
  protected String postPath() {
    return String.format("/v%s/devices.json", "7");
  }

  protected String putPath() {
    return hasDeviceId() ? String.format("/v%s/devices/%s.json", "7", getDeviceId()) : null;
  }

  protected String getInAppMessagePath() {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages/in_app_message.json", "7", getDeviceId())
        : null;
  }

  /**
   * The message ID is inserted unchanged; a null ID appears as the text "null".
   */
  protected String getMessagePath(String messageId) {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages/%s.json", "7", getDeviceId(), messageId)
        : null;
  }

  protected String getNotificationMessagePath(String notificationID) {
    return hasDeviceId()
        ? String.format(
            "/v%s/devices/%s/notifications/%s/message.json", "7", getDeviceId(), notificationID)
        : null;
  }

  protected String postMessageMarkAsReadPath(String messageId) {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages/%s/mark_as_read.json", "7", getDeviceId(),
            messageId) : null;
  }

  protected String postMessagesMarkAsReadPath() {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages/mark_as_read.json", "7", getDeviceId())
        : null;
  }

  protected String getMessageUnreadCountPath() {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/messages/unread_count.json", "7", getDeviceId())
        : null;
  }

  protected String postLocationPath() {
    return hasDeviceId() ? String
        .format("/v%s/devices/%s/locations.json", "7", getDeviceId()) : null;
  }

  /**
   * Unlike the other paths, this one has no ".json" suffix.
   */
  protected String postDeviceClearPath() {
    return hasDeviceId() ? String
            .format("/v%s/devices/%s/clear", "7", getDeviceId()) : null;
  }

  /**
   * Null only for instances whose flag was never set; the JSON constructor always sets it.
   */
  @Nullable
  private Boolean isGeoIpTrackingDisabled() {
    return disabledGeoIpTracking;
  }

  protected void setDisabledGeoIpTracking(Boolean disabledGeoIpTracking) {
    this.disabledGeoIpTracking = disabledGeoIpTracking;
  }

  /**
   * Each implementation serializes to {"value": ..., "type": ...}, the same shape setAttributes
   * reads.
   */
  protected interface Attribute<T> {
    JSONObject toJson() throws JSONException;

    T getValue();

    void setValue(T value);
  }

  /**
   * Serializes the date as whole Unix seconds, truncating milliseconds: 1500000000999 ms becomes
   * 1500000000.
   */
  protected static final class DateAttribute implements Attribute<Date> {
    private Date value;

    public DateAttribute(Date value) {
      this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(JSON_KEY_ATTRIBUTE_VALUE, value == null ? JSONObject.NULL : value.getTime() / 1000);
      json.put(JSON_KEY_ATTRIBUTE_TYPE, "date");
      return json;
    }

    @Override
    public Date getValue() {
      return value;
    }

    @Override
    public void setValue(Date value) {
      this.value = value;
    }
  }

  /**
   * The type name is the element class's lowercased simple name, e.g. Date.class gives "date" and
   * Integer.class gives "integer", which are the names setAttributes recognizes.
   */
  protected static final class ArrayAttribute<T> implements Attribute<ArrayList<T>> {
    private ArrayList<T> value;
    private String type;

    public ArrayAttribute(ArrayList<T> value, Class<T> type) {
      this.value = value;
      this.type = type.getSimpleName().toLowerCase();
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();

      if (value == null) {
        json.put(JSON_KEY_ATTRIBUTE_VALUE, JSONObject.NULL);
      } else if ("date".equals(type)) {
        JSONArray valueJson = new JSONArray();
        // The cast relies on the "date" type name coming only from Date.class.
        ArrayList<Date> dateArray = (ArrayList<Date>) value;
        for (Date date : dateArray) {
          valueJson.put(date.getTime() / 1000);
        }
        json.put(JSON_KEY_ATTRIBUTE_VALUE, valueJson);
      } else {
        // Other element types are handed to JSONArray as they are, with no conversion.
        JSONArray valueJson = new JSONArray(value);
        json.put(JSON_KEY_ATTRIBUTE_VALUE, valueJson);
      }

      json.put(JSON_KEY_ATTRIBUTE_TYPE, type);

      return json;
    }

    @Override
    public ArrayList<T> getValue() {
      return value;
    }

    @Override
    public void setValue(@Nullable ArrayList<T> value) {
      this.value = value;
    }
  }

  /**
   * Holds one value written unchanged, with type names such as "string", "integer", "float" or
   * "boolean" taken from the class.
   */
  protected static final class GenericAttribute<T> implements Attribute<T> {
    private T value;
    private String type;

    public GenericAttribute(T value, Class<T> type) {
      this.value = value;
      this.type = type.getSimpleName().toLowerCase();
    }

    @Override
    public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(JSON_KEY_ATTRIBUTE_VALUE, value == null ? JSONObject.NULL : value);
      json.put(JSON_KEY_ATTRIBUTE_TYPE, type);
      return json;
    }

    @Override
    public T getValue() {
      return value;
    }

    @Override
    public void setValue(T value) {
      this.value = value;
    }
  }
}

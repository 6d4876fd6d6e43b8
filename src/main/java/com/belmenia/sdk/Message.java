package com.belmenia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inbox message built from server JSON, a Parcel or the Builder. Messages order by creation
 * time.
 */
public final class Message implements Parcelable, Comparable<Message> {

    /* JSON keys */
    private static final String JSON_KEY_ID = "id";
    private static final String JSON_KEY_APP_ID = "app_id";
    private static final String JSON_KEY_CREATED_AT = "created_at";

    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_TEXT = "text";
    private static final String JSON_KEY_HTML_TEXT = "html_text";

    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_URL = "url";
    private static final String JSON_KEY_IMAGE_URL = "card_image_url";
    private static final String JSON_KEY_MEDIA_URL = "card_media_url";
    private static final String JSON_KEY_SHARE = "share";
    private static final String JSON_KEY_FOREGROUND = "fg";
    private static final String JSON_KEY_BACKGROUND = "bg";

    private static final String JSON_KEY_NOTIFICATIONS = "notifications";
    private static final String JSON_KEY_NOTIFICATION_ID = "id";
    private static final String JSON_KEY_CUSTOM = "custom";
    private static final String JSON_KEY_READ = "is_read";

    /* End JSON keys */

    /* Message Types */
    public static final String TYPE_PUSH = "push_message";
    public static final String TYPE_IMAGE = "image_message";
    public static final String TYPE_VIDEO = "video_message";
    public static final String TYPE_TEXT = "text_message";
    public static final String TYPE_LINK = "link_message";
    public static final String TYPE_FAKE_CALL_MESSAGE = "fake_call_message";

    /* End Message Types */

    private String title = "";
    private String messageID = null;
    private String text = "";
    private String htmlText = "";
    private String appId = null;

    /**
     * These defaults only hold for Builder-made messages. The JSON constructor overwrites them,
     * with null for most absent keys.
     */
    private String type = TYPE_TEXT;
    private String contentURL = null;
    private String imageURL = null;
    private String mediaURL = null;
    private boolean shareable = false;
    private String foregroundColour = "ffffff";
    private String backgroundColour = "000000";
    private ArrayList<String> notifications = new ArrayList<>();
    private HashMap<String, String> attributes;

    private boolean read;

    private Date createdAt = new Date();
    private static int unreadMessageCount = 0;

    @VisibleForTesting
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            Locale.US);

    @VisibleForTesting
    static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Used only by Builder(). Fields keep their declared defaults, and attributes holds two fixed
     * test entries.
     */
    private Message() {
        // Static defaults for testing
        attributes = new HashMap<>();
        attributes.put("Test", "Test Value");
        attributes.put("Test2", "Test Value 2");
    }

    protected Message(String item) throws JSONException {
        this(new JSONObject(item));
    }

    protected Message(JSONObject message) {

        title = message.optString(JSON_KEY_TITLE, null);
        messageID = message.optString(JSON_KEY_ID, null);

        // isNull treats a missing key and a JSON null the same way, giving an empty string.
        if (!message.isNull(JSON_KEY_TEXT))
            text = message.optString(JSON_KEY_TEXT);
        else {
            text = "";
        }

        if(!message.isNull(JSON_KEY_HTML_TEXT))
            htmlText = message.optString(JSON_KEY_HTML_TEXT);
        else {
            htmlText = "";
        }

        appId = message.optString(JSON_KEY_APP_ID, null);

        type = message.optString(JSON_KEY_TYPE, null);
        contentURL = message.optString(JSON_KEY_URL, null);
        imageURL = message.optString(JSON_KEY_IMAGE_URL, null);
        mediaURL = message.optString(JSON_KEY_MEDIA_URL, null);
        shareable = message.optBoolean(JSON_KEY_SHARE, false);
        foregroundColour = message.optString(JSON_KEY_FOREGROUND, null);
        backgroundColour = message.optString(JSON_KEY_BACKGROUND, null);
        // Without a fallback, a missing "is_read" reads as false.
        read = message.optBoolean(JSON_KEY_READ);

        // Without a "custom" object, attributes stays null, which is why getAttributes is
        // @Nullable.
        setAttributes(message.optJSONObject(JSON_KEY_CUSTOM));

        String createdString = message.optString(JSON_KEY_CREATED_AT, null);
        try {
            createdAt = dateFormat.parse(createdString);
        } catch (ParseException e) {
            // An unparseable date falls back to the epoch (0 ms), so such messages sort before all
            // others in compareTo.
            createdAt = new Date(0);
        }

        JSONArray notifications = message.optJSONArray(JSON_KEY_NOTIFICATIONS);

        for (int i = 0; i < notifications.length(); i++) {
            // Entries are kept in array order. An entry without "id" adds null to the list.
            String nid = notifications.optJSONObject(i).optString(JSON_KEY_NOTIFICATION_ID, null);
            this.notifications.add(nid);
        }
    }

    protected JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONArray notifications = new JSONArray();
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // output rather than written as JSON null.
            json.put(JSON_KEY_TITLE, title);
            json.put(JSON_KEY_ID, messageID);
            json.put(JSON_KEY_TEXT, text);
            json.put(JSON_KEY_APP_ID, appId);

            json.put(JSON_KEY_TYPE, type);
            json.put(JSON_KEY_URL, contentURL);
            json.put(JSON_KEY_IMAGE_URL, imageURL);
            json.put(JSON_KEY_MEDIA_URL, mediaURL);
            json.put(JSON_KEY_BACKGROUND, backgroundColour);
            json.put(JSON_KEY_FOREGROUND, foregroundColour);
            json.put(JSON_KEY_READ, read);
            json.put(JSON_KEY_HTML_TEXT, htmlText);

            // Written in UTC with the same pattern the JSON constructor parses, so the value
            // round-trips.
            json.put(JSON_KEY_CREATED_AT, dateFormat.format(createdAt));

            JSONObject attrs = new JSONObject();
            Set<String> keys = attributes.keySet();
            for (String key : keys) {
                attrs.put(key, attributes.get(key));
            }
            json.put(JSON_KEY_CUSTOM, attrs);

            for (String notificationId : this.notifications) {
                JSONObject obj = new JSONObject();
                obj.put(JSON_KEY_NOTIFICATION_ID, notificationId);
                notifications.put(obj);
            }
            json.put(JSON_KEY_NOTIFICATIONS, notifications);
        } catch (JSONException e) {
            Carnival.getLogger().e(Message.class.getSimpleName(), "Error building json: " + e.getLocalizedMessage());
        }
        return json;
    }

    /**
     * The reads must follow writeToParcel's order exactly, including mediaURL before imageURL.
     * Reordering either side shifts every later field.
     */
    private Message(Parcel in) {
        title = in.readString();
        messageID = in.readString();
        text = in.readString();
        htmlText = in.readString();
        appId = in.readString();
        type = in.readString();
        contentURL = in.readString();
        mediaURL = in.readString();
        imageURL = in.readString();
        foregroundColour = in.readString();
        backgroundColour = in.readString();
        shareable = in.readByte() != 0;
        read = in.readByte() != 0;

        notifications = new ArrayList<>();
        in.readStringList(notifications);
        // createdAt travels as epoch milliseconds. writeToParcel calls getTime(), so createdAt
        // must be non-null when parcelled.
        createdAt = new Date(in.readLong());

        attributes = (HashMap<String, String>) in.readHashMap(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(messageID);
        dest.writeString(text);
        dest.writeString(htmlText);
        dest.writeString(appId);
        dest.writeString(type);
        dest.writeString(contentURL);
        dest.writeString(mediaURL);
        dest.writeString(imageURL);
        dest.writeString(foregroundColour);
        dest.writeString(backgroundColour);
        dest.writeByte((byte) (shareable ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeStringList(notifications);
        // A null createdAt from Builder.setCreatedAt(null) would fail here.
        dest.writeLong(createdAt.getTime());

        dest.writeMap(attributes);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getContentURL() {
        return contentURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getText() {
        return text;
    }
    public String getHtmlText() {
        return htmlText;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public boolean isShareable() {
        return shareable;
    }

    protected String getForegroundColour() {
        return foregroundColour;
    }

    protected String getBackgroundColour() {
        return backgroundColour;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Returns the attributes associated with this message.
     * @return the custom attributes, or null if none were set
     */
    @Nullable
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Changes the read status of this message, but does not alter its state on the server.
     */
    protected void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Returns the last known unread message count and queues a refresh of it in the background.
     * <p>
     * When the count changes, a local broadcast "com.belmenia.sdk.MESSAGE_COUNT_UPDATE" is sent
     * with the new count in the "UNREAD_MESSAGE_COUNT" extra.
     *
     * @return An integer for the number of unread messages available.
     */
    protected static int getUnreadMessageCount() {
        // Start thread to fetch latest unread count
        Runnable runnable = new RequestRunnable.GetMessageUnreadCountRunnable();
        // The refresh runs asynchronously, so this returns the previous value: 0 until the first
        // refresh completes.
        Carnival.getInstance().getExecutorQueue().submit(runnable);

        // Return previous count
        return unreadMessageCount;
    }

    /**
     * Called to set the unread message count
     */
    protected static void setUnreadMessageCount(int unreadMessageCount) {
        Context context = Carnival.getInstance().getApplicationContext();
        // The local broadcast fires only when the count actually changes and an application
        // context exists. The new value is stored either way.
        if (Message.unreadMessageCount != unreadMessageCount && context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent i = new Intent("com.belmenia.sdk.MESSAGE_COUNT_UPDATE");
            i.putExtra("UNREAD_MESSAGE_COUNT", unreadMessageCount);
            broadcastManager.sendBroadcast(i);
        }
        Message.unreadMessageCount = unreadMessageCount;
    }

    protected ArrayList<String> getNotifications() {
        return notifications;
    }

    /**
     * Compares the times of creation between this Message and another Message.
     *
     * @param another the Message to compare with
     * @return 0 if they have the same creation times or either is missing, -1 if this Message's
     * creation time came first, and 1 if another's creation time came first.
     */
    @Override
    public int compareTo(@NonNull Message another) {
        // If either creation time is null, the two messages compare as equal in order.
        if (getCreatedAt() != null && another.getCreatedAt() != null) {
            return getCreatedAt().compareTo(another.getCreatedAt());
        } else {
            return 0;
        }
    }

    /**
     * Two messages are equal if they are the same object or have the same hash code.
     * @param obj the object to compare with
     * @return whether the objects are equal
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null && obj instanceof Message) {
            // Check hash code or compare actual objects
            isEqual = (obj == this || this.hashCode() == obj.hashCode());
        }
        return isEqual;
    }

    /**
     * Builds a hashcode based on each field of the message.
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Message fields in order
        int result = 17;
        // Every field except attributes feeds the hash. Messages that differ only in attributes
        // are therefore equal. setRead changes the hash, so a message should not be mutated while
        // it sits in a hash-based collection.
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (messageID == null ? 0 : messageID.hashCode());
        result = 31 * result + (text == null ? 0 : text.hashCode());
        result = 31 * result + (htmlText == null ? 0 : htmlText.hashCode());
        result = 31 * result + (appId == null ? 0 : appId.hashCode());

        result = 31 * result + (type == null ? 0 : type.hashCode());
        result = 31 * result + (contentURL == null ? 0 : contentURL.hashCode());
        result = 31 * result + (mediaURL == null ? 0 : mediaURL.hashCode());
        result = 31 * result + (imageURL == null ? 0 : imageURL.hashCode());
        result = 31 * result + (foregroundColour == null ? 0 : foregroundColour.hashCode());
        result = 31 * result + (backgroundColour == null ? 0 : backgroundColour.hashCode());
        result = 31 * result + (shareable ? 1 : 0);
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (notifications == null ? 0 : notifications.hashCode());
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);

        return result;
    }

    /**
     * Passing null leaves existing attributes untouched. getString coerces non-string values to
     * strings, and a key that fails is skipped rather than aborting the whole map.
     */
    protected void setAttributes(JSONObject contents) {
        if (contents != null) {
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> i = contents.keys();
            while (i.hasNext()) {
                String key = i.next();
                try {
                    map.put(key, contents.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            attributes = map;
        }
    }

    /**
     * Message item class builder. For your convenience and testing please.
     */
    protected static class Builder {

        /**
         * build() returns this same instance, not a copy. Setter calls after build() still change
         * the built message.
         */
        Message message;

        public Builder() {
            message = new Message();
        }

        public Builder(JSONObject jsonObject) {
            message = new Message(jsonObject);
        }

        public Builder(String jsonString) throws JSONException {
            message = new Message(new JSONObject(jsonString));
        }

        public Builder(Parcel in) {
            message = new Message(in);
        }

        /**
         * Returns the Message
         */
        public Message build() {
            return this.message;
        }

        public Builder setTitle(String title) {
            message.title = title;
            return this;
        }

        public Builder setMessageID(String messageID) {
            message.messageID = messageID;
            return this;
        }

        public Builder setText(String text) {
            message.text = text;
            return this;
        }

        public Builder setAppId(String appId) {
            message.appId = appId;
            return this;
        }

        public Builder setType(String type) {
            message.type = type;
            return this;
        }

        public Builder setContentURL(String contentURL) {
            message.contentURL = contentURL;
            return this;
        }

        public Builder setMediaURL(String mediaURL) {
            message.mediaURL = mediaURL;
            return this;
        }

        public Builder setImageURL(String imageURL) {
            message.imageURL = imageURL;
            return this;
        }

        public Builder setForegroundColour(String foregroundColour) {
            message.foregroundColour = foregroundColour;
            return this;
        }

        public Builder setBackgroundColour(String backgroundColour) {
            message.backgroundColour = backgroundColour;
            return this;
        }

        public Builder setShareable(boolean shareable) {
            message.shareable = shareable;
            return this;
        }

        public Builder setNotifications(ArrayList<String> notifications) {
            // The list is stored by reference, so later changes by the caller show up in the
            // message.
            message.notifications = notifications;
            return this;
        }

        public Builder setCreatedAt(Date createdAt) {
            message.createdAt = createdAt;
            return this;
        }

        public Builder setHtmlText(String htmlText) {
            message.htmlText = htmlText;
            return this;
        }
    }
}

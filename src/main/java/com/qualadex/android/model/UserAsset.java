/*
 * Holds a user profile with its tokens and counters, and converts it between a Cursor row,
 * ContentValues, a Parcel and JSON. It reads and writes every column itself without calling into
 * the Asset superclass for data. equals and hashCode both cover all eleven fields, so adding a
 * field means updating both along with the cursor, ContentValues and parcel code. fromJson reads
 * only the @Expose fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class UserAsset extends Asset {

    /**
     * createFromParcel reaches the protected Parcel constructor because this anonymous class sits
     * inside UserAsset.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel in) {
            return new UserAsset(in);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    @Expose
    private String email;

    @Expose
    private String first_name;

    @Expose
    private String last_name;

    @Expose
    private String authentication_token;

    @Expose
    private String reset_password_token;

    @Expose
    private int longest_streak;

    @Expose
    private long last_reset_at;

    /**
     * Stored as an integer in the database and as a byte in a Parcel. The Cursor constructor
     * treats 1 as true, and the Parcel constructor treats any nonzero byte as true.
     */
    @Expose
    private boolean tester;

    @Expose
    private String content_preview_object_type;

    /**
     * Paired with content_preview_object_type. Both are set to 0 and null at the start of every
     * constructor, before any column or parcel value is read.
     */
    @Expose
    private int content_preview_object_id;

    @Expose
    private int sign_in_count;

    /**
     * Gson calls this no-argument constructor when fromJson builds an instance, so fields absent
     * from the JSON keep these starting values.
     */
    public UserAsset() {
        content_preview_object_type = null;
        content_preview_object_id = 0;
    }

    /**
     * Reads each of the eleven columns by name, and only if the projection contains it. Absent
     * columns keep null, 0 or false. Only the implicit no-argument superclass constructor runs, so
     * no Asset columns are read here.
     */
    public UserAsset(Cursor cursor) {
        content_preview_object_type = null;
        content_preview_object_id = 0;

        int index;

        index = cursor.getColumnIndex("email");
        if (index != -1) email = cursor.getString(index);

        index = cursor.getColumnIndex("first_name");
        if (index != -1) first_name = cursor.getString(index);

        index = cursor.getColumnIndex("last_name");
        if (index != -1) last_name = cursor.getString(index);

        index = cursor.getColumnIndex("authentication_token");
        if (index != -1) authentication_token = cursor.getString(index);

        index = cursor.getColumnIndex("reset_password_token");
        if (index != -1) reset_password_token = cursor.getString(index);

        index = cursor.getColumnIndex("longest_streak");
        if (index != -1) longest_streak = cursor.getInt(index);

        index = cursor.getColumnIndex("last_reset_at");
        if (index != -1) last_reset_at = cursor.getLong(index);

        index = cursor.getColumnIndex("tester");
        // Only the stored value 1 gives true.
        if (index != -1) tester = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("content_preview_object_type");
        if (index != -1) content_preview_object_type = cursor.getString(index);

        index = cursor.getColumnIndex("content_preview_object_id");
        if (index != -1) content_preview_object_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sign_in_count");
        if (index != -1) sign_in_count = cursor.getInt(index);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Any field added
     * to one must be added to the other in the same order.
     */
    protected UserAsset(Parcel in) {
        content_preview_object_type = null;
        content_preview_object_id = 0;
        email = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        authentication_token = in.readString();
        reset_password_token = in.readString();
        longest_streak = in.readInt();
        last_reset_at = in.readLong();
        // Any nonzero byte gives true, matching the 1 or 0 that writeToParcel writes.
        tester = in.readByte() != 0;
        content_preview_object_type = in.readString();
        content_preview_object_id = in.readInt();
        sign_in_count = in.readInt();
    }

    /**
     * Builds a fresh ContentValues holding all eleven columns, null strings included, under the
     * names the Cursor constructor reads. Nothing comes from the superclass.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        // Stored as a Boolean, which SQLite keeps as 1 or 0, and the Cursor constructor reads it
        // back with == 1.
        values.put("tester", tester);
        values.put("content_preview_object_type", content_preview_object_type);
        values.put("content_preview_object_id", content_preview_object_id);
        values.put("sign_in_count", sign_in_count);

        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset tokens and names come back as null through
        // readString.
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(authentication_token);
        dest.writeString(reset_password_token);
        dest.writeInt(longest_streak);
        dest.writeLong(last_reset_at);
        dest.writeByte((byte) (tester ? 1 : 0));
        dest.writeString(content_preview_object_type);
        dest.writeInt(content_preview_object_id);
        dest.writeInt(sign_in_count);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(final String first_name) {
        this.first_name = first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setLastName(final String last_name) {
        this.last_name = last_name;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public void setAuthenticationToken(final String authentication_token) {
        this.authentication_token = authentication_token;
    }

    public String getResetPasswordToken() {
        return reset_password_token;
    }

    public void setResetPasswordToken(final String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(final int longest_streak) {
        this.longest_streak = longest_streak;
    }

    public long getLastResetAt(){
        return last_reset_at;
    }

    public void setLastResetAt(final long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    public boolean isTester() {
        return tester;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public String getContentPreviewObjectType() {
        return content_preview_object_type;
    }

    public void setContentPreviewObjectType(String content_preview_object_type) {
        this.content_preview_object_type = content_preview_object_type;
    }

    public int getContentPreviewObjectId() {
        return content_preview_object_id;
    }

    public void setContentPreviewObjectId(int content_preview_object_id) {
        this.content_preview_object_id = content_preview_object_id;
    }

    public int getSignInCount() {
        return sign_in_count;
    }

    public void setSignInCount(int sign_in_count) {
        this.sign_in_count = sign_in_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAsset)) return false;
        UserAsset other = (UserAsset) o;
        // Compares the primitive fields first, then each string, where null equals only null. The
        // instanceof check means an instance of a subclass can equal a UserAsset.
        return (longest_streak == other.longest_streak) &&
               (last_reset_at == other.last_reset_at) &&
               (tester == other.tester) &&
               (content_preview_object_id == other.content_preview_object_id) &&
               ((email == null) ? (other.email == null) : email.equals(other.email)) &&
               ((first_name == null) ? (other.first_name == null) : first_name.equals(other.first_name)) &&
               ((last_name == null) ? (other.last_name == null) : last_name.equals(other.last_name)) &&
               ((authentication_token == null) ? (other.authentication_token == null) : authentication_token.equals(other.authentication_token)) &&
               ((reset_password_token == null) ? (other.reset_password_token == null) : reset_password_token.equals(other.reset_password_token)) &&
               ((content_preview_object_type == null) ? (other.content_preview_object_type == null) : content_preview_object_type.equals(other.content_preview_object_type)) &&
               (sign_in_count == other.sign_in_count);
    }

    @Override
    public int hashCode() {
        // Combines the same eleven fields as equals with the multiply-by-31 scheme, so equal
        // objects give equal hashes. The long is folded into an int by XORing its high and low 32
        // bits; for example, last_reset_at = 1 gives 1 ^ 0 = 1.
        int result = (email != null) ? email.hashCode() : 0;
        result = 31 * result + ((first_name != null) ? first_name.hashCode() : 0);
        result = 31 * result + ((last_name != null) ? last_name.hashCode() : 0);
        result = 31 * result + ((authentication_token != null) ? authentication_token.hashCode() : 0);
        result = 31 * result + ((reset_password_token != null) ? reset_password_token.hashCode() : 0);
        result = 31 * result + longest_streak;
        result = 31 * result + (int)(last_reset_at ^ (last_reset_at >>> 32));
        result = 31 * result + (tester ? 1 : 0);
        result = 31 * result + ((content_preview_object_type != null) ? content_preview_object_type.hashCode() : 0);
        result = 31 * result + content_preview_object_id;
        result = 31 * result + sign_in_count;

        return result;
    }

    /**
     * Returns null when json is null or empty, because Gson.fromJson returns null for those
     * inputs. Malformed JSON throws JsonSyntaxException.
     */
    @Nullable
    public static UserAsset fromJson(String json) {
        // Default gson does not know how to serialize or deserialize objects based on the @Expose annotation.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        return gson.fromJson(json, UserAsset.class);
    }

}

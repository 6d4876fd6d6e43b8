/*
 * Maps one flashcard state between a database cursor row, ContentValues written through the
 * flashcard states content URI, an Android Parcel, and the fields marked @Expose for JSON. The
 * cursor constructor fills only the fields whose columns the query returned. getContentValues
 * writes the stored columns but leaves out answer_ids, scratch_pad_image and image_url. The Parcel
 * constructor and writeToParcel handle the base-class part first, then the same fields in the same
 * order. getLocalImageUrl derives a stored-image name from the flashcard and category ids.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {
    //
    // Constants
    //

    /**
     * Projection of values needed to create a FlashcardState.
     */
    public static final String[] PROJECTION = {
            "_id",
            "flashcard_id",
            "category_id",
            "flashcard_status_id",
            "answer_status_id",
            "raw_answer_data",
            "image_id",
            "image_to_upload",
            "bookmarked",
            "time_in_seconds",
            "mobile_created_at",
            "images.url",
    };

    /**
     * The column name the image URL is read from in query results.
     */
    public static final String IMAGES_URL = "images_url";

    //
    // Body Fields
    //

    @Expose
    private int flashcard_id;

    @Expose
    private int category_id;

    @Expose
    private int flashcard_status_id;

    private int answer_status_id;

    @Expose
    private String raw_answer_data;

    /**
     * Defaults to an empty array rather than null. It is parcelled but never read from a cursor or
     * put into ContentValues, so it does not survive a database round trip.
     */
    @Expose
    private int[] answer_ids = new int[]{};

    @Expose
    private int image_id;

    @Expose
    private boolean bookmarked;

    @Expose
    private int time_in_seconds;

    /** Track if image should be uploaded in a future sync. */
    private boolean imageToUpload;

    /** Track if the state has been synced. */
    private boolean synced;

    /** The URL of the image represented by the image_id. */
    private String image_url;

    /**
     * Exposed and parcelled, but neither read from a cursor nor put into ContentValues, so it
     * lives only in memory, JSON and parcels.
     */
    @Expose
    private String scratch_pad_image;

    //
    // Construct
    //

    public FlashcardState() {
        super();
    }

    /**
     * Each column is looked up by name and copied only when present, since getColumnIndex returns
     * -1 otherwise. A narrow projection leaves the other fields at 0, false or null.
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("flashcard_id");
        if (index != -1) {
            flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("flashcard_status_id");
        if (index != -1) {
            flashcard_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("answer_status_id");
        if (index != -1) {
            answer_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("raw_answer_data");
        if (index != -1) {
            raw_answer_data = cursor.getString(index);
        }

        index = cursor.getColumnIndex("image_id");
        if (index != -1) {
            image_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("bookmarked");
        if (index != -1) {
            // Integer flag: only a stored 1 counts as true, and any other value such as 0 gives
            // false.
            bookmarked = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("time_in_seconds");
        if (index != -1) {
            time_in_seconds = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("image_to_upload");
        if (index != -1) {
            imageToUpload = cursor.getInt(index) == 1;
        }

        // The URL is looked up under the IMAGES_URL name; if the result has no column by that
        // name, image_url stays null.
        index = cursor.getColumnIndex(IMAGES_URL);
        if (index != -1) {
            image_url = cursor.getString(index);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base-class part;
     * changing one side without the other misaligns every later value.
     */
    protected FlashcardState(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        category_id = in.readInt();
        flashcard_status_id = in.readInt();
        answer_status_id = in.readInt();
        raw_answer_data = in.readString();
        // createIntArray reads a length-prefixed array; a null written by writeIntArray comes back
        // as null, not as the empty default.
        answer_ids = in.createIntArray();
        image_id = in.readInt();
        bookmarked = in.readByte() != 0;
        time_in_seconds = in.readInt();
        imageToUpload = in.readByte() != 0;
        synced = in.readByte() != 0;
        image_url = in.readString();
        scratch_pad_image = in.readString();
    }

    //
    // BaseObject
    //

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // general

        ContentValues contentValues = super.getContentValues();

        // Base-class columns come first. Booleans below are put as Boolean values, which the
        // cursor constructor reads back through == 1.
        contentValues.put("flashcard_id", flashcard_id);
        contentValues.put("category_id", category_id);
        contentValues.put("flashcard_status_id", flashcard_status_id);
        contentValues.put("answer_status_id", answer_status_id);
        contentValues.put("raw_answer_data", raw_answer_data);
        contentValues.put("image_id", image_id);
        contentValues.put("bookmarked", bookmarked);
        contentValues.put("time_in_seconds", time_in_seconds);
        contentValues.put("image_to_upload", imageToUpload);

        // custom

        // Only put the flag when synced, so an existing flag in the DB isn't overwritten.
        if (synced) {
            // Because only true is ever written, setSynced(false) cannot clear a stored flag
            // through these values.
            contentValues.put("synced", true);
        }

        return contentValues;
    }

    //
    // Getters & Setters
    //

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    public int getAnswerStatusId() {
        return answer_status_id;
    }

    public void setAnswerStatusId(int answer_status_id) {
        this.answer_status_id = answer_status_id;
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    public void setRawAnswerData(String raw_answer_data) {
        this.raw_answer_data = raw_answer_data;
    }

    public int getImageId() {
        return image_id;
    }

    public void setImageId(int image_id) {
        this.image_id = image_id;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public void setTimeInSeconds(int time_in_seconds) {
        this.time_in_seconds = time_in_seconds;
    }

    /**
     * Returns and stores the array itself, not a copy, so callers that edit it change this state.
     */
    public int[] getAnswerIds() {
        return answer_ids;
    }

    public void setAnswerIds(int[] answer_ids) {
        this.answer_ids = answer_ids;
    }

    /**
     * Persisted under image_to_upload by getContentValues and restored by the cursor constructor.
     */
    public boolean hasImageToUpload() {
        return imageToUpload;
    }

    public void setImageToUpload(boolean imageToUpload) {
        this.imageToUpload = imageToUpload;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getScratchPadImage() { return this.scratch_pad_image; }

    public void setScratchPadImage(String scratchPadImage) { this.scratch_pad_image = scratchPadImage; }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    //
    // Parcelable
    //

    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        // Used by Android to rebuild instances through the protected Parcel constructor.
        public FlashcardState createFromParcel(Parcel in) {
            return new FlashcardState(in);
        }

        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(category_id);
        dest.writeInt(flashcard_status_id);
        dest.writeInt(answer_status_id);
        dest.writeString(raw_answer_data);
        dest.writeIntArray(answer_ids);
        dest.writeInt(image_id);
        dest.writeByte((byte) (bookmarked ? 1 : 0));
        dest.writeInt(time_in_seconds);
        dest.writeByte((byte) (imageToUpload ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeString(image_url);
        dest.writeString(scratch_pad_image);
    }

    //
    // Data Repository
    //

    /**
     * Get the local image name used by FlashcardState, which is a combination of the
     * flashcard id and category id.
     *
     * @return A name to download and store the image under.
     */
    public String getLocalImageUrl() {
        // Example: flashcard_id 12 and category_id 3 give "flashcard_state_image_12_3"; two states
        // with the same pair share one name, and unset ids give "flashcard_state_image_0_0".
        return "flashcard_state_image_" + flashcard_id + "_" + category_id;
    }
}

/*
 * Model for one answer of a flashcard, moved between three forms: a database cursor row, a
 * ContentValues record used by content provider operations, and a Parcel. The cursor constructor
 * fills only the columns the cursor has, getContentValues adds the answer columns to those from
 * BaseAsset, and the insert and delete operations target URIs marked as coming from the sync
 * adapter. The @Expose fields are the ones Gson includes when set to honour that annotation;
 * selected is kept out of the cursor, ContentValues and parcel forms.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "answers")
public class AnswerAsset extends BaseAsset {

    @Expose
    private int flashcard_id;
    @Expose
    private int v2_answer_id;
    @Expose
    private String text;
    @Expose
    private String raw_content;
    @Expose
    private boolean correct;
    @Expose
    private int sort_order;
    @Expose
    private String raw_rationale;

    /**
     * Never read from or written to the database or a parcel; it starts false and is reset to
     * false when unparceled.
     */
    private boolean selected = false;

    public AnswerAsset() {
        super();
    }

    /**
     * Each column is optional: getColumnIndex returns -1 for a column the cursor lacks, and the
     * field then keeps its default of 0, null or false, so partial projections work.
     */
    public AnswerAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("flashcard_id");
        if (columnIndex != -1) {
            flashcard_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("v2_answer_id");
        if (columnIndex != -1) {
            v2_answer_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("text");
        if (columnIndex != -1) {
            text = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // Only a stored value of exactly 1 reads as true; 0, 2 or any other integer gives
            // false.
            correct = (cursor.getInt(columnIndex) == 1) ? true : false;
        }

        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            sort_order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("raw_rationale");
        if (columnIndex != -1) {
            raw_rationale = cursor.getString(columnIndex);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        // One insert carrying every column from getContentValues, including the inherited
        // BaseAsset ones.
        Uri contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        operationList.add(ContentProviderOperation
                .newInsert(contentUri)
                .withValues(getContentValues()).build());

        return operationList;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Two deletes in one list, the answer row matched by its id and the answer state rows
        // whose answer_id equals that id, so applying the batch removes the answer together with
        // the answer state rows that reference it.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // Delete answers.
        operationList.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete answer states.
        operationList.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AnswerStates.CONTENT_URI))
                .withSelection("answer_id=?", new String[]{String.valueOf(id)})
                .build());

        return operationList;
    }

    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel in) {
            return new AnswerAsset(in);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the BaseAsset part; any
     * change to one method must be mirrored in the other or later fields are read from the wrong
     * bytes.
     */
    public AnswerAsset(Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        text = in.readString();
        raw_content = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        correct = in.readByte() != 0;
        sort_order = in.readInt();
        raw_rationale = in.readString();
        selected = false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(flashcard_id);
        out.writeString(text);
        out.writeString(raw_content);
        out.writeByte((byte) (correct ? 1 : 0));
        out.writeInt(sort_order);
        out.writeString(raw_rationale);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the BaseAsset values so the answer columns are appended to the shared ones;
        // a null text or raw content is stored as a null column.
        ContentValues values = super.getContentValues();

        values.put("flashcard_id", flashcard_id);
        values.put("v2_answer_id", v2_answer_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        // Stored as a boolean, which the cursor constructor reads back by comparing the integer to
        // 1.
        values.put("correct", correct);
        values.put("sort_order", sort_order);
        values.put("raw_rationale", raw_rationale);

        return values;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public int getV2AnswerId() { return v2_answer_id; }

    public void setV2AnswerId(int v2_answer_id) { this.v2_answer_id = v2_answer_id; }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public void setSortOrder(int sort_order) {
        this.sort_order = sort_order;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public void setRawRationale(String raw_rationale) {
        this.raw_rationale = raw_rationale;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

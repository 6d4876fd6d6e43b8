package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "flashcards")
public class FlashcardAsset extends BaseAsset {

    /**
     * The all-column (projection) flashcard ID query (distinct).
     */
    public static final String[] PROJECTION_FLASHCARD_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.v2_flashcard_id",
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.case_id",
            "flashcards.case_order",
            "flashcards.question_type",
            "flashcards.blank_text_columns",
    };

    /**
     * The constants below are compared and stored verbatim as question_type strings. Changing a
     * value changes what is written to and matched against the database.
     */
    public static final class QuestionType {

        public static final String MULTIPLE_CHOICE = "Multiple Choice";
        public static final String NUMERIC_ENTRY = "Numeric Entry";
        public static final String FRACTIONAL_NUMERIC_ENTRY = "Fractional Numeric Entry";
        public static final String BLANK_TEXT_COMPLETION = "Blank Text Completion";
        public static final String SINGLE_CORRECT_SATA = "Single Correct SATA";
    }

    @Expose
    private int v2_flashcard_id;

    @Expose
    private String question;

    @Expose
    private String rationale;

    @Expose
    private int case_id;

    @Expose
    private int case_order;

    /**
     * Each ID array starts empty rather than null, so createInsertDatabaseOperations adds no join
     * rows for it instead of throwing. A setter given null brings the throw back.
     */
    @Expose
    private int[] category_ids = new int[]{};

    @Expose
    private int[] image_ids = new int[]{};

    @Expose
    private int[] mnemonic_ids = new int[]{};

    @Expose
    private int[] test_alignment_standard_ids = new int[]{};

    @Expose
    private int[] partner_integration_standard_ids = new int[]{};

    @Expose
    private int[] attachment_ids = new int[]{};

    @Expose
    private String question_type;

    @Expose
    private int blank_text_columns;

    /**
     * JSON uses "is_published", while the database column is "published". Both map to this one
     * field.
     */
    @Expose
    @SerializedName("is_published")
    private boolean published;

    private int flashcard_status_id;

    /**
     * The case for this flashcard, if associated.
     */
    private CaseAsset caze = null;

    /**
     * The images for this flashcard.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * The mnemonics for this flashcard.
     */
    private ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();

    /**
     * The answers for this flashcard.
     */
    private ArrayList<AnswerAsset> answers = new ArrayList<>();

    /**
     * The test alignment standards for this flashcard.
     */
    private ArrayList<StandardAsset> testAlignmentStandards = new ArrayList<>();

    /**
     * The partner integration standards for this flashcard.
     */
    private ArrayList<StandardAsset> partnerIntegrationStandards = new ArrayList<>();

    /**
     * The attachments for this flashcard.
     */
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();

    /**
     * The current flashcard state.
     */
    private FlashcardState flashcardState;

    /**
     * The current category ID to attach to this flashcard.
     */
    private int categoryId;

    public FlashcardAsset() {
        super();
    }

    /**
     * Each column is read only when the cursor has it. A projection lacking a column leaves that
     * field at its Java default: 0, null or false.
     */
    public FlashcardAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("v2_flashcard_id");
        if (columnIndex != -1) {
            this.v2_flashcard_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("question");
        if (columnIndex != -1) {
            this.question = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("rationale");
        if (columnIndex != -1) {
            this.rationale = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("case_id");
        if (columnIndex != -1) {
            this.case_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("case_order");
        if (columnIndex != -1) {
            this.case_order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("question_type");
        if (columnIndex != -1) {
            this.question_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("blank_text_columns");
        if (columnIndex != -1) {
            this.blank_text_columns = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("published");
        if (columnIndex != -1) {
            // The published flag is stored as an integer. Only 1 reads as true, so any other
            // value, including 2, reads as false.
            this.published = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex("flashcard_status_id");
        if (columnIndex != -1) {
            this.flashcard_status_id = cursor.getInt(columnIndex);
        }
    }

    /**
     * The read order must mirror writeToParcel: base fields first, then categoryId. Fields of this
     * class other than categoryId are not read here and keep their initial values.
     */
    public FlashcardAsset(Parcel in) {
        super(in);
        categoryId = in.readInt();
    }

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {

        @Override
        public FlashcardAsset createFromParcel(Parcel in) {
            return new FlashcardAsset(in);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        // There is one insert for the flashcard row, then one insert per ID in each array, in
        // array order. With 2 category IDs, 1 image ID and all other arrays empty, the list holds
        // 1 + 2 + 1 = 4 operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Every URI in this method goes through setUriAsCalledFromSyncAdapter before use, the
        // flashcard URI and each join URI alike.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // This uses getContentValues, so question_type is written exactly as held. It is null
        // unless it was set or getQuestionType already ran.
        ContentValues contentValues = getContentValues();

        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(contentValues)
                .build());

        // join categories
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildCategoriesDirUri(String.valueOf(id)));

        // Join URIs are built from the id as a string. Each row also repeats the id as
        // flashcard_id. A duplicate ID in an array yields a duplicate insert.
        for (int categoryId : category_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("category_id", categoryId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        // join images
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildImagesDirUri(String.valueOf(id)));

        for (int imageId : image_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("image_id", imageId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        // join mnemonics
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildMnemonicsDirUri(String.valueOf(id)));

        for (int mnemonicId : mnemonic_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("mnemonic_id", mnemonicId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        // join partner integration standards
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildPartnerIntegrationStandardsDirUri(String.valueOf(id)));

        // Partner integration and test alignment standards both store their ID under
        // "standard_id". Only the directory URI tells them apart.
        for (int standardId : partner_integration_standard_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("standard_id", standardId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        // join test alignment standards
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildTestAlignmentStandardsDirUri(String.valueOf(id)));

        for (int standardId : test_alignment_standard_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("standard_id", standardId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        // join attachments
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id)));

        for (int attachmentId : attachment_ids) {
            contentValues = new ContentValues();
            contentValues.put("flashcard_id", id);
            contentValues.put("attachment_id", attachmentId);

            operations.add(ContentProviderOperation.newInsert(uri)
                    .withValues(contentValues)
                    .build());
        }

        return operations;
    }

    /**
     * This always returns the same number of operations, regardless of the ID arrays. Each delete
     * is selected by the flashcard id, bound as a string argument.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        Uri uri;

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // flashcards
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join categories
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardsCategories.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join images
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardsImages.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join mnemonics
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardsMnemonics.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join partner integration standards
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardsPartnerIntegrationStandards.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join test alignment standards
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardsTestAlignmentStandards.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // join flashcard state
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.FlashcardStates.CONTENT_URI);
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("flashcard_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * The write order must match the Parcel constructor: super first, then categoryId. Reordering
     * or adding a write without a matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(categoryId);
    }

    @Override
    public ContentValues getContentValues() {

        // The base class's values come first. The keys below are added on top, so a same-named key
        // from the base would be replaced.
        ContentValues contentValues = super.getContentValues();

        contentValues.put("v2_flashcard_id", v2_flashcard_id);
        contentValues.put("question", question);
        contentValues.put("rationale", rationale);
        contentValues.put("case_id", case_id);
        contentValues.put("case_order", case_order);
        contentValues.put("question_type", question_type);
        contentValues.put("blank_text_columns", blank_text_columns);
        // The boolean is put as a boolean. SQLite keeps it as 1 or 0, which the cursor constructor
        // reads back by comparing to 1.
        contentValues.put("published", published);

        return contentValues;
    }

    /**
     * Gets the v2 flashcard ID.
     *
     * @return The value.
     */
    public int getV2FlashcardId() {
        return v2_flashcard_id;
    }

    /**
     * Sets the v2 flashcard ID.
     *
     * @param v2FlashcardId The value to set.
     */
    public void setV2FlashcardId(int v2FlashcardId) {
        this.v2_flashcard_id = v2FlashcardId;
    }

    /**
     * Gets the question.
     *
     * @return The value.
     */
    public String getQuestion() {
        return question;
    }

    /**
     * Sets the question.
     *
     * @param question The value to set.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Gets the rationale.
     *
     * @return The value.
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * Sets the rationale.
     *
     * @param rationale The value to set.
     */
    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    /**
     * Gets the case ID.
     *
     * @return The value.
     */
    public int getCaseId() {
        return case_id;
    }

    /**
     * Sets the case ID.
     *
     * @param caseId The value to set.
     */
    public void setCaseId(int caseId) {
        this.case_id = caseId;
    }

    /**
     * Gets the case order.
     *
     * @return The value.
     */
    public int getCaseOrder() {
        return case_order;
    }

    /**
     * Sets the case order.
     *
     * @param caseOrder The value to set.
     */
    public void setCaseOrder(int caseOrder) {
        this.case_order = caseOrder;
    }

    /**
     * Gets the categories IDs.
     *
     * @return The value.
     */
    public int[] getCategoryIds() {
        // This returns the field itself, not a copy. Changes to the array show up in later insert
        // operations.
        return category_ids;
    }

    /**
     * Sets the categories IDs.
     *
     * @param categoryIds The value to set.
     */
    public void setCategoryIds(int[] categoryIds) {
        // A null array is stored as is and makes createInsertDatabaseOperations throw at its loop.
        this.category_ids = categoryIds;
    }

    /**
     * Gets the image IDs.
     *
     * @return The value.
     */
    public int[] getImageIds() {
        return image_ids;
    }

    /**
     * Sets the image IDs.
     *
     * @param imageIds The value to set.
     */
    public void setImageIds(int[] imageIds) {
        this.image_ids = imageIds;
    }


    /**
     * Gets the mnemonic IDs.
     *
     * @return The value.
     */
    public int[] getMnemonicIds() {
        return mnemonic_ids;
    }

    /**
     * Sets the mnemonic IDs.
     *
     * @param mnemonicIds The value to set.
     */
    public void setMnemonicIds(int[] mnemonicIds) {
        this.mnemonic_ids = mnemonicIds;
    }

    /**
     * Gets the test alignment standards IDs.
     *
     * @return The value.
     */
    public int[] getTestAlignmentStandardIds() {
        return test_alignment_standard_ids;
    }

    /**
     * Sets the test alignment standards IDs.
     *
     * @param standardIds The value to set.
     */
    public void setTestAlignmentStandardIds(int[] standardIds) {
        this.test_alignment_standard_ids = standardIds;
    }

    /**
     * Gets the partner integration standards IDs.
     *
     * @return The value.
     */
    public int[] getPartnerIntegrationStandardIds() {
        return partner_integration_standard_ids;
    }

    /**
     * Sets the partner integration standards IDs.
     *
     * @param standardIds The value to set.
     */
    public void setPartnerIntegrationStandardIds(int[] standardIds) {
        this.partner_integration_standard_ids = standardIds;
    }

    /**
     * Gets the attachment IDs.
     *
     * @return The value.
     */
    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    /**
     * Sets the attachment IDs.
     *
     * @param attachmentIds The value to set.
     */
    public void setAttachmentIds(int[] attachmentIds) {
        this.attachment_ids = attachmentIds;
    }

    /**
     * Gets the case.
     *
     * @return The value.
     */
    public CaseAsset getCase() {
        // This returns null until setCase is called. Neither constructor fills it.
        return caze;
    }

    /**
     * Sets the case.
     *
     * @param caze The value to set.
     */
    public void setCase(CaseAsset caze) {
        this.caze = caze;
    }

    /**
     * Gets the images.
     *
     * @return The value.
     */
    public ArrayList<ImageAsset> getImages() {
        // This returns the live list. Callers that add to it change this flashcard's list.
        return images;
    }

    /**
     * Sets the images.
     *
     * @param images The value to set.
     */
    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    /**
     * Gets the mnemonics.
     *
     * @return The value.
     */
    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    /**
     * Sets the mnemonics.
     *
     * @param mnemonics The value to set.
     */
    public void setMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    /**
     * Gets the answers.
     *
     * @return The value.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        // Answers have no ID array, and no insert or delete operation in this class covers them.
        return answers;
    }

    /**
     * Sets the answers.
     *
     * @param answers The value to set.
     */
    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    /**
     * Gets the test alignment standards.
     *
     * @return The value.
     */
    public ArrayList<StandardAsset> getTestAlignmentStandards() {
        return testAlignmentStandards;
    }

    /**
     * Sets the test alignment standards.
     *
     * @param standards The value to set.
     */
    public void setTestAlignmentStandards(ArrayList<StandardAsset> standards) {
        this.testAlignmentStandards = standards;
    }

    /**
     * Gets the partner integration standards.
     *
     * @return The value.
     */
    public ArrayList<StandardAsset> getPartnerIntegrationStandards() {
        return partnerIntegrationStandards;
    }

    /**
     * Sets the partner integration standards.
     *
     * @param standards The value to set.
     */
    public void setPartnerIntegrationStandards(ArrayList<StandardAsset> standards) {
        this.partnerIntegrationStandards = standards;
    }

    /**
     * Gets the attachments.
     *
     * @return The value.
     */
    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    /**
     * Sets the attachments.
     *
     * @param attachments The value to set.
     */
    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    /**
     * Gets the flashcard state.
     *
     * @return The value.
     */
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    /**
     * Sets the flashcard state.
     *
     * @param flashcardState The value to set.
     */
    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * Gets the category ID to attach to this flashcard.
     *
     * @return The value.
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the category ID to attach to this flashcard.
     *
     * @param categoryId The value to set.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Gets the flashcard status ID.
     *
     * @return The value.
     */
    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    /**
     * Sets the flashcard status ID.
     *
     * @param flashcard_status_id The value to set.
     */
    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    /**
     * Gets the question type, defaulting to multiple choice when unset.
     *
     * @return The value.
     */
    public String getQuestionType() {
        // This writes the default into the field, not just into the return value. After the first
        // call, getContentValues stores "Multiple Choice" instead of null.
        if (question_type == null) {
            question_type = QuestionType.MULTIPLE_CHOICE;
        }
        return question_type;
    }

    /**
     * Sets the question type.
     *
     * @param questionType The value to set.
     */
    public void setQuestionType(String questionType) {
        // Passing null here makes the next getQuestionType call reset the field to multiple
        // choice.
        this.question_type = questionType;
    }

    /**
     * Gets the blank text columns.
     *
     * @return The value.
     */
    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    /**
     * Sets the blank text columns.
     *
     * @param blankTextColumns The value to set.
     */
    public void setBlankTextColumns(int blankTextColumns) {
        // This value is stored as given, with no range check. Zero is the default when the column
        // is absent.
        this.blank_text_columns = blankTextColumns;
    }

    /**
     * Is the flashcard published or not.
     *
     * @return The value.
     */
    public boolean isPublished() {
        return published;
    }

    /**
     * Sets the published or not.
     *
     * @param published The value to set.
     */
    public void setPublished(boolean published) {
        this.published = published;
    }
}

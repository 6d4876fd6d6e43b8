/*
 * Collects the strings that the content provider, its SQLite tables and its callers must agree on:
 * one authority, MIME type prefixes, URI path segments, column names and index names. Most tables
 * get a pair of nested types: an interface of column-name constants, and a class that implements
 * it along with BaseColumns. That class adds its CONTENT_URI, a CONTENT_TYPE_ID, index names built
 * as "index_" + type id + "_" + column, and static helpers. Each build helper appends segments to
 * a CONTENT_URI, and the matching get helper reads one segment back by a fixed position, so every
 * builder and getter pair must agree on segment order. Classes such as FlashcardsCategories take
 * their columns from interfaces nested in DatabaseHelper instead. There is no mutable state: every
 * member is a static constant or a static function of its arguments.
 */
package com.qualadex.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database column names and content uri paths.
 */
public class DatabaseContract {

    /**
     * Every URI below starts from this authority through BASE_CONTENT_URI. ContentResolver hands a
     * content URI to whichever provider is registered for its authority, so this value must match
     * the provider's registration or none of these URIs will reach it.
     */
    public static final String CONTENT_AUTHORITY = "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider";

    /**
     * The trailing dot lets the type id be appended directly, as in "qualadex.answer".
     */
    public static final String CONTENT_TYPE_APP_BASE = "qualadex.";
    /**
     * Prefix for the MIME type of a multi-row result, following Android's vnd.android.cursor.dir
     * convention for cursors that hold many rows. makeContentType appends a CONTENT_TYPE_ID to it.
     */
    public static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/vnd." + CONTENT_TYPE_APP_BASE;
    /**
     * Single-row counterpart of CONTENT_TYPE_BASE, built on the vnd.android.cursor.item convention
     * and used by makeContentItemType.
     */
    public static final String CONTENT_ITEM_TYPE_BASE = "vnd.android.cursor.item/vnd." + CONTENT_TYPE_APP_BASE;
    /**
     * Start of every index name below. Joined with a type id and a column name it gives names such
     * as "index_answer_id" for Answers or "index_category_state_category_id" for CategoryStates.
     */
    public static final String CONTENT_INDEX_BASE = "index_";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segments. Each one is used either as the first segment after the authority, naming a
     * table's CONTENT_URI, or as a later segment inside a longer URI, as PATH_FLASHCARDS is in
     * categories/<id>/flashcards. The get helpers read segments by position, so inserting a new
     * segment into an existing layout shifts every position after it.
     */
    public static final String PATH_ANSWERS = "answers";
    public static final String PATH_ANSWER_STATES = "answer_states";
    public static final String PATH_ANSWER_STATUSES = "answer_statuses";
    public static final String PATH_APP = "app";
    public static final String PATH_ATTACHMENTS = "attachments";
    public static final String PATH_ATTACHMENTS_CATEGORIES = "attachments_categories";
    public static final String PATH_CASES = "cases";
    public static final String PATH_CASES_IMAGES = "cases_images";
    public static final String PATH_CATEGORIES = "categories";
    public static final String PATH_CATEGORIES_MNEMONICS = "categories_mnemonics";
    public static final String PATH_CATEGORIES_WEB_PAGES = "categories_web_pages";
    /**
     * Serves only as a literal marker segment, never as an id. FlashcardStates, CategoryStates and
     * FlashcardsCategories put it in front of a category id, as in
     * flashcard_states/flashcard_id/40/category_id/3.
     */
    public static final String PATH_CATEGORY_ID = "category_id";
    public static final String PATH_CATEGORY_STATES = "category_states";
    public static final String PATH_CATEGORY_STATUSES = "category_statuses";
    public static final String PATH_CATEGORY_TYPES = "category_types";
    public static final String PATH_EXAM_STRATEGIES = "exam_strategies";
    public static final String PATH_FLASHCARDS = "flashcards";
    public static final String PATH_FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
    public static final String PATH_FLASHCARDS_CATEGORIES = "flashcards_categories";
    public static final String PATH_FLASHCARDS_IMAGES = "flashcards_images";
    public static final String PATH_FLASHCARDS_MNEMONICS = "flashcards_mnemonics";
    /**
     * Marker segment for Flashcards.buildFlashcardsMnemonicCategoryId, which gives
     * flashcards/mnemonic_category_id/<category id>. The category id therefore lands at index 2.
     */
    public static final String PATH_FLASHCARDS_MNEMONIC_CATEGORY_ID = "mnemonic_category_id";
    public static final String PATH_FLASHCARDS_PARTNER_INTEGRATION_STANDARDS = "flashcards_partner_integration_standards";
    public static final String PATH_FLASHCARDS_TEST_ALIGNMENT_STANDARDS = "flashcards_test_alignment_standards";
    /**
     * Marker placed before a flashcard id in the FlashcardStates and FlashcardsCategories pair
     * URIs. It sits at index 1, so the flashcard id itself is at index 2 and the category marker
     * at index 3.
     */
    public static final String PATH_FLASHCARD_ID = "flashcard_id";
    public static final String PATH_FLASHCARD_SAVED_STATUS = "flashcard_saved_status";
    public static final String PATH_FLASHCARD_STATE = "flashcard_state";
    public static final String PATH_FLASHCARD_STATES = "flashcard_states";
    /**
     * Both this marker and PATH_FLASHCARD_STATUS_ID sit at index 3 of a
     * categories/<id>/flashcards/... URI. That is why Categories.getFlashcardStatusId can read
     * index 4 on either layout.
     */
    public static final String PATH_FLASHCARD_STATE_UNANSWERED = "flashcard_state_unanswered";
    public static final String PATH_FLASHCARD_STATUSES = "flashcard_statuses";
    public static final String PATH_FLASHCARD_STATUS_ID = "flashcard_status_id";
    public static final String PATH_IMAGES = "images";
    public static final String PATH_MATHML_IMAGES = "mathml_images";
    public static final String PATH_MEDIA = "media";
    public static final String PATH_MENUS = "menus";
    public static final String PATH_MNEMONICS = "mnemonics";
    public static final String PATH_MNEMONICS_FTS = "mnemonics_fts";
    public static final String PATH_MNEMONICS_IMAGES = "mnemonics_images";
    public static final String PATH_NAVIGATION_DESTINATION = "navigation_destination";
    public static final String PATH_NAVIGATION_GROUPS = "navigation_groups";
    public static final String PATH_NAVIGATION_ICONS = "navigation_icons";
    public static final String PATH_NAVIGATION_ITEMS = "navigation_items";
    /**
     * PurchaseOrders places each of the three owned variants directly after purchase_orders;
     * PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL, for example, is purchase_orders/owned_trial.
     * NavigationItems also appends PATH_OWNED after its own purchase_orders segment.
     */
    public static final String PATH_OWNED = "owned";
    public static final String PATH_OWNED_EXCLUDE_TRIAL = "owned_trial";
    public static final String PATH_OWNED_INCLUDE_EXPIRED = "owned_expired";
    public static final String PATH_PARTNER_INTEGRATION_STANDARDS = "partner_integration_standards";
    public static final String PATH_PRODUCT_VARS = "product_vars";
    public static final String PATH_PRODUCT_VAR_TYPES = "product_var_types";
    public static final String PATH_PURCHASE_ORDERS = "purchase_orders";
    public static final String PATH_PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
    public static final String PATH_PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
    public static final String PATH_PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
    public static final String PATH_PURCHASE_ORDER_TYPES = "purchase_order_types";
    public static final String PATH_PURCHASE_RECEIPTS = "purchase_receipts";
    /**
     * Appended after a state table's path to form CONTENT_URI_RESET in FlashcardStates,
     * UserStates, CategoryStates and AnswerStates, for example flashcard_states/reset.
     */
    public static final String PATH_RESET = "reset";
    public static final String PATH_STANDARDS = "standards";
    public static final String PATH_STUDY_STRATEGIES = "study_strategies";
    public static final String PATH_SYNC_HISTORY = "sync_history";
    public static final String PATH_SYNC_USER_HISTORY = "sync_user_history";
    public static final String PATH_TEST_ALIGNMENT_STANDARDS = "test_alignment_standards";
    public static final String PATH_USER = "user";
    public static final String PATH_USER_STATES = "user_states";
    public static final String PATH_WEB_PAGES = "web_pages";

    /**
     * Returns null for a null id rather than concatenating it. Java string concatenation would
     * otherwise produce "vnd.android.cursor.dir/vnd.qualadex.null". For "answer", the result is
     * "vnd.android.cursor.dir/vnd.qualadex.answer".
     */
    public static String makeContentType(String id) {
        if (id != null) {
            return CONTENT_TYPE_BASE + id;
        } else {
            return null;
        }
    }

    /**
     * Same null rule as makeContentType. "answer" gives
     * "vnd.android.cursor.item/vnd.qualadex.answer".
     */
    public static String makeContentItemType(String id) {
        if (id != null) {
            return CONTENT_ITEM_TYPE_BASE + id;
        } else {
            return null;
        }
    }

    /**
     * ID here is "id". BaseColumns._ID is "_id", so a class that implements both this interface
     * and BaseColumns exposes two different id constants, and code must pick the one the table
     * actually uses.
     */
    public interface AnswersColumns {
        String ID = "id";
        String V2_ANSWER_ID = "v2_answer_id";
        String FLASHCARD_ID = "flashcard_id";
        String CORRECT = "correct";
        String TEXT = "text";
        String RAW_CONTENT = "raw_content";
        String RAW_RATIONALE = "raw_rationale";
        String SORT_ORDER = "sort_order";
    }

    /**
     * URIs take three shapes: answers, answers/<answer id> and answers/<answer id>/flashcards. In
     * both longer forms the answer id is at index 1, which is where getAnswerId looks.
     */
    public static class Answers implements BaseColumns, AnswersColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWERS).build();
        public static final String CONTENT_TYPE_ID = "answer";

        /**
         * Evaluates to "index_answer_id". The next line gives "index_answer_flashcard_id", because
         * FLASHCARD_ID's value is "flashcard_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        public static final String CONTENT_INDEX_FLASHCARDS_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + FLASHCARD_ID;

        /**
         * Precondition: the URI has at least two path segments. On the bare answers URI the
         * segment list has one element, so get(1) throws IndexOutOfBoundsException.
         * getPathSegments returns decoded values, so the id comes back as it was passed in.
         */
        public static String getAnswerId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * appendPath percent-encodes the id, so an id that contains "/" stays a single segment and
         * reads back whole through getAnswerId.
         */
        public static Uri buildAnswerUri(String answerId) {
            return CONTENT_URI.buildUpon().appendPath(answerId).build();
        }

        /**
         * Adds PATH_FLASHCARDS after the id, as in answers/12/flashcards. The id stays at index 1,
         * so getAnswerId also works on this URI.
         */
        public static Uri buildFlashcardsDirUri(String answerId) {
            return CONTENT_URI.buildUpon().appendPath(answerId).appendPath(PATH_FLASHCARDS).build();
        }
    }

    public interface CasesColumns {
        String ID = "id";
        String BUTTON_TEXT = "button_text";
        String CONTENT = "content";
        String RAW_CONTENT = "raw_content";
    }

    /**
     * Follows the same layout as Answers: cases/<case id>, with images appended by
     * buildImagesDirUri. getCaseId reads index 1 of either form.
     */
    public static class Cases implements BaseColumns, CasesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CASES).build();
        public static final String CONTENT_TYPE_ID = "case";

        /**
         * Evaluates to "index_case_id".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getCaseId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildCaseUri(String caseId) {
            return CONTENT_URI.buildUpon().appendPath(caseId).build();
        }

        public static Uri buildImagesDirUri(String caseId) {
            return CONTENT_URI.buildUpon().appendPath(caseId).appendPath(PATH_IMAGES).build();
        }
    }

    public interface CategoriesColumns {
        String ID = "id";
        String CATEGORY_TYPE_ID = "category_type_id";
        String PARENT_CATEGORY_ID = "parent_category_id";
        String NUMBER = "number";
        String NAME = "name";
        String HAS_CHILDREN = "has_children";
        String RANDOMIZE_ANSWERS = "randomize_answers";
        String PUBLISHED = "published";
        String SCRATCHPAD_ENABLED = "scratchpad_enabled";
    }

    /**
     * Every Categories URI is rooted at categories/<category id>, so getCategoryId can read index
     * 1 of any of them. The flashcards forms can add a marker segment and a status id after
     * flashcards.
     */
    public static class Categories implements BaseColumns, CategoriesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();
        public static final String CONTENT_TYPE_ID = "category";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Reads index 4 of categories/<cid>/flashcards/<marker>/<status id>, where the marker is
         * flashcard_status_id or flashcard_state_unanswered. For example,
         * categories/5/flashcards/flashcard_status_id/2 yields "2". On shorter URIs such as
         * categories/5/flashcards, get(4) throws IndexOutOfBoundsException.
         */
        public static String getFlashcardStatusId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static Uri buildCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        public static Uri buildFlashcardsDirUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_FLASHCARDS).build();
        }

        /**
         * getFlashcardStatusId fixes the segment order: category id at 1, flashcards at 2, marker
         * at 3 and status id at 4. Reordering these appends would break that getter.
         */
        public static Uri buildFlashcardsDirStateUri(String categoryId, String flashcardStatusId) {
            return CONTENT_URI
                    .buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(PATH_FLASHCARD_STATUS_ID)
                    .appendPath(flashcardStatusId)
                    .build();
        }

        /**
         * Yields the same four-level shape as buildFlashcardsDirStateUri. The two URIs differ only
         * at index 3, and that segment alone tells them apart. Both carry the status id at index
         * 4.
         */
        public static Uri buildFlashcardsDirStateUnansweredUri(String categoryId, String unansweredFlashcardStatusId) {
            return CONTENT_URI
                    .buildUpon()
                    .appendPath(categoryId)
                    .appendPath(PATH_FLASHCARDS)
                    .appendPath(PATH_FLASHCARD_STATE_UNANSWERED)
                    .appendPath(unansweredFlashcardStatusId)
                    .build();
        }

        /**
         * Produces four segments, categories/<cid>/flashcards/flashcard_saved_status, with no
         * status id. getFlashcardStatusId must not be applied to this URI, because index 4 does
         * not exist.
         */
        public static Uri buildFlashcardsDirSavedStatusUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_FLASHCARDS).appendPath(PATH_FLASHCARD_SAVED_STATUS).build();
        }

        /**
         * This builder and the two after it append one sub-collection name after the category id,
         * as in categories/5/mnemonics. The id stays at index 1.
         */
        public static Uri buildMnemonicsDirUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_MNEMONICS).build();
        }

        public static Uri buildWebPagesDirUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_WEB_PAGES).build();
        }

        public static Uri buildAttachmentsDirUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).appendPath(PATH_ATTACHMENTS).build();
        }
    }

    public interface CategoryTypesColumns {
        String ID = "id";
        String NAME = "name";
        String DISPLAY_NAME_SINGULAR = "display_name_singular";
        String DISPLAY_NAME_PLURAL = "display_name_plural";
    }

    /**
     * Besides per-row URIs, CategoryTypes has a navigation-destination form:
     * CONTENT_NAVIGATION_DESTINATION_URI is category_types/navigation_destination.
     * buildCategoryTypesNavigationDestination adds one more segment after it, which the matching
     * getter reads at index 2.
     */
    public static class CategoryTypes implements BaseColumns, CategoryTypesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_TYPES).build();
        /**
         * Refers to CONTENT_URI by its simple name, so it must stay below that field; Java rejects
         * the forward reference otherwise.
         */
        public static final Uri CONTENT_NAVIGATION_DESTINATION_URI = CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_DESTINATION).build();
        public static final String CONTENT_TYPE_ID = "category_type";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        /**
         * Index 1 holds the type id on category_types/<id>. On a navigation-destination URI the
         * same index holds the literal "navigation_destination", so this getter gives a wrong
         * answer there.
         */
        public static String getCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildCategoryTypeUri(String categoryTypeId) {
            return CONTENT_URI.buildUpon().appendPath(categoryTypeId).build();
        }

        /**
         * For example, "home" gives category_types/navigation_destination/home, and
         * getCategoryTypesNavigationDestination returns "home".
         */
        public static Uri buildCategoryTypesNavigationDestination(String navigationDestination) {
            return CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_DESTINATION).appendPath(navigationDestination).build();
        }

        public static String getCategoryTypesNavigationDestination(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    public interface FlashcardsColumns {
        String ID = "id";
        String V2_FLASHCARD_ID = "v2_flashcard_id";
        String CASE_ID = "case_id";
        String CASE_ORDER = "case_order";
        String QUESTION = "question";
        String RATIONALE = "rationale";
        String QUESTION_TYPE = "question_type";
        String PUBLISHED = "published";
        String BLANK_TEXT_COLUMNS = "blank_text_columns";
    }

    /**
     * Flashcards URIs take two shapes. In flashcards/<flashcard id>[/<sub-collection>],
     * getFlashcardId reads the id at index 1. In flashcards/mnemonic_category_id/<category id>,
     * the category id is read at index 2. On the second shape, index 1 is the marker, not a
     * flashcard id.
     */
    public static class Flashcards implements BaseColumns, FlashcardsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS).build();
        public static final String CONTENT_TYPE_ID = "flashcard";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildFlashcardUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).build();
        }

        /**
         * Each of these dir builders places one sub-collection name after the flashcard id;
         * buildAnswersDirUri("40"), for example, gives flashcards/40/answers.
         */
        public static Uri buildCategoriesDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_CATEGORIES).build();
        }

        public static Uri buildImagesDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_IMAGES).build();
        }

        public static Uri buildMnemonicsDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_MNEMONICS).build();
        }

        public static Uri buildAnswersDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_ANSWERS).build();
        }

        public static Uri buildPartnerIntegrationStandardsDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_PARTNER_INTEGRATION_STANDARDS).build();
        }

        public static Uri buildTestAlignmentStandardsDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_TEST_ALIGNMENT_STANDARDS).build();
        }

        public static Uri buildAttachmentsDirUri(String flashcardId) {
            return CONTENT_URI.buildUpon().appendPath(flashcardId).appendPath(PATH_ATTACHMENTS).build();
        }

        /**
         * The category id is preceded by a marker rather than a flashcard id, so getFlashcardId
         * must not be used on this URI; it would return "mnemonic_category_id".
         */
        public static Uri buildFlashcardsMnemonicCategoryId(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_MNEMONIC_CATEGORY_ID).appendPath(categoryId).build();
        }

        public static String getFlashcardsMnemonicCategoryId(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * ID here is "_id", the same string as BaseColumns._ID, unlike AnswersColumns or
     * FlashcardsColumns, whose ID is "id". FLASHCARD_ID and CATEGORY_ID together identify a row in
     * the pair URI, and the paired index below covers them.
     */
    public interface FlashcardStatesColumns {
        String ID = "_id";
        String FLASHCARD_ID = "flashcard_id";
        String CATEGORY_ID = "category_id";
        String FLASHCARD_STATUS_ID = "flashcard_status_id";
        String ANSWER_STATUS_ID = "answer_status_id";
        String BOOKMARKED = "bookmarked";
        String TIME_IN_SECONDS = "time_in_seconds";
        String IMAGE_ID = "image_id";
        String IMAGE_TO_UPLOAD = "image_to_upload";
        String RAW_ANSWER_DATA = "raw_answer_data";
    }

    /**
     * Mixed into FlashcardStates, UserStates, CategoryStates, AnswerStates and PurchaseReceipts.
     * ACCOUNT_OWNER's SQL name is "account_name", so the constant name and the column name differ.
     */
    public interface BaseStateColumns {
        String ACCOUNT_OWNER = "account_name";
        String MOBILE_CREATED_AT = "mobile_created_at";
        String SYNCED = "synced";
    }

    /**
     * FlashcardStates URIs take two shapes. flashcard_states/<state id> is read by
     * getFlashcardStateId at index 1. flashcard_states/flashcard_id/<fid>/category_id/<cid> is
     * read by getFlashcardId at index 2 and getCategoryId at index 4. CONTENT_URI_RESET is
     * flashcard_states/reset, whose index 1 is the literal "reset".
     */
    public static class FlashcardStates implements BaseColumns, BaseStateColumns, FlashcardStatesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARD_STATES).build();
        public static final Uri CONTENT_URI_RESET = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARD_STATES).appendPath(PATH_RESET).build();

        public static final String CONTENT_TYPE_ID = "flashcard_state";

        /**
         * ID is "_id" here, so this evaluates to "index_flashcard_state__id", with two
         * underscores.
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        /**
         * Evaluates to "index_flashcard_state_flashcard_id_category_id". The next line gives
         * "index_flashcard_state_account_name", because ACCOUNT_OWNER's value is "account_name".
         */
        public static final String CONTENT_INDEX_FLASHCARD_ID_CATEGORY_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + FLASHCARD_ID + "_" + CATEGORY_ID;
        public static final String CONTENT_INDEX_ACCOUNT_OWNER = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ACCOUNT_OWNER;

        public static String getFlashcardStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Valid only on the five-segment pair URI from buildFlashcardStateUri(String, String). On
         * flashcard_states/<id>, index 2 does not exist, and get throws IndexOutOfBoundsException.
         */
        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static Uri buildFlashcardStateUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        /**
         * Overload of the single-id builder. For example, ("40", "3") gives
         * flashcard_states/flashcard_id/40/category_id/3, from which getFlashcardId returns "40"
         * and getCategoryId returns "3".
         */
        public static Uri buildFlashcardStateUri(String flashcardId, String categoryId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_FLASHCARD_ID)
                    .appendPath(flashcardId)
                    .appendPath(PATH_CATEGORY_ID)
                    .appendPath(categoryId)
                    .build();
        }
    }

    public interface UserStatesColumns {
        String ID = "_id";
        String LONGEST_STREAK = "longest_streak";
    }

    /**
     * Uses the same by-id and reset layout as the other state classes, with the id read at index
     * 1. ID is "_id", so CONTENT_INDEX_ID is "index_user_state__id" and the owner index is
     * "index_user_state_account_name".
     */
    public static class UserStates implements BaseColumns, BaseStateColumns, UserStatesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_STATES).build();
        public static final Uri CONTENT_URI_RESET = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_STATES).appendPath(PATH_RESET).build();

        public static final String CONTENT_TYPE_ID = "user_state";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        public static final String CONTENT_INDEX_ACCOUNT_OWNER = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ACCOUNT_OWNER;

        public static String getUserStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildUserStateUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public interface CategoryStatesColumns {
        String ID = "_id";
        String CATEGORY_ID = "category_id";
        String CATEGORY_STATUS_ID = "category_status_id";
        String NUMBER = "number";
        String LONGEST_STREAK = "longest_streak";
    }

    /**
     * The two getters read different positions because they target different shapes:
     * category_states/<id> at index 1, and category_states/category_id/<cid> at index 2. Applied
     * to the second shape, getCategoryStateId returns the marker "category_id".
     */
    public static class CategoryStates implements BaseColumns, BaseStateColumns, CategoryStatesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_STATES).build();
        public static final Uri CONTENT_URI_RESET = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_STATES).appendPath(PATH_RESET).build();

        public static final String CONTENT_TYPE_ID = "category_state";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        public static final String CONTENT_INDEX_CATEGORY_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + CATEGORY_ID;
        public static final String CONTENT_INDEX_ACCOUNT_OWNER = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ACCOUNT_OWNER;

        public static String getCategoryStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getCategoryStateCategoryId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static Uri buildCategoryStateUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_ID).appendPath(categoryId).build();
        }
    }

    public interface AnswerStatesColumns {
        String ID = "_id";
        String ANSWER_ID = "answer_id";
        String FLASHCARD_STATE_ID = "flashcard_state_id";
    }

    /**
     * buildFlashcardStateDirUri("8") gives answer_states/flashcard_state/8, where flashcard_state
     * is a marker, and getFlashcardStateId returns "8". getAnswerStateId on that same URI would
     * return "flashcard_state", so each getter belongs to one shape only.
     */
    public static class AnswerStates implements BaseColumns, AnswerStatesColumns, BaseStateColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER_STATES).build();
        public static final Uri CONTENT_URI_RESET = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER_STATES).appendPath(PATH_RESET).build();

        public static final String CONTENT_TYPE_ID = "answer_state";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        /**
         * Evaluates to "index_answer_state_flashcard_state_id".
         */
        public static final String CONTENT_INDEX_FLASHCARD_STATE_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + FLASHCARD_STATE_ID;
        public static final String CONTENT_INDEX_ACCOUNT_OWNER = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ACCOUNT_OWNER;

        public static Uri buildAnswerStateUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static Uri buildFlashcardStateDirUri(String flashcardSateId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARD_STATE).appendPath(flashcardSateId).build();
        }

        public static String getFlashcardStateId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getAnswerStateId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * AnswerStatuses, like CategoryStatuses and FlashcardStatuses below, exposes only a
     * CONTENT_URI and a type id, with no builders, getters or index names. Implementing an
     * interface declared further down is legal, because the order of member types does not matter
     * in Java.
     */
    public static class AnswerStatuses implements BaseColumns, AnswerStatusesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER_STATUSES).build();
        public static final String CONTENT_TYPE_ID = "answer_status";
    }

    public interface AnswerStatusesColumns {
        String ID = "id";
        String NAME = "name";
    }

    public static class CategoryStatuses implements BaseColumns, CategoryStatusesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY_STATUSES).build();
        public static final String CONTENT_TYPE_ID = "category_status";
    }

    public interface CategoryStatusesColumns {
        String ID = "id";
        String NAME = "name";
    }

    public static class FlashcardStatuses implements BaseColumns, FlashcardStatusesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARD_STATUSES).build();
        public static final String CONTENT_TYPE_ID = "flashcard_status";
    }

    public interface FlashcardStatusesColumns {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * Rows are addressed by account name rather than by numeric id: user/<account name>, read back
     * by getUserAccountName at index 1. appendPath encodes characters such as "@", and
     * getPathSegments decodes them, so an e-mail-style name survives the round trip.
     */
    public static class User implements BaseColumns, UserColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();
        public static final String CONTENT_TYPE_ID = "user";

        /**
         * Evaluates to "index_user_email".
         */
        public static final String CONTENT_INDEX_EMAIL = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + EMAIL;

        public static String getUserAccountName(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildUserAccountNameUri(String accountName) {
            return CONTENT_URI.buildUpon().appendPath(accountName).build();
        }
    }

    public interface UserColumns {
        String ID = "_id";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String EMAIL = "email";
        String TRIAL_MODE = "trial_mode";
        String AUTHENTICATION_TOKEN = "authentication_token";
        String RESET_PASSWORD_TOKEN = "reset_password_token";
        String CONTENT_PREVIEW_OBJECT_TYPE = "content_preview_object_type";
        String CONTENT_PREVIEW_OBJECT_ID = "content_preview_object_id";
        String PREVIOUS_CONTENT_PREVIEW_OBJECT_ID = "previous_content_preview_object_id";
        String SIGN_IN_COUNT = "sign_in_count";
        String LAST_RESET_AT = "last_reset_at";
        String TESTER = "tester";
        String LONGEST_STREAK = "longest_streak";
        String TRIAL_EXPIRES_AT = "trial_expires_at";
        String TRIAL_STARTS_AT = "trial_starts_at";
    }

    /**
     * Does not implement BaseColumns. The asset form reuses the column name ASSET_URI
     * ("asset_uri") as its marker: sync_history/asset_uri/<asset>. Because appendPath encodes the
     * asset, a value that contains slashes stays one segment, and getAssetUri returns it decoded
     * from index 2.
     */
    public static class SyncHistory implements SyncHistoryColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_HISTORY).build();
        public static final String CONTENT_TYPE_ID = "sync_history";

        public static final String CONTENT_INDEX_ASSET_URI = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ASSET_URI;

        public static String getAssetUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Builds the two-segment shape sync_history/<id>. getAssetUri must not be applied to it,
         * because get(2) would throw.
         */
        public static Uri buildSyncHistoryUri(String syncHistoryId) {
            return CONTENT_URI.buildUpon().appendPath(syncHistoryId).build();
        }

        public static Uri buildSyncHistoryAssetUri(String assetUri) {
            return CONTENT_URI.buildUpon().appendPath(ASSET_URI).appendPath(assetUri).build();
        }
    }

    public interface SyncHistoryColumns {
        String ID = "id";
        String PRIORITY = "priority";
        String UPDATED_AT = "updated_at";
        String ASSET_URI = "asset_uri";
    }

    /**
     * Matches SyncHistory segment for segment; only the base path and the index name differ,
     * giving "index_sync_user_history_asset_uri". Its own columns declare ACCOUNT_OWNER as
     * "account_name" directly, rather than through BaseStateColumns.
     */
    public static class SyncUserHistory implements SyncUserHistoryColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC_USER_HISTORY).build();
        public static final String CONTENT_TYPE_ID = "sync_user_history";

        public static final String CONTENT_INDEX_ASSET_URI = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ASSET_URI;

        public static String getAssetUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static Uri buildSyncUserHistoryUri(String syncUserHistoryId) {
            return CONTENT_URI.buildUpon().appendPath(syncUserHistoryId).build();
        }

        public static Uri buildSyncUserHistoryAssetUri(String assetUri) {
            return CONTENT_URI.buildUpon().appendPath(ASSET_URI).appendPath(assetUri).build();
        }
    }

    public interface SyncUserHistoryColumns {
        String ID = "id";
        String ACCOUNT_OWNER = "account_name";
        String UPDATED_AT = "updated_at";
        String ASSET_URI = "asset_uri";
    }

    /**
     * Takes its columns from DatabaseHelper.FlashcardsCategories. Its URI uses the same marker
     * layout as the FlashcardStates pair form, so getFlashcardId reads index 2 and getCategoryId
     * reads index 4. The index names are written as literals, but they follow the "index_" + type
     * id + "_" + column pattern with type id "flashcard_category".
     */
    public static class FlashcardsCategories implements BaseColumns, DatabaseHelper.FlashcardsCategories {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_CATEGORIES).build();
        public static final String CONTENT_TYPE_ID = "flashcard_category";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_category_flashcard_id";
        public static final String CONTENT_INDEX_CATEGORY_ID = "index_flashcard_category_category_id";

        public static Uri buildFlashcardCategoryUri(String flashcardId, String categoryId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_FLASHCARD_ID)
                    .appendPath(flashcardId)
                    .appendPath(PATH_CATEGORY_ID)
                    .appendPath(categoryId)
                    .build();
        }

        public static String getFlashcardId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        public static String getCategoryId(Uri uri) {
            return uri.getPathSegments().get(4);
        }
    }

    public interface MathmlImagesColumns {
        String ID = "id";
        String NAME = "name";
        String CONTENT = "content";
        String URL_CONTENT = "url_content";
    }

    /**
     * Rows are addressed by name rather than id, matching the index on NAME
     * ("index_mathml_image_name"). In mathml_images/<name>, the name sits at index 1.
     */
    public static class MathmlImages implements BaseColumns, MathmlImagesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MATHML_IMAGES).build();
        public static final String CONTENT_TYPE_ID = "mathml_image";

        public static final String CONTENT_INDEX_NAME = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + NAME;

        public static String getMathmlImageName(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildMathmlImageUri(String mathmlImageName) {
            return CONTENT_URI.buildUpon().appendPath(mathmlImageName).build();
        }
    }

    public interface MnemonicsColumns {
        String ID = "id";
        String NUMBER = "number";
        String MNEMONIC_TYPE_ID = "mnemonic_type_id";
        String TITLE = "title";
        String TEXT = "text";
        String RAW_CONTENT = "raw_content";
    }

    /**
     * Uses the same per-id layout as Answers: mnemonics/<id>, optionally followed by categories or
     * images, with the id at index 1 in every form. Its index name is "index_mnemonic_id".
     */
    public static class Mnemonics implements BaseColumns, MnemonicsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MNEMONICS).build();
        public static final String CONTENT_TYPE_ID = "mnemonic";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getMnemonicId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildMnemonicUri(String mnemonicId) {
            return CONTENT_URI.buildUpon().appendPath(mnemonicId).build();
        }

        public static Uri buildCategoriesDirUri(String mnemonicId) {
            return CONTENT_URI.buildUpon().appendPath(mnemonicId).appendPath(PATH_CATEGORIES).build();
        }

        public static Uri buildImagesDirUri(String mnemonicId) {
            return CONTENT_URI.buildUpon().appendPath(mnemonicId).appendPath(PATH_IMAGES).build();
        }
    }

    public interface MnemonicsFtsColumns {
        String ID = "id";
        String TITLE = "title";
    }

    /**
     * The search URI is mnemonics_fts/<search text>/category_types/<category type id>.
     * getSearchText reads index 1, and getCategoryTypeId reads the last segment, which on this
     * four-segment shape is index 3. appendPath encodes free text, so a search with spaces or
     * slashes reads back intact.
     */
    public static class MnemonicsFts implements BaseColumns, MnemonicsFtsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MNEMONICS_FTS).build();
        public static final String CONTENT_TYPE_ID = "mnemonic_fts";

        public static String getSearchText(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getCategoryTypeId(Uri uri) {
            return uri.getLastPathSegment();
        }

        public static Uri buildMnemonicFtsWithCategoriesUri(String searchText, String categoryTypeId) {
            return CONTENT_URI.buildUpon().appendPath(searchText).appendPath(PATH_CATEGORY_TYPES).appendPath(categoryTypeId).build();
        }
    }

    public interface ImagesColumns {
        String ID = "id";
        String NUMBER = "number";
        String URL = "url";
        String NAME = "name";
    }

    /**
     * images/<image id>/flashcards lists the flashcards for one image; getImageId reads index 1 of
     * both forms.
     */
    public static class Images implements BaseColumns, ImagesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
        public static final String CONTENT_TYPE_ID = "image";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getImageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildImageUri(String imageId) {
            return CONTENT_URI.buildUpon().appendPath(imageId).build();
        }

        public static Uri buildFlashcardsDirUri(String imageId) {
            return CONTENT_URI.buildUpon().appendPath(imageId).appendPath(PATH_FLASHCARDS).build();
        }
    }

    public interface MediaColumns {
        String ID = "_id";
        String URL = "url";
    }

    /**
     * Media rows are keyed by URL: in media/<url>, appendPath encodes the whole URL into one
     * segment, turning its slashes into %2F, and getMediaUrl decodes it back. Without that
     * encoding, a URL with three slashes would split into several segments, and index 1 would hold
     * only its first part.
     */
    public static class Media implements BaseColumns, MediaColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MEDIA).build();
        public static final String CONTENT_TYPE_ID = "media";

        public static final String CONTENT_INDEX_URL = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + URL;

        public static String getMediaUrl(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildMediaUrlUri(String url) {
            return CONTENT_URI.buildUpon().appendPath(url).build();
        }
    }

    public interface AttachmentsColumns {
        String ID = "id";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String NAME = "name";
        String URL = "url";
        String LARGE_IMAGE_URL = "large_image_url";
        String SMALL_IMAGE_URL = "small_image_url";
        String CONTENT_CONTENT_TYPE = "content_content_type";
        String CONTENT_FILE_SIZE = "content_file_size";
        String CONTENT_FILE_NAME = "content_file_name";
        String CONTENT_UPDATED_AT = "content_updated_at";
        String CONTENT_META = "content_meta";
    }

    /**
     * Attachments URIs take two shapes: attachments/<id>, read by getAttachmentId at index 1, and
     * attachments/category_types/<type id>, read by getAttachmentCategoryTypeId at index 2.
     */
    public static class Attachments implements BaseColumns, AttachmentsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ATTACHMENTS).build();
        public static final String CONTENT_TYPE_ID = "attachments";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getAttachmentId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildAttachmentUri(String attachmentId) {
            return CONTENT_URI.buildUpon().appendPath(attachmentId).build();
        }

        public static String getAttachmentCategoryTypeId(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * appendEncodedPath adds the constant as already encoded. "category_types" contains
         * nothing that needs encoding, so the result matches what appendPath would give. The type
         * id goes through appendPath and is encoded.
         */
        public static Uri buildAttachmentCategoryTypeUri(String categoryTypeId) {
            return CONTENT_URI
                    .buildUpon()
                    .appendEncodedPath(PATH_CATEGORY_TYPES)
                    .appendPath(categoryTypeId)
                    .build();
        }
    }

    public interface NavigationItemsColumns {
        String ID = "id";
        String NAVIGATION_GROUP_ID = "navigation_group_id";
        String RESOURCE_ID = "resource_id";
        String NAVIGATION_DESTINATION = "navigation_destination";
        String SORT_ORDER = "sort_order";
        String NAVIGATION_ICON_ID = "navigation_icon_id";
        String NAME = "name";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * URIs are navigation_items/<item id>, optionally followed by purchase_orders and then owned.
     * getNavigationItemId reads index 1 in all three forms.
     */
    public static class NavigationItems implements BaseColumns, NavigationItemsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_ITEMS).build();
        public static final String CONTENT_TYPE_ID = "navigation_item";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getNavigationItemId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildNavigationItemUri(String navigationItemId) {
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).build();
        }
        
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).appendPath(PATH_PURCHASE_ORDERS).build();
        }

        public static Uri buildPurchaseOrderOwnedDirUri(String navigationItemId) {
            return CONTENT_URI.buildUpon().appendPath(navigationItemId).appendPath(PATH_PURCHASE_ORDERS).appendPath(PATH_OWNED).build();
        }
    }

    public interface NavigationGroupsColumns {
        String ID = "id";
        String NAME = "name";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * Uses the per-id layout navigation_groups/<id>, with the id at index 1; its index name is
     * "index_navigation_group_id".
     */
    public static class NavigationGroups implements BaseColumns, NavigationGroupsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_GROUPS).build();
        public static final String CONTENT_TYPE_ID = "navigation_group";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getNavigationGroupId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildNavigationGroupUri(String navigationGroupId) {
            return CONTENT_URI.buildUpon().appendPath(navigationGroupId).build();
        }
    }

    public interface NavigationIconsColumns {
        String ID = "id";
        String URL = "url";
        String FILENAME = "filename";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
    }

    /**
     * Uses the per-id layout navigation_icons/<id>, with the id at index 1; its index name is
     * "index_navigation_icon_id".
     */
    public static class NavigationIcons implements BaseColumns, NavigationIconsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NAVIGATION_ICONS).build();
        public static final String CONTENT_TYPE_ID = "navigation_icon";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getNavigationIconId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildNavigationIconUri(String navigationIconId) {
            return CONTENT_URI.buildUpon().appendPath(navigationIconId).build();
        }
    }

    /**
     * Takes its columns from DatabaseHelper.PurchaseOrdersAttachments. This class adds only a URI,
     * a type id and two literal index names, one for each side of the pair, with no builders or
     * getters.
     */
    public static class PurchaseOrdersAttachments implements BaseColumns, DatabaseHelper.PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_ORDERS_ATTACHMENTS).build();
        public static final String CONTENT_TYPE_ID = "purchase_orders_attachments";

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_attachments_purchase_order_id";
        public static final String CONTENT_INDEX_ATTACHMENT_ID = "index_purchase_orders_attachments_attachment_id";
    }

    /**
     * Has the same shape as PurchaseOrdersAttachments. Its literal index names follow the "index_"
     * + type id + "_" + column pattern with type id "purchase_orders_categories".
     */
    public static class PurchaseOrdersCategories implements BaseColumns, DatabaseHelper.PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_ORDERS_CATEGORIES).build();
        public static final String CONTENT_TYPE_ID = "purchase_orders_categories";

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_categories_purchase_order_id";
        public static final String CONTENT_INDEX_CATEGORY_ID = "index_purchase_orders_categories_category_id";
    }

    public static class PurchaseOrdersNavigationItems implements BaseColumns, DatabaseHelper.PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_ORDERS_NAVIGATION_ITEMS).build();
        public static final String CONTENT_TYPE_ID = "purchase_orders_navigation_items";

        public static final String CONTENT_INDEX_PURCHASE_ORDER_ID = "index_purchase_orders_navigation_items_purchase_order_id";
        public static final String CONTENT_INDEX_NAVIGATION_ITEM_ID = "index_purchase_orders_navigation_items_navigation_item_id";
    }

    public static class PurchaseOrderTypes implements BaseColumns, PurchaseOrderTypesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_ORDER_TYPES).build();
        public static final String CONTENT_TYPE_ID = "purchase_order_type";

        /**
         * Indexes both ID and NAME: "index_purchase_order_type_id" and
         * "index_purchase_order_type_name".
         */
        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        public static final String CONTENT_INDEX_NAME = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + NAME;

        public static String getPurchaseOrderTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildPurchaseOrderTypeUri(String purchaseOrderTypeId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderTypeId).build();
        }
    }

    public interface PurchaseOrderTypesColumns {
        String ID = "id";
        String NAME = "name";
    }

    /**
     * The owned variants are separate collection URIs: purchase_orders/owned,
     * purchase_orders/owned_expired and purchase_orders/owned_trial. Their index 1 is a literal,
     * so getPurchaseOrderId on them returns a string such as "owned" rather than an id.
     */
    public static class PurchaseOrders implements BaseColumns, PurchaseOrdersColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_ORDERS).build();
        /**
         * Refers to CONTENT_URI through the class name, which Java does not check as a forward
         * reference. If these lines were moved above CONTENT_URI, they would read null and class
         * initialization would fail with an exception.
         */
        public static final Uri PURCHASE_ORDERS_OWNED = PurchaseOrders.CONTENT_URI.buildUpon().appendPath(PATH_OWNED).build();
        public static final Uri PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED = PurchaseOrders.CONTENT_URI.buildUpon().appendPath(PATH_OWNED_INCLUDE_EXPIRED).build();
        public static final Uri PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL = PurchaseOrders.CONTENT_URI.buildUpon().appendPath(PATH_OWNED_EXCLUDE_TRIAL).build();

        public static final String CONTENT_TYPE_ID = "purchase_order";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        public static final String CONTENT_INDEX_GOOGLE_PRODUCT_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + GOOGLE_PRODUCT_ID;

        public static Uri buildPurchaseOrderUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).build();
        }

        public static String getPurchaseOrderId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Each dir builder appends one sub-collection name after the order id, for example
         * purchase_orders/9/attachments. The id stays at index 1, where getPurchaseOrderId reads
         * it.
         */
        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(PATH_CATEGORIES).build();
        }

        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(PATH_NAVIGATION_ITEMS).build();
        }

        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseOrderId).appendPath(PATH_ATTACHMENTS).build();
        }
    }

    public interface PurchaseOrdersColumns {
        String ID = "id";
        String NAME = "name";
        String DESCRIPTION = "description";
        String DESCRIPTION_HTML = "description_html";
        String TAGLINE = "tagline";
        String TAGLINE_HTML = "tagline_html";
        String PURCHASE_ORDER_TYPE_ID = "purchase_order_type_id";
        String SORT_ORDER = "sort_order";
        String PARENT_ID = "parent_id";
        String APP_ID = "app_id";
        String NUMBER_OF_QUIZZES = "number_of_quizzes";
        String NUMBER_OF_QUESTIONS = "number_of_questions";
        String UPGRADE_IMAGE_URL = "upgrade_image_url";
        String GOOGLE_PRODUCT_ID = "google_product_id";
        String AMAZON_PRODUCT_ID = "amazon_product_id";
        String IS_FREE = "is_free";
        /**
         * The background colour is stored as four separate channel columns rather than as one
         * packed value.
         */
        String BACKGROUND_COLOR_RED = "background_color_red";
        String BACKGROUND_COLOR_GREEN = "background_color_green";
        String BACKGROUND_COLOR_BLUE = "background_color_blue";
        String BACKGROUND_COLOR_ALPHA = "background_color_alpha";
    }

    /**
     * Implements BaseStateColumns, so receipts carry ACCOUNT_OWNER, MOBILE_CREATED_AT and SYNCED
     * alongside their own columns. Because ID is "_id", CONTENT_INDEX_ID evaluates to
     * "index_purchase_receipt__id".
     */
    public static class PurchaseReceipts implements BaseColumns, BaseStateColumns, PurchaseReceiptsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PURCHASE_RECEIPTS).build();
        public static final String CONTENT_TYPE_ID = "purchase_receipt";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getPurchaseReceiptId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildPurchaseReceiptUri(String purchaseReceiptId) {
            return CONTENT_URI.buildUpon().appendPath(purchaseReceiptId).build();
        }
    }

    public interface PurchaseReceiptsColumns {
        String ID = "_id";
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String PLATFORM = "platform";
        String PAYMENT_METHOD = "payment_method";
        String PLATFORM_RECEIPT = "platform_receipt";
        String PURCHASED_AT = "purchased_at";
        String STARTS_AT = "starts_at";
        String EXPIRES_AT = "expires_at";
        String PURCHASED_PRICE = "purchased_price";
        String PURCHASED_CURRENCY = "purchased_currency";
        String SUBSCRIPTION_DATA = "subscription_data";
        String TRIAL_MODE = "trial_mode";
    }

    /**
     * Exposes only the collection URI app and a type id, with no per-row builder or getter.
     */
    public static class App implements BaseColumns, AppColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP).build();
        public static final String CONTENT_TYPE_ID = "app";
    }

    public interface AppColumns {
        String ID = "id";
        String NAME = "name";
        String STANDARD_ORGANIZATION_ID = "standard_organization_id";
        String DEFAULT_TRIAL_DURATION = "default_trial_duration";
        String PRODUCT_NAME = "product_name";
        String PRODUCT_PHONE = "product_phone";
        String PRODUCT_EMAIL = "product_email";
        String PRODUCT_WEBSITE = "product_website";
        String FACEBOOK_LINK = "facebook_link";
        String TWITTER_LINK = "twitter_link";
        String GOOGLE_PLAY_LINK = "google_play_link";
        String LAST_FORCED_MOBILE_DATA_RESET_AT = "last_forced_mobile_data_reset_at";
    }

    /**
     * A type is addressed by id or by key in the same position: getProductVarTypeId and
     * getProductVarTypeKey both return index 1, so what that value means depends on how the URI
     * was built. buildProductVarDirUri puts a key there, as in
     * product_var_types/<key>/product_vars.
     */
    public static class ProductVarTypes implements BaseColumns, ProductVarTypesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_VAR_TYPES).build();
        public static final String CONTENT_TYPE_ID = "product_var_type";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;
        /**
         * Evaluates to "index_product_var_type_key", alongside "index_product_var_type_id" on the
         * line above.
         */
        public static final String CONTENT_INDEX_KEY = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + KEY;

        public static String getProductVarTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getProductVarTypeKey(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildProductVarTypeUri(String productVarTypeID) {
            return CONTENT_URI.buildUpon().appendPath(productVarTypeID).build();
        }

        public static Uri buildProductVarDirUri(String productVarTypeKey) {
            return CONTENT_URI.buildUpon().appendPath(productVarTypeKey).appendPath(PATH_PRODUCT_VARS).build();
        }
    }

    public interface ProductVarTypesColumns {
        String ID = "id";
        String KEY = "key";
    }

    /**
     * Uses the per-id layout product_vars/<id>, with the id at index 1; its index name is
     * "index_product_var_id".
     */
    public static class ProductVars implements BaseColumns, ProductVarsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PRODUCT_VARS).build();
        public static final String CONTENT_TYPE_ID = "product_var";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getProductVarId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildProductVarUri(String productVarId) {
            return CONTENT_URI.buildUpon().appendPath(productVarId).build();
        }
    }

    public interface ProductVarsColumns {
        String ID = "id";
        String PRODUCT_VAR_TYPE_ID = "product_var_type_id";
        String VALUE = "value";
    }

    /**
     * Menus are addressed by title: menus/<title> is read back at index 1, matching the index on
     * TITLE ("index_menu_title"). appendPath encodes a title that contains spaces, and the getter
     * decodes it.
     */
    public static class Menus implements BaseColumns, MenusColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MENUS).build();
        public static final String CONTENT_TYPE_ID = "menu";

        public static final String CONTENT_INDEX_TITLE = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + TITLE;

        public static String getMenuTitle(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildMenuUri(String menuTitle) {
            return CONTENT_URI.buildUpon().appendPath(menuTitle).build();
        }
    }

    public interface MenusColumns {
        String ID = "id";
        String TITLE = "title";
        String CONTENT = "content";
    }

    /**
     * Uses the per-id layout study_strategies/<id>, with the id at index 1; its index name is
     * "index_study_strategy_id".
     */
    public static class StudyStrategies implements BaseColumns, StudyStrategiesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STUDY_STRATEGIES).build();
        public static final String CONTENT_TYPE_ID = "study_strategy";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getStudyStrategyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildStudyStrategyUri(String studyStrategyId) {
            return CONTENT_URI.buildUpon().appendPath(studyStrategyId).build();
        }
    }

    public interface StudyStrategiesColumns {
        String ID = "id";
        String CONTENT = "content";
        String RAW_CONTENT = "raw_content";
    }

    /**
     * Uses the per-id layout exam_strategies/<id>, with the id at index 1; its index name is
     * "index_exam_strategy_id".
     */
    public static class ExamStrategies implements BaseColumns, ExamStrategiesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EXAM_STRATEGIES).build();
        public static final String CONTENT_TYPE_ID = "exam_strategy";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getExamStrategyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildExamStrategyUri(String examStrategyId) {
            return CONTENT_URI.buildUpon().appendPath(examStrategyId).build();
        }
    }

    public interface ExamStrategiesColumns {
        String ID = "id";
        String CONTENT = "content";
        String RAW_CONTENT = "raw_content";
    }

    /**
     * Uses the per-id layout standards/<id>, with the id at index 1; its index name is
     * "index_standard_id".
     */
    public static class Standards implements BaseColumns, StandardsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STANDARDS).build();
        public static final String CONTENT_TYPE_ID = "standard";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getStandardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildStandardUri(String standardId) {
            return CONTENT_URI.buildUpon().appendPath(standardId).build();
        }
    }

    public interface StandardsColumns {
        String ID = "id";
        String DESCRIPTION = "description";
        String NAME = "name";
        String STANDARD_CATEGORY_ID = "standard_category_id";
    }

    /**
     * Takes its columns from DatabaseHelper and has one literal index on the flashcard id. That
     * index follows the usual pattern with type id "flashcard_test_alignment_standard".
     */
    public static class FlashcardsTestAlignmentStandards implements BaseColumns, DatabaseHelper.FlashcardsTestAlignmentStandards {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_TEST_ALIGNMENT_STANDARDS).build();
        public static final String CONTENT_TYPE_ID = "flashcard_test_alignment_standard";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_test_alignment_standard_flashcard_id";
    }

    public static class FlashcardsPartnerIntegrationStandards implements BaseColumns, DatabaseHelper.FlashcardsPartnerIntegrationStandards {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_PARTNER_INTEGRATION_STANDARDS).build();
        public static final String CONTENT_TYPE_ID = "flashcard_partner_integration_standard";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_partner_integration_standard_flashcard_id";
    }

    /**
     * URIs are web_pages/<id> and web_pages/<id>/categories, with the id at index 1 in both.
     */
    public static class WebPages implements BaseColumns, WebPagesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_WEB_PAGES).build();
        public static final String CONTENT_TYPE_ID = "web_page";

        public static final String CONTENT_INDEX_ID = CONTENT_INDEX_BASE + CONTENT_TYPE_ID + "_" + ID;

        public static String getWebPageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildWebPageUri(String webPageId) {
            return CONTENT_URI.buildUpon().appendPath(webPageId).build();
        }

        public static Uri buildCategoriesDirUri(String webPageId) {
            return CONTENT_URI.buildUpon().appendPath(webPageId).appendPath(PATH_CATEGORIES).build();
        }
    }

    public interface WebPagesColumns {
        String ID = "id";
        String TITLE = "title";
        String CONTENT = "content";
    }

    /**
     * This class and the ones after it share one shape: a CONTENT_URI from one path constant, a
     * type id, columns from DatabaseHelper, and literal index names spelled as "index_" + type id
     * + "_" + column, such as "index_category_web_page_category_id".
     */
    public static class CategoriesWebPages implements BaseColumns, DatabaseHelper.CategoriesWebPages {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES_WEB_PAGES).build();
        public static final String CONTENT_TYPE_ID = "category_web_page";

        public static final String CONTENT_INDEX_CATEGORY_ID = "index_category_web_page_category_id";
    }

    public static class CategoriesMnemonics implements BaseColumns, DatabaseHelper.CategoriesMnemonics {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES_MNEMONICS).build();
        public static final String CONTENT_TYPE_ID = "category_mnemonic";

        public static final String CONTENT_INDEX_CATEGORY_ID = "index_category_mnemonic_category_id";
    }

    public static class FlashcardsMnemonics implements BaseColumns, DatabaseHelper.FlashcardsMnemonics {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_MNEMONICS).build();
        public static final String CONTENT_TYPE_ID = "flashcard_mnemonic";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_mnemonic_flashcard_id";
    }

    public static class FlashcardsAttachments implements BaseColumns, DatabaseHelper.FlashcardsAttachments {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_ATTACHMENTS).build();
        public static final String CONTENT_TYPE_ID = "flashcard_attachment";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_attachment_flashcard_id";
    }

    /**
     * The type id keeps the plural path form "attachments_categories", so both literal index names
     * begin with "index_attachments_categories_".
     */
    public static class AttachmentsCategories implements BaseColumns, DatabaseHelper.AttachmentsCategories {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ATTACHMENTS_CATEGORIES).build();
        public static final String CONTENT_TYPE_ID = "attachments_categories";

        public static final String CONTENT_INDEX_ATTACHMENT_ID = "index_attachments_categories_attachment_id";
        public static final String CONTENT_INDEX_CATEGORY_ID = "index_attachments_categories_category_id";
    }

    /**
     * CasesImages, FlashcardsImages and MnemonicsImages each declare a single index, on the case,
     * flashcard or mnemonic id respectively.
     */
    public static class CasesImages implements BaseColumns, DatabaseHelper.CasesImages {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CASES_IMAGES).build();
        public static final String CONTENT_TYPE_ID = "case_image";

        public static final String CONTENT_INDEX_CASE_ID = "index_case_image_case_id";
    }

    public static class FlashcardsImages implements BaseColumns, DatabaseHelper.FlashcardsImages {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLASHCARDS_IMAGES).build();
        public static final String CONTENT_TYPE_ID = "flashcard_image";

        public static final String CONTENT_INDEX_FLASHCARD_ID = "index_flashcard_image_flashcard_id";
    }

    public static class MnemonicsImages implements BaseColumns, DatabaseHelper.MnemonicsImages {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MNEMONICS_IMAGES).build();
        public static final String CONTENT_TYPE_ID = "mnemonic_image";

        public static final String CONTENT_INDEX_MNEMONIC_ID = "index_mnemonic_image_mnemonic_id";
    }
}

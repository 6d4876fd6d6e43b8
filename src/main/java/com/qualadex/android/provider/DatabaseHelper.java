/*
 * Builds, seeds and migrates the app's local SQLite database, and publishes the table names,
 * FROM-clause joins and column names that query code uses. On construction, unless
 * BuildConfig.SEED is set, a missing database file is filled by copying a bundled asset.
 * SQLiteOpenHelper then calls onCreate for a file at version 0, or onUpgrade for an older one, and
 * calls onOpen after either. onCreate builds every table, index and delete trigger in one pass.
 * onUpgrade falls through its version cases, reusing the same create helpers, and can reset
 * sync_history rows, flag a priority sync through preferences and a local broadcast, and finally
 * start a content sync.
 */
package com.qualadex.android.provider;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.qualadex.android.BuildConfig;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.sync.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds only the Context; every schema statement runs on the SQLiteDatabase that SQLiteOpenHelper
 * passes into onCreate, onUpgrade and onOpen.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // database version
    private static final int DB_VERSION = 24;

    /**
     * Names given to CREATE TRIGGER. CREATE TRIGGER is issued without IF NOT EXISTS, so a name
     * that already exists makes it throw; that is why case 21 drops FLASHCARD_DELETE by this name
     * before creating it again.
     */
    private interface Triggers {
        String FLASHCARD_DELETE = "flashcard_delete";
        String CASE_DELETE = "case_delete";
        String MNEMONIC_DELETE = "mnemonic_delete";
        String WEBPAGE_DELETE = "webpage_delete";
        String FLASHCARD_STATES_DELETE = "flashcard_states_delete";
        String PURCHASE_ORDERS_DELETE = "purchase_orders_delete";
    }

    /**
     * Column-constraint suffixes appended after "INTEGER NOT NULL" in the link and state tables.
     * Each points at the parent's id column, except FLASHCARD_STATE_ID, which points at
     * flashcard_states._id because that table is keyed by an autoincrement _id.
     */
    private interface References {
        String FLASHCARD_ID = "REFERENCES flashcards(id)";
        String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
        String ANSWER_STATUS_ID = "REFERENCES answer_statuses(id)";
        String CATEGORY_ID = "REFERENCES categories(id)";
        String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
        String IMAGE_ID = "REFERENCES images(id)";
        String CASE_ID = "REFERENCES cases(id)";
        String MNEMONIC_ID = "REFERENCES mnemonics(id)";
        String WEB_PAGE_ID = "REFERENCES web_pages(id)";
        String STANDARD_ID = "REFERENCES standards(id)";
        String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
        String ANSWER_ID = "REFERENCES answers(id)";
        String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
        String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
        String ATTACHMENTS_ID = "REFERENCES attachments(id)";
    }

    /**
     * Fully qualified table.column strings for ON clauses and trigger conditions, needed because
     * both sides of a join often have a column of the same name, such as flashcard_id. Each value
     * joins literals and constant fields, so javac folds it into a compile-time constant; this is
     * why Tables and Qualified can refer to each other with no initialization-order problem.
     */
    private interface Qualified {
        String FLASHCARDS_CATEGORIES_FLASHCARD_ID = Tables.FLASHCARDS_CATEGORIES + "." + FlashcardsCategories.FLASHCARD_ID;
        String FLASHCARDS_CATEGORIES_CATEGORY_ID = Tables.FLASHCARDS_CATEGORIES + "." + FlashcardsCategories.CATEGORY_ID;
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = Tables.FLASHCARDS_MNEMONICS + "." + FlashcardsMnemonics.FLASHCARD_ID;
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = Tables.FLASHCARDS_MNEMONICS + "." + FlashcardsMnemonics.MNEMONIC_ID;
        String CATEGORIES_MNEMONICS_CATEGORY_ID = Tables.CATEGORIES_MNEMONICS + "." + CategoriesMnemonics.CATEGORY_ID;
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = Tables.CATEGORIES_MNEMONICS + "." + CategoriesMnemonics.MNEMONIC_ID;
        String FLASHCARDS_IMAGES_IMAGE_ID = Tables.FLASHCARDS_IMAGES + "." + FlashcardsImages.IMAGE_ID;
        String FLASHCARDS_IMAGES_FLASHCARD_ID = Tables.FLASHCARDS_IMAGES + "." + FlashcardsImages.FLASHCARD_ID;
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = Tables.CATEGORIES_WEB_PAGES + "." + CategoriesWebPages.CATEGORY_ID;
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = Tables.CATEGORIES_WEB_PAGES + "." + CategoriesWebPages.WEB_PAGE_ID;
        String CATEGORY_TYPES_ID = Tables.CATEGORY_TYPES + ".id";
        String CASES_IMAGES_IMAGE_ID = Tables.CASES_IMAGES + "." + CasesImages.IMAGE_ID;
        String CASES_IMAGES_CASE_ID = Tables.CASES_IMAGES + "." + CasesImages.CASE_ID;
        String MNEMONICS_IMAGES_IMAGE_ID = Tables.MNEMONICS_IMAGES + "." + MnemonicsImages.IMAGE_ID;
        String MNEMONICS_IMAGES_MNEMONIC_ID = Tables.MNEMONICS_IMAGES + "." + MnemonicsImages.MNEMONIC_ID;
        String FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_FLASHCARD_ID = Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + "." + FlashcardsPartnerIntegrationStandards.FLASHCARD_ID;
        String FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_STANDARD_ID = Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + "." + FlashcardsPartnerIntegrationStandards.STANDARD_ID;
        String FLASHCARDS_TEST_ALIGNMENT_STANDARDS_FLASHCARD_ID = Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + "." + FlashcardsTestAlignmentStandards.FLASHCARD_ID;
        String FLASHCARDS_TEST_ALIGNMENT_STANDARDS_STANDARD_ID = Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + "." + FlashcardsTestAlignmentStandards.STANDARD_ID;
        /**
         * The state, receipt and order entries spell the column as a literal ("flashcard_id",
         * "image_id") because those tables have no column interface of their own.
         */
        String FLASHCARD_STATES_FLASHCARD_ID = Tables.FLASHCARD_STATES + ".flashcard_id";
        String FLASHCARD_STATES_IMAGE_ID = Tables.FLASHCARD_STATES + ".image_id";
        String ANSWER_STATES_FLASHCARD_STATE_ID = Tables.ANSWER_STATES + ".flashcard_state_id";
        String PRODUCT_VAR_TYPES_ID = Tables.PRODUCT_VAR_TYPES + ".id";
        String CATEGORY_STATES_CATEGORY_ID = Tables.CATEGORY_STATES + ".category_id";
        String PURCHASE_RECEIPTS_PURCHASE_ORDER_ID = Tables.PURCHASE_RECEIPTS + ".purchase_order_id";
        /**
         * Used twice by the purchase order joins in Tables, once after purchase_orders has been
         * joined in, so it only resolves when purchase_orders is already part of the FROM clause.
         */
        String PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID = Tables.PURCHASE_ORDERS + ".purchase_order_type_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_CATEGORIES + "." + PurchaseOrdersCategories.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + "." + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID;
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = Tables.FLASHCARDS_ATTACHMENTS + "." + FlashcardsAttachments.FLASHCARD_ID;
        String FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID = Tables.FLASHCARDS_ATTACHMENTS + "." + FlashcardsAttachments.ATTACHMENT_ID;
    }

    /**
     * Public so query code can pass these values as the table argument of a query. The *_JOIN_*
     * values are complete FROM clauses built from LEFT OUTER JOINs, so every row of the leftmost
     * table appears even when nothing matches, with NULL in the joined columns.
     */
    public interface Tables {
        String FLASHCARDS = "flashcards";
        String FLASHCARDS_CATEGORIES = "flashcards_categories";
        /**
         * Starts at flashcards_mnemonics and walks through mnemonics and categories_mnemonics to
         * categories. This gives one row per flashcard–mnemonic link for each category of that
         * mnemonic, so a mnemonic linked to 3 categories yields 3 rows for every flashcard that
         * uses it. The Tables. prefix lets it name fields declared further down, and constant
         * folding gives them their real values here.
         */
        String FLASHCARDS_JOIN_MNEMONIC_JOIN_CATEGORY_ID = Tables.FLASHCARDS_MNEMONICS + " LEFT OUTER JOIN " + Tables.FLASHCARDS + " ON " + Qualified.FLASHCARDS_MNEMONICS_FLASHCARD_ID + "=flashcards.id" + " LEFT OUTER JOIN " + Tables.MNEMONICS + " ON " + Qualified.FLASHCARDS_MNEMONICS_MNEMONIC_ID + "=mnemonics.id" + " LEFT OUTER JOIN " + Tables.CATEGORIES_MNEMONICS + " ON " + Qualified.CATEGORIES_MNEMONICS_MNEMONIC_ID + "=mnemonics.id" + " LEFT OUTER JOIN " + Tables.CATEGORIES + " ON " + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID + "=categories.id";
        String FLASHCARDS_MNEMONICS = "flashcards_mnemonics";
        String FLASHCARDS_IMAGES = "flashcards_images";
        String CASES = "cases";
        String CASES_IMAGES = "cases_images";
        String IMAGES = "images";
        String MATHML_IMAGES = "mathml_images";
        String MNEMONICS = "mnemonics";
        String MNEMONICS_IMAGES = "mnemonics_images";
        String CATEGORIES = "categories";
        String CATEGORIES_MNEMONICS = "categories_mnemonics";
        String WEB_PAGES = "web_pages";
        String CATEGORIES_WEB_PAGES = "categories_web_pages";
        String CATEGORY_TYPES = "category_types";
        String PRODUCT_VARS = "product_vars";
        String PRODUCT_VAR_TYPES = "product_var_types";
        String STANDARDS = "standards";
        String FLASHCARDS_PARTNER_INTEGRATION_STANDARDS = "flashcards_partner_integration_standards";
        String FLASHCARDS_TEST_ALIGNMENT_STANDARDS = "flashcards_test_alignment_standards";
        String APP = "app";
        String MENUS = "menus";
        String STUDY_STRATEGIES = "study_strategies";
        String EXAM_STRATEGIES = "exam_strategies";
        String ANSWERS = "answers";
        String SYNC_HISTORY = "sync_history";
        String SYNC_USER_HISTORY = "sync_user_history";
        String CATEGORY_STATUSES = "category_statuses";
        String FLASHCARD_STATUSES = "flashcard_statuses";
        String ANSWER_STATUSES = "answer_statuses";
        String FLASHCARD_STATES = "flashcard_states";
        String CATEGORY_STATES = "category_states";
        String USER_STATES = "user_states";
        String ANSWER_STATES = "answer_states";
        String USER = "user";
        String PURCHASE_RECEIPTS = "purchase_receipts";
        String PURCHASE_ORDER_TYPES = "purchase_order_types";
        String PURCHASE_ORDERS = "purchase_orders";
        String NAVIGATION_ICONS = "navigation_icons";
        String NAVIGATION_ITEMS = "navigation_items";
        String NAVIGATION_GROUPS = "navigation_groups";
        String PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
        String MEDIA = "media";
        String ATTACHMENTS = "attachments";
        String ATTACHMENTS_CATEGORIES = "attachments_categories";
        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
        /**
         * Name of an fts3 virtual table. It is built with CREATE VIRTUAL TABLE in onCreate and in
         * case 2, and its columns carry no types.
         */
        String MNEMONICS_FTS = "mnemonics_fts";

        /**
         * One row per flashcard–category link, with the flashcard's columns added, or NULLs if no
         * flashcard has that id.
         */
        String FLASHCARDS_CATEGORIES_JOIN_FLASHCARDS = FLASHCARDS_CATEGORIES + " LEFT OUTER JOIN " + FLASHCARDS + " ON " + Qualified.FLASHCARDS_CATEGORIES_FLASHCARD_ID + "=flashcards.id";
        String FLASHCARDS_CATEGORIES_JOIN_CATEGORIES = FLASHCARDS_CATEGORIES + " LEFT OUTER JOIN " + CATEGORIES + " ON " + Qualified.FLASHCARDS_CATEGORIES_CATEGORY_ID + "=categories.id";
        /**
         * flashcard_states is matched on flashcard_id alone, not on category_id or account_name. A
         * card with states in 2 categories therefore appears twice for each of its link rows.
         */
        String FLASHCARDS_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = FLASHCARDS_CATEGORIES_JOIN_FLASHCARDS + " LEFT OUTER JOIN " + Tables.FLASHCARD_STATES + " ON " + Qualified.FLASHCARDS_CATEGORIES_FLASHCARD_ID + "=" + Qualified.FLASHCARD_STATES_FLASHCARD_ID;
        String FLASHCARDS_MNEMONICS_JOIN_MNEMONICS = FLASHCARDS_MNEMONICS + " LEFT OUTER JOIN " + MNEMONICS + " ON " + Qualified.FLASHCARDS_MNEMONICS_MNEMONIC_ID + "=mnemonics.id";
        String FLASHCARDS_IMAGES_JOIN_IMAGES = FLASHCARDS_IMAGES + " LEFT OUTER JOIN " + IMAGES + " ON " + Qualified.FLASHCARDS_IMAGES_IMAGE_ID + "=images.id";
        String CASES_IMAGES_JOIN_IMAGES = CASES_IMAGES + " LEFT OUTER JOIN " + IMAGES + " ON " + Qualified.CASES_IMAGES_IMAGE_ID + "=images.id";
        String MNEMONICS_IMAGES_JOIN_IMAGES = MNEMONICS_IMAGES + " LEFT OUTER JOIN " + IMAGES + " ON " + Qualified.MNEMONICS_IMAGES_IMAGE_ID + "=images.id";
        /**
         * Starts at categories, so a category with no mnemonic still appears once, with NULL
         * mnemonic columns. A category with 4 mnemonics appears 4 times.
         */
        String CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = CATEGORIES + " LEFT OUTER JOIN " + CATEGORIES_MNEMONICS + " ON categories.id=" + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID + " LEFT OUTER JOIN " + MNEMONICS + " ON " + Qualified.CATEGORIES_MNEMONICS_MNEMONIC_ID + "=mnemonics.id";
        String CATEGORIES_MNEMONICS_JOIN_MNEMONICS = CATEGORIES_MNEMONICS + " LEFT OUTER JOIN " + MNEMONICS + " ON " + Qualified.CATEGORIES_MNEMONICS_MNEMONIC_ID + "=mnemonics.id";
        String CATEGORIES_MNEMONICS_JOIN_CATEGORIES = CATEGORIES_MNEMONICS + " LEFT OUTER JOIN " + CATEGORIES + " ON " + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID + "=categories.id";
        String CATEGORIES_WEB_PAGES_JOIN_CATEGORIES = CATEGORIES_WEB_PAGES + " LEFT OUTER JOIN " + CATEGORIES + " ON " + Qualified.CATEGORIES_WEB_PAGES_CATEGORY_ID + "=categories.id";
        String CATEGORIES_WEB_PAGES_JOIN_WEB_PAGES = CATEGORIES_WEB_PAGES + " LEFT OUTER JOIN " + WEB_PAGES + " ON " + Qualified.CATEGORIES_WEB_PAGES_WEB_PAGE_ID + "=web_pages.id";
        /**
         * Chains category_types to categories through categories.category_type_id, then on to
         * mnemonics. A type with no categories still yields one row, with the category and
         * mnemonic columns NULL.
         */
        String CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = CATEGORY_TYPES + " LEFT OUTER JOIN " + Tables.CATEGORIES + " ON " + Qualified.CATEGORY_TYPES_ID + "=categories.category_type_id" + " LEFT OUTER JOIN " + Tables.CATEGORIES_MNEMONICS + " ON categories.id=" + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID + " LEFT OUTER JOIN " + Tables.MNEMONICS + " ON " + Qualified.CATEGORIES_MNEMONICS_MNEMONIC_ID + "=mnemonics.id";
        /**
         * A var type with no product_vars row still yields one row, with NULL value.
         */
        String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS = PRODUCT_VAR_TYPES + " LEFT OUTER JOIN " + PRODUCT_VARS + " ON " + Qualified.PRODUCT_VAR_TYPES_ID + "=product_vars.product_var_type_id";
        String CATEGORY_STATES_JOIN_CATEGORY = CATEGORY_STATES + " LEFT OUTER JOIN " + CATEGORIES + " ON " + Qualified.CATEGORY_STATES_CATEGORY_ID + "=categories.id";
        String FLASHCARD_STATES_JOIN_IMAGES = FLASHCARD_STATES + " LEFT OUTER JOIN " + IMAGES + " ON " + Qualified.FLASHCARD_STATES_IMAGE_ID + "=images.id";
        String FLASHCARD_STATES_JOIN_IMAGES_JOIN_FLASHCARD = FLASHCARD_STATES_JOIN_IMAGES + " LEFT OUTER JOIN " + FLASHCARDS + " ON " + Qualified.FLASHCARD_STATES_FLASHCARD_ID + "=flashcards.id";
        /**
         * purchase_receipts.purchase_order_id is TEXT while purchase_orders.id is INTEGER. When
         * the two columns are compared, SQLite applies numeric affinity to the TEXT side, so a
         * stored '12' matches order 12.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = PURCHASE_RECEIPTS + " LEFT OUTER JOIN " + PURCHASE_ORDERS + " ON " + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID + "=purchase_orders.id" + " LEFT OUTER JOIN " + PURCHASE_ORDER_TYPES + " ON " + Qualified.PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID + "=purchase_order_types.id";
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = PURCHASE_ORDERS + " LEFT OUTER JOIN " + PURCHASE_ORDER_TYPES + " ON " + Qualified.PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID + "=purchase_order_types.id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = PURCHASE_ORDERS_NAVIGATION_ITEMS + " LEFT OUTER JOIN " + PURCHASE_ORDERS + " ON " + Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID + "=purchase_orders.id" + " LEFT OUTER JOIN " + PURCHASE_ORDER_TYPES + " ON " + Qualified.PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID + "=purchase_order_types.id";
        /**
         * Adds receipts on purchase_orders.id with no account condition, so an order with receipts
         * for 2 accounts yields 2 rows for each of its navigation links, and an order with no
         * receipts yields one row with NULL receipt columns.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS = PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE + " LEFT OUTER JOIN " + PURCHASE_RECEIPTS + " ON purchase_orders.id=" + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID;
        /**
         * Matches navigation_items.resource_id against category_types.id; navigation_destination
         * is not tested in this ON clause.
         */
        String CATEGORY_TYPES_JOIN_NAVIGATION_DESTINATION = CATEGORY_TYPES + " LEFT OUTER JOIN " + NAVIGATION_ITEMS + " ON " + Qualified.CATEGORY_TYPES_ID + "=" + NAVIGATION_ITEMS + ".resource_id";
        /**
         * Qualifies its columns inline from AttachmentsCategories instead of through Qualified,
         * giving the same table.column form.
         */
        String ATTACHMENTS_CATEGORIES_JOIN_ATTACHMENTS_JOIN_CATEGORIES = ATTACHMENTS_CATEGORIES  + " LEFT OUTER JOIN " + ATTACHMENTS + " ON " + ATTACHMENTS_CATEGORIES +  "." + AttachmentsCategories.ATTACHMENT_ID + "=attachments.id" + " LEFT OUTER JOIN " + CATEGORIES + " ON " + ATTACHMENTS_CATEGORIES + "." + AttachmentsCategories.CATEGORY_ID + "=categories.id";
        String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS = FLASHCARDS_ATTACHMENTS + " LEFT OUTER JOIN " + ATTACHMENTS + " ON " + Qualified.FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID + "=attachments.id";
        String FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_JOIN_STANDARDS = FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + " LEFT OUTER JOIN " + STANDARDS + " ON " + Qualified.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_STANDARD_ID + "=standards.id";
        String FLASHCARDS_TEST_ALIGNMENT_STANDARDS_JOIN_STANDARDS = FLASHCARDS_TEST_ALIGNMENT_STANDARDS + " LEFT OUTER JOIN " + STANDARDS + " ON " + Qualified.FLASHCARDS_TEST_ALIGNMENT_STANDARDS_STANDARD_ID + "=standards.id";
    }

    /**
     * Columns of the link tables. In each of these interfaces the two columns also form the
     * table's UNIQUE ... ON CONFLICT REPLACE key, so inserting the same pair again replaces the
     * earlier row, which gets a fresh _id.
     */
    public interface FlashcardsCategories {
        String FLASHCARD_ID = "flashcard_id";
        String CATEGORY_ID = "category_id";
    }

    public interface FlashcardsMnemonics {
        String FLASHCARD_ID = "flashcard_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    public interface FlashcardsImages {
        String FLASHCARD_ID = "flashcard_id";
        String IMAGE_ID = "image_id";
    }

    public interface CategoriesMnemonics {
        String CATEGORY_ID = "category_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    public interface CategoriesWebPages {
        String CATEGORY_ID = "category_id";
        String WEB_PAGE_ID = "web_page_id";
    }

    public interface CasesImages {
        String CASE_ID = "case_id";
        String IMAGE_ID = "image_id";
    }

    public interface MnemonicsImages {
        String MNEMONIC_ID = "mnemonic_id";
        String IMAGE_ID = "image_id";
    }

    /**
     * Same column names as FlashcardsTestAlignmentStandards, so a query touching both link tables
     * needs the qualified forms in Qualified.
     */
    public interface FlashcardsPartnerIntegrationStandards {
        String FLASHCARD_ID = "flashcard_id";
        String STANDARD_ID = "standard_id";
    }

    public interface FlashcardsTestAlignmentStandards {
        String FLASHCARD_ID = "flashcard_id";
        String STANDARD_ID = "standard_id";
    }

    public interface PurchaseOrdersCategories {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String CATEGORY_ID = "category_id";
    }

    public interface PurchaseOrdersNavigationItems {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
    }

    public interface AttachmentsCategories {
        String ATTACHMENT_ID = "attachment_id";
        String CATEGORY_ID = "category_id";
    }
    
    /**
     * No Qualified entry refers to these columns; createPurchaseOrdersAttachmentsTableWithIndex
     * uses them directly.
     */
    public interface PurchaseOrdersAttachments {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    public interface FlashcardsAttachments {
        String FLASHCARD_ID = "flashcard_id";
        String ATTACHMENT_ID = "attachment_id";
    }
    
    // database name
    public static final String DB_NAME = "data.db";

    /**
     * Folder inside the APK assets. The constructor opens ASSETS_DATABASES + "/" + DB_NAME, that
     * is databases/data.db.
     */
    public static final String ASSETS_DATABASES = "databases";

    /**
     * Kept for onUpgrade, which reads and writes the active user, and for sendUpgradingBroadcast;
     * both run after the constructor has returned.
     */
    private Context mContext;

    /**
     * Removes the file named DB_NAME through Context.deleteDatabase. The next DatabaseHelper
     * constructor then finds no file and, unless SEED is set, copies the seed asset again.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DB_NAME);
    }

    /**
     * Passing DB_VERSION lets SQLiteOpenHelper decide on first open between onCreate and
     * onUpgrade. The super constructor opens nothing, so the seed copy below finishes before any
     * connection to the file exists. The copied file keeps its own user_version, so a seed older
     * than DB_VERSION is brought up to date by onUpgrade starting from that version.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        Debug.v();

        // store context
        mContext = context;

        // obtain path to our database
        final String DATABASE_PATH = context.getDatabasePath(DB_NAME).getPath();
        Debug.v("DATABASE_PATH ((%s))", DATABASE_PATH);

        // check if database needs to be loaded
        if (!BuildConfig.SEED) {
            // An existing file, whether seeded or built by onCreate, is left alone, so the copy
            // runs at most once for each file created.
            File databaseFile = new File(DATABASE_PATH);

            if (!databaseFile.exists()) {
                Debug.v("Setting up database from seeded file.");

                try {
                    // make sure the database file exists
                    File file = new File(DATABASE_PATH);

                    // This is the same path that was just found missing, so the branch is entered
                    // on the normal path; the parent folders have to exist before FileOutputStream
                    // can create the file.
                    if (!file.exists()) {
                        // create paths
                        file = new File(DATABASE_PATH.replace(DB_NAME, ""));
                        // Removing DB_NAME from the full path leaves the folder, so
                        // ".../databases/data.db" becomes ".../databases/". mkdirs returns false
                        // without throwing when the folder already exists.
                        file.mkdirs();

                        // create file
                        file = new File(DATABASE_PATH);
                        // If the asset then fails to open, the catch below removes this file
                        // again. SQLite then starts a new database at version 0, so onCreate
                        // builds the schema instead of using the seed.
                        file.createNewFile();
                    }

                    // get input stream
                    InputStream inputStream = context.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);

                    // get ouput stream
                    OutputStream outputStream = new FileOutputStream(DATABASE_PATH);

                    // write database
                    byte[] buffer = new byte[1024];
                    int length;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream; a
                    // 2500-byte asset is written as 1024, 1024 and then 452 bytes.
                    while ((length = inputStream.read(buffer)) > 0) {
                        // write output
                        outputStream.write(buffer, 0, length);
                    }

                    // close streams
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    Debug.v("Database has been copied from assets.");
                } catch (Exception e) {
                    // Any failure is logged and not rethrown, so construction still succeeds. The
                    // partly written file is removed, so the helper starts from an empty database.
                    Debug.e("Database copy error: " + e);
                    databaseFile.delete();
                }
            }
        }
    }

    /**
     * SQLiteOpenHelper calls this on every open, after onCreate or onUpgrade has finished.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        Debug.v();

        // enable recursive triggers
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA recursive_triggers = true");
        }
    }

    /**
     * Runs only for a file at version 0, meaning no seed was used or the copy failed.
     * Columns here must match what onUpgrade produces, because a fresh install never passes
     * through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters only among the helper calls near the end: each index helper follows its
        // table helper, and the triggers come after all the tables they delete from.
        Debug.v();

        // Like the other tables keyed by a server id below, id INTEGER PRIMARY KEY is paired with
        // UNIQUE (id) ON CONFLICT REPLACE. Inserting a row whose id already exists replaces the
        // old row instead of failing, and with recursive triggers on, that replacement also fires
        // the table's delete trigger.
        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS + " (" +
                "id INTEGER PRIMARY KEY," +
                "v2_flashcard_id INTEGER," +
                "question TEXT," +
                "rationale TEXT," +
                "case_id INTEGER," +
                "case_order INTEGER," +
                "question_type TEXT," +
                "blank_text_columns INTEGER," +
                "published INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // categories

        db.execSQL("CREATE TABLE " + Tables.CATEGORIES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "number INTEGER," +
                "parent_category_id INTEGER," +
                "category_type_id INTEGER," +
                "randomize_answers INTEGER," +
                "scratchpad_enabled INTEGER," +
                "has_children INTEGER," +
                "published INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // category types

        db.execSQL("CREATE TABLE " + Tables.CATEGORY_TYPES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "display_name_singular TEXT," +
                "display_name_plural TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // join tables

        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS_CATEGORIES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsCategories.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsCategories.CATEGORY_ID + " INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                "UNIQUE (" + FlashcardsCategories.FLASHCARD_ID + "," + FlashcardsCategories.CATEGORY_ID + ") ON CONFLICT REPLACE" +
                ")");

        // cases

        db.execSQL("CREATE TABLE " + Tables.CASES + " (" +
                "id INTEGER PRIMARY KEY," +
                "content TEXT," +
                "raw_content TEXT," +
                "button_text TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // images

        db.execSQL("CREATE TABLE " + Tables.IMAGES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "number INTEGER," +
                "url TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // mathml images

        db.execSQL("CREATE TABLE " + Tables.MATHML_IMAGES + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "content TEXT," +
                "url_content TEXT," +
                "UNIQUE (name) ON CONFLICT REPLACE" +
                ")");

        // more join tables

        db.execSQL("CREATE TABLE " + Tables.CASES_IMAGES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                CasesImages.CASE_ID + " INTEGER NOT NULL " + References.CASE_ID + "," +
                CasesImages.IMAGE_ID + " INTEGER NOT NULL " + References.IMAGE_ID + "," +
                "UNIQUE (" + CasesImages.CASE_ID + "," + CasesImages.IMAGE_ID + ") ON CONFLICT REPLACE" +
                ")");

        // mnemonics

        db.execSQL("CREATE TABLE " + Tables.MNEMONICS + " (" +
                "id INTEGER PRIMARY KEY," +
                "number INTEGER," +
                "mnemonic_type_id INTEGER," +
                "title TEXT," +
                "text TEXT," +
                "raw_content TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");


        // Link tables use an autoincrement _id as the row key, while the UNIQUE pair decides what
        // counts as a duplicate. Inserting (flashcard 5, mnemonic 9) twice leaves one row,
        // carrying the newer _id.
        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS_MNEMONICS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsMnemonics.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsMnemonics.MNEMONIC_ID + " INTEGER NOT NULL " + References.MNEMONIC_ID + "," +
                "UNIQUE (" + FlashcardsMnemonics.FLASHCARD_ID + "," + FlashcardsMnemonics.MNEMONIC_ID + ") ON CONFLICT REPLACE" +
                ")");

        // mnemonic_delete removes rows here whose mnemonic_id matches a deleted mnemonic; no
        // trigger in this class reacts to deleting a category.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIES_MNEMONICS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                CategoriesMnemonics.CATEGORY_ID + " INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                CategoriesMnemonics.MNEMONIC_ID + " INTEGER NOT NULL " + References.MNEMONIC_ID + "," +
                "UNIQUE (" + CategoriesMnemonics.CATEGORY_ID + "," + CategoriesMnemonics.MNEMONIC_ID + ") ON CONFLICT REPLACE" +
                ")");

        // Also cleared by mnemonic_delete, on mnemonic_id.
        db.execSQL("CREATE TABLE " + Tables.MNEMONICS_IMAGES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                MnemonicsImages.MNEMONIC_ID + " INTEGER NOT NULL " + References.MNEMONIC_ID + "," +
                MnemonicsImages.IMAGE_ID + " INTEGER NOT NULL " + References.IMAGE_ID + "," +
                "UNIQUE (" + MnemonicsImages.MNEMONIC_ID + "," + MnemonicsImages.IMAGE_ID + ") ON CONFLICT REPLACE" +
                ")");

        // sync history
        createSyncHistoryTable(db);

        // more join tables

        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS_IMAGES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsImages.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsImages.IMAGE_ID + " INTEGER NOT NULL " + References.IMAGE_ID + "," +
                "UNIQUE (" + FlashcardsImages.FLASHCARD_ID + "," + FlashcardsImages.IMAGE_ID + ") ON CONFLICT REPLACE" +
                ")");

        // product vars

        db.execSQL("CREATE TABLE " + Tables.PRODUCT_VARS + " (" +
                "id INTEGER PRIMARY KEY," +
                "product_var_type_id INTEGER," +
                "value TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // product var types

        db.execSQL("CREATE TABLE " + Tables.PRODUCT_VAR_TYPES + " (" +
                "id INTEGER PRIMARY KEY," +
                "key TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // application

        db.execSQL("CREATE TABLE " + Tables.APP + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "product_name TEXT," +
                "product_email TEXT," +
                "product_phone TEXT," +
                "product_website TEXT," +
                "google_play_link TEXT," +
                "facebook_link TEXT," +
                "twitter_link TEXT," +
                "standard_organization_id INTEGER," +
                "default_trial_duration INTEGER," +
                "last_forced_mobile_data_reset_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // web pages

        db.execSQL("CREATE TABLE " + Tables.WEB_PAGES + " (" +
                "id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "content TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // more join tables

        db.execSQL("CREATE TABLE " + Tables.CATEGORIES_WEB_PAGES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                CategoriesWebPages.CATEGORY_ID + " INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                CategoriesWebPages.WEB_PAGE_ID + " INTEGER NOT NULL " + References.WEB_PAGE_ID + "," +
                "UNIQUE (" + CategoriesWebPages.CATEGORY_ID + "," + CategoriesWebPages.WEB_PAGE_ID + ") ON CONFLICT REPLACE" +
                ")");

        // standards

        db.execSQL("CREATE TABLE " + Tables.STANDARDS + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "standard_category_id INTEGER," +
                "description TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // more join tables

        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsPartnerIntegrationStandards.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsPartnerIntegrationStandards.STANDARD_ID + " INTEGER NOT NULL " + References.STANDARD_ID + "," +
                "UNIQUE (" + FlashcardsPartnerIntegrationStandards.FLASHCARD_ID + "," + FlashcardsPartnerIntegrationStandards.STANDARD_ID + ") ON CONFLICT REPLACE" +
                ")");

        // This table and flashcards_partner_integration_standards have identical columns;
        // flashcard_delete clears both.
        db.execSQL("CREATE TABLE " + Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsTestAlignmentStandards.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsTestAlignmentStandards.STANDARD_ID + " INTEGER NOT NULL " + References.STANDARD_ID + "," +
                "UNIQUE (" + FlashcardsTestAlignmentStandards.FLASHCARD_ID + "," + FlashcardsTestAlignmentStandards.STANDARD_ID + ") ON CONFLICT REPLACE" +
                ")");

        // exam strategy

        db.execSQL("CREATE TABLE " + Tables.EXAM_STRATEGIES + " (" +
                "id INTEGER PRIMARY KEY," +
                "content TEXT," +
                "raw_content TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // study strategy

        db.execSQL("CREATE TABLE " + Tables.STUDY_STRATEGIES + " (" +
                "id INTEGER PRIMARY KEY," +
                "content TEXT," +
                "raw_content TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // menus

        db.execSQL("CREATE TABLE " + Tables.MENUS + " (" +
                "id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "content TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // statuses

        db.execSQL("CREATE TABLE " + Tables.ANSWER_STATUSES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // The three status tables map an id to a name; flashcard_states and category_states point
        // at them through the FLASHCARD_STATUS_ID, ANSWER_STATUS_ID and CATEGORY_STATUS_ID
        // references.
        db.execSQL("CREATE TABLE " + Tables.CATEGORY_STATUSES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        db.execSQL("CREATE TABLE " + Tables.FLASHCARD_STATUSES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // answers
        createAnswersTableWithIndex(db);

        // navigation icons
        createNavigationIconsTable(db);
        // Each index helper issues CREATE INDEX on its table, so it has to follow the matching
        // table helper.
        createNavigationIconsIndex(db);

        // navigation items
        createNavigationItemsTable(db);
        // Navigation items, icons and groups are built here for a fresh install and in case 14 on
        // upgrade, by the same helpers.
        createNavigationItemsIndex(db);

        // navigation groups
        createNavigationGroupsTable(db);
        // Ends the navigation setup; purchase_orders_navigation_items, which links items to
        // orders, is created further down with the purchase order tables.
        createNavigationGroupsIndex(db);

        // purchase receipts
        createPurchaseReceiptStateTable(db);

        // flashcard states

        db.execSQL("CREATE TABLE " + Tables.FLASHCARD_STATES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_id INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                "category_id INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                "flashcard_status_id INTEGER NOT NULL " + References.FLASHCARD_STATUS_ID + "," +
                "answer_status_id INTEGER NOT NULL " + References.ANSWER_STATUS_ID + "," +
                "raw_answer_data TEXT, " +
                "image_id INTEGER, " +
                "image_to_upload INTEGER DEFAULT 0, " +
                "bookmarked INTEGER, " +
                "time_in_seconds INTEGER, " +
                "mobile_created_at INTEGER, " +
                "account_name TEXT, " +
                "synced INTEGER DEFAULT 0, " +
                "UNIQUE (flashcard_id,category_id,account_name) ON CONFLICT REPLACE" +
                ")");

        // category states

        db.execSQL("CREATE TABLE " + Tables.CATEGORY_STATES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "category_status_id INTEGER NOT NULL " + References.CATEGORY_STATUS_ID + "," +
                "category_id INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                "number INTEGER, " +
                "longest_streak INTEGER, " +
                "mobile_created_at INTEGER, " +
                "account_name TEXT, " +
                "synced INTEGER DEFAULT 0, " +
                "UNIQUE (category_id,account_name) ON CONFLICT REPLACE" +
                ")");

        // user states

        db.execSQL("CREATE TABLE " + Tables.USER_STATES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "longest_streak INTEGER, " +
                "mobile_created_at INTEGER, " +
                "account_name TEXT, " +
                "synced INTEGER DEFAULT 0, " +
                "UNIQUE (account_name) ON CONFLICT REPLACE" +
                ")");

        // answer states

        db.execSQL("CREATE TABLE " + Tables.ANSWER_STATES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "flashcard_state_id INTEGER NOT NULL " + References.FLASHCARD_STATE_ID + "," +
                "answer_id INTEGER NOT NULL " + References.ANSWER_ID + "," +
                "mobile_created_at INTEGER, " +
                "account_name TEXT, " +
                "UNIQUE (flashcard_state_id,answer_id,account_name) ON CONFLICT REPLACE" +
                ")");

        // user

        db.execSQL("CREATE TABLE " + Tables.USER + " (" +
                "_id INTEGER PRIMARY KEY," +
                "email TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "authentication_token TEXT," +
                "reset_password_token TEXT," +
                "longest_streak INTEGER," +
                "last_reset_at INTEGER," +
                "content_preview_object_type TEXT," +
                "content_preview_object_id INTEGER," +
                "previous_content_preview_object_id INTEGER," +
                "tester INTEGER," +
                "trial_mode INTEGER," +
                "trial_starts_at INTEGER," +
                "trial_expires_at INTEGER," +
                "sign_in_count INTEGER," +
                "UNIQUE (email) ON CONFLICT REPLACE" +
                ")");

        // fts - full text search

        db.execSQL("CREATE VIRTUAL TABLE " + Tables.MNEMONICS_FTS + " USING fts3 (" +
                "id," +
                "title" +
                ")");

        // indexes

        db.execSQL("CREATE INDEX index_flashcard_id ON " + Tables.FLASHCARDS + " (id)");
        // Indexes on id and _id sit beside the primary keys and are kept in step with what the
        // upgrade path creates.
        db.execSQL("CREATE INDEX index_category_id ON " + Tables.CATEGORIES + " (id)");
        // Serves lookups of a category's mnemonics, as in
        // CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS, which joins on category_id.
        db.execSQL("CREATE INDEX index_category_mnemonic_category_id ON " + Tables.CATEGORIES_MNEMONICS + " (" + CategoriesMnemonics.CATEGORY_ID + ")");
        db.execSQL("CREATE INDEX index_category_web_page_category_id ON " + Tables.CATEGORIES_WEB_PAGES + " (" + CategoriesWebPages.CATEGORY_ID + ")");
        // flashcards_categories is indexed in both directions: by category_id to list a category's
        // cards, and by flashcard_id to list a card's categories and to serve flashcard_delete.
        db.execSQL("CREATE INDEX index_flashcard_category_category_id ON " + Tables.FLASHCARDS_CATEGORIES + " (" + FlashcardsCategories.CATEGORY_ID + ")");
        db.execSQL("CREATE INDEX index_flashcard_category_flashcard_id ON " + Tables.FLASHCARDS_CATEGORIES + " (" + FlashcardsCategories.FLASHCARD_ID + ")");
        db.execSQL("CREATE INDEX index_flashcard_image_flashcard_id ON " + Tables.FLASHCARDS_IMAGES + " (" + FlashcardsImages.FLASHCARD_ID + ")");
        db.execSQL("CREATE INDEX index_flashcard_mnemonic_flashcard_id ON " + Tables.FLASHCARDS_MNEMONICS + " (" + FlashcardsMnemonics.FLASHCARD_ID + ")");
        db.execSQL("CREATE INDEX index_flashcard_partner_integration_standard_flashcard_id ON " + Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + " (" + FlashcardsPartnerIntegrationStandards.FLASHCARD_ID + ")");
        db.execSQL("CREATE INDEX index_flashcard_test_alignment_standard_flashcard_id ON " + Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + " (" + FlashcardsTestAlignmentStandards.FLASHCARD_ID + ")");
        db.execSQL("CREATE INDEX index_category_type_id ON " + Tables.CATEGORY_TYPES + " (id)");
        db.execSQL("CREATE INDEX index_case_id ON " + Tables.CASES + " (id)");
        db.execSQL("CREATE INDEX index_case_image_case_id ON " + Tables.CASES_IMAGES + " (" + CasesImages.CASE_ID + ")");
        db.execSQL("CREATE INDEX index_image_id ON " + Tables.IMAGES + " (id)");
        // mathml_images is unique on name, with an autoincrement id, so storing content under an
        // existing name replaces the row and assigns it a new id.
        db.execSQL("CREATE INDEX index_mathml_image_name ON " + Tables.MATHML_IMAGES + " (name)");
        db.execSQL("CREATE INDEX index_mnemonic_id ON " + Tables.MNEMONICS + " (id)");
        db.execSQL("CREATE INDEX index_mnemonic_image_mnemonic_id ON " + Tables.MNEMONICS_IMAGES + " (" + MnemonicsImages.MNEMONIC_ID + ")");
        db.execSQL("CREATE INDEX index_product_var_id ON " + Tables.PRODUCT_VARS + " (id)");
        db.execSQL("CREATE INDEX index_product_var_type_id ON " + Tables.PRODUCT_VAR_TYPES + " (id)");
        // Lookups by key go through this index; product_var_types has no UNIQUE key on key, only
        // on id.
        db.execSQL("CREATE INDEX index_product_var_type_key ON " + Tables.PRODUCT_VAR_TYPES + " (key)");
        db.execSQL("CREATE INDEX index_web_page_id ON " + Tables.WEB_PAGES + " (id)");
        db.execSQL("CREATE INDEX index_standard_id ON " + Tables.STANDARDS + " (id)");
        db.execSQL("CREATE INDEX index_exam_strategy_id ON " + Tables.EXAM_STRATEGIES + " (id)");
        db.execSQL("CREATE INDEX index_study_strategy_id ON " + Tables.STUDY_STRATEGIES + " (id)");
        // Indexed by title, although menus rows are replaced by id.
        db.execSQL("CREATE INDEX index_menu_title ON " + Tables.MENUS + " (title)");
        // user is unique on email with ON CONFLICT REPLACE, so a second row with the same email
        // replaces the first. NULL emails never collide, because SQLite treats NULLs as distinct
        // in UNIQUE keys.
        db.execSQL("CREATE INDEX index_user_email ON " + Tables.USER + " (email)");
        db.execSQL("CREATE INDEX index_flashcard_state__id ON " + Tables.FLASHCARD_STATES + " (_id)");
        db.execSQL("CREATE INDEX index_flashcard_state_account_name ON " + Tables.FLASHCARD_STATES + " (account_name)");
        // Serves lookups of one card within one category. The table's UNIQUE key adds
        // account_name, and because NULLs are distinct in UNIQUE keys, rows whose account_name is
        // NULL never replace each other.
        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id ON " + Tables.FLASHCARD_STATES + " (flashcard_id, category_id)");
        db.execSQL("CREATE INDEX index_category_state__id ON " + Tables.CATEGORY_STATES + " (_id)");
        db.execSQL("CREATE INDEX index_category_state_account_name ON " + Tables.CATEGORY_STATES + " (account_name)");
        // category_states keeps one row per category per account through UNIQUE (category_id,
        // account_name) ON CONFLICT REPLACE.
        db.execSQL("CREATE INDEX index_category_state_category_id ON " + Tables.CATEGORY_STATES + " (category_id)");
        db.execSQL("CREATE INDEX index_user_state__id ON " + Tables.USER_STATES + " (_id)");
        // user_states is unique on account_name alone, so each account has at most one row and
        // writing it again replaces it.
        db.execSQL("CREATE INDEX index_user_state_account_name ON " + Tables.USER_STATES + " (account_name)");
        db.execSQL("CREATE INDEX index_answer_state__id ON " + Tables.ANSWER_STATES + " (_id)");
        db.execSQL("CREATE INDEX index_answer_state_account_name ON " + Tables.ANSWER_STATES + " (account_name)");
        // Matches the WHERE clause of flashcard_states_delete, which removes answer_states rows by
        // flashcard_state_id.
        db.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON " + Tables.ANSWER_STATES + " (flashcard_state_id)");

        // purchase orders
        createPurchaseOrderTable(db);
        // Has to come before createPurchaseOrderIndex below, because that helper also indexes
        // purchase_orders_categories.
        createPurchaseOrdersCategoriesTable(db);
        createPurchaseOrdersNavigationItemsTable(db);
        // Indexes purchase_orders_navigation_items in both directions: by order and by navigation
        // item.
        createPurchaseOrdersNavigationItemsIndex(db);

        // purchase order types
        createPurchaseOrderTypesTable(db);
        
        // indexes
        createPurchaseOrderIndex(db);
        // createPurchaseOrderIndex runs only after both purchase_orders and
        // purchase_orders_categories exist; it covers both tables.
        createPurchaseReceiptStateIndex(db);
        // Follows createPurchaseOrderTypesTable above, as its index helper requires.
        createPurchaseOrderTypesIndex(db);

        // sync history index and sync user history
        createSyncHistoryIndex(db);
        // sync_user_history mirrors sync_history but keys rows by asset and account.
        createSyncUserHistoryTable(db);
        createSyncUserHistoryIndex(db);

        // media / attachments
        createMediaTable(db);
        // media is unique on url, so storing the same url twice keeps one row.
        createMediaIndex(db);
        // These four helpers create each table together with its indexes, the same calls case 21
        // makes on upgrade.
        createAttachmentsTableWithIndex(db);
        createAttachmentsCategoriesTableWithIndex(db);
        createPurchaseOrdersAttachmentsTableWithIndex(db);
        createFlashcardsAttachmentsTableWithIndex(db);
        
        // triggers
        
        createFlashcardDeleteTrigger(db);
        // Each trigger is created once here; creating one again under the same name would throw,
        // since no IF NOT EXISTS is used.
        createCaseDeleteTrigger(db);
        createMnemonicDeleteTrigger(db);
        createWebPageDeleteTrigger(db);
        createFlashcardStateDeleteTrigger(db);
        // purchase_orders_delete clears purchase_orders_categories and
        // purchase_orders_navigation_items for a deleted order.
        createPurchaseOrderDeleteTrigger(db);
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is nonzero and below DB_VERSION, inside
     * a transaction. If any statement throws, the transaction rolls back and the stored version
     * stays old, so the next open retries from the same case. Preference writes and broadcasts
     * already made by requestModelSync are outside that transaction and are not undone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);

        // No case before 23 has a break, so execution starts at the case equal to oldVersion and
        // runs every later one in order. From 20 it runs 20, 21, 22 and 23: it drops 'opened',
        // adds the attachment tables, replaces flashcard_delete, adds raw_rationale and drops
        // 'logger'. An oldVersion with no case skips straight to the sync after the switch.
        switch (oldVersion) {
            case 1:
                // ADD COLUMN without a default leaves existing rows NULL in the new columns.
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN trial_mode INTEGER");
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN trial_starts_at INTEGER");
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN trial_expires_at INTEGER");

                db.execSQL("ALTER TABLE " + Tables.APP + " ADD COLUMN default_trial_duration INTEGER");
            case 2:
                // The same statement onCreate uses; the virtual table starts empty.
                db.execSQL("CREATE VIRTUAL TABLE " + Tables.MNEMONICS_FTS + " USING fts3 (" +
                        "id," +
                        "title" +
                        ")");
            case 3:
                // With DEFAULT 1, existing category rows read has_children as 1 until they are
                // rewritten.
                db.execSQL("ALTER TABLE " + Tables.CATEGORIES + " ADD COLUMN has_children INTEGER DEFAULT 1");
            case 4:
                db.execSQL("ALTER TABLE " + Tables.ANSWERS + " ADD COLUMN v2_answer_id INTEGER");
            case 5:
                db.execSQL("ALTER TABLE " + Tables.APP + " ADD COLUMN last_forced_mobile_data_reset_at INTEGER");
                db.execSQL("ALTER TABLE " + Tables.MATHML_IMAGES + " ADD COLUMN url_content TEXT");
            case 6:
                db.execSQL("ALTER TABLE " + Tables.FLASHCARDS + " ADD COLUMN question_type TEXT");
                db.execSQL("ALTER TABLE " + Tables.FLASHCARDS + " ADD COLUMN blank_text_columns INTEGER");
                // Here sync_history rows are matched by the last path segment of a content URI,
                // while requestModelSync writes rows keyed by the model class's simple name; the
                // two forms sit in the same asset_uri column.
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("ALTER TABLE " + Tables.FLASHCARD_STATES + " ADD COLUMN raw_answer_data TEXT");
            case 7:

                // create triggers
                createFlashcardDeleteTrigger(db);
                createCaseDeleteTrigger(db);
                createMnemonicDeleteTrigger(db);
                createWebPageDeleteTrigger(db);

                // Clears the stored sync rows for the four tables that just got triggers.
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Mnemonics.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.WebPages.CONTENT_URI.getLastPathSegment() + "';");
            case 8:
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN first_name TEXT");
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN last_name TEXT");
            case 9:
                // Any upgrade that reaches this case also runs cases 12 and 14, which drop
                // purchase_receipts and recreate it with these columns already present, so stored
                // receipts do not survive.
                db.execSQL("ALTER TABLE " + Tables.PURCHASE_RECEIPTS + " ADD COLUMN purchased_price INTEGER");
                db.execSQL("ALTER TABLE " + Tables.PURCHASE_RECEIPTS + " ADD COLUMN purchased_currency TEXT");
                db.execSQL("ALTER TABLE " + Tables.PURCHASE_RECEIPTS + " ADD COLUMN purchased_at INTEGER");
            case 10:
                db.execSQL("ALTER TABLE " + Tables.CASES + " ADD COLUMN button_text TEXT");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
            case 11:
                // force resync of flashcards
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
            case 12:

                // delete tables
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");

                // recreate tables
                createPurchaseOrderTable(db);
                createPurchaseReceiptStateTable(db);

                // recreate categories table
                createPurchaseOrdersCategoriesTable(db);

                // create triggers
                createPurchaseOrderDeleteTrigger(db);

                // recreate indexes
                createPurchaseOrderIndex(db);
                createPurchaseReceiptStateIndex(db);

                // create purchase order types table
                createPurchaseOrderTypesTable(db);

                // indexes
                createPurchaseOrderTypesIndex(db);

                // force resync of purchase orders model
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");

            case 13:
                // add published column
                db.execSQL("ALTER TABLE " + Tables.FLASHCARDS + " ADD COLUMN published INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE " + Tables.CATEGORIES + " ADD COLUMN published INTEGER DEFAULT 1");

                // make sure answers, flashcards and categories are resynced
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");

            case 14:
                // purchase order changes
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");
                // purchase_receipts is dropped a second time and rebuilt empty, along with its
                // index.
                createPurchaseReceiptStateTable(db);
                createPurchaseReceiptStateIndex(db);

                // navigation changes
                createNavigationIconsTable(db);
                // The navigation tables and the purchase-order link table are new at this step, so
                // plain CREATE statements are used.
                createNavigationIconsIndex(db);
                createNavigationItemsTable(db);
                createNavigationItemsIndex(db);
                createNavigationGroupsTable(db);
                createNavigationGroupsIndex(db);
                createPurchaseOrdersNavigationItemsTable(db);
                createPurchaseOrdersNavigationItemsIndex(db);

                // drop and recreate sync history
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.SYNC_HISTORY + "'");
                createSyncHistoryTable(db);
                createSyncHistoryIndex(db);

                // force resync of navigation icons, items, groups, purchase orders and purchase order types
                requestModelSync(db, NavigationItemAsset.class, true);
                requestModelSync(db, NavigationIconAsset.class, true);
                requestModelSync(db, NavigationGroupAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);
                requestModelSync(db, PurchaseOrderTypeAsset.class, true);

            case 15:
                // add sync user history
                createSyncUserHistoryTable(db);
                createSyncUserHistoryIndex(db);

            // Version 16 has no steps of its own and falls into case 17.
            case 16:
            case 17:
                // add user sign in count
                db.execSQL("ALTER TABLE " + Tables.USER + " ADD COLUMN sign_in_count INTEGER");

                // drop dead tables
                db.execSQL("DROP TABLE IF EXISTS 'event_history'");

                // force resync of product var types and product vars
                requestModelSync(db, ProductVarTypeAsset.class, true);
                requestModelSync(db, ProductVarAsset.class, true);
            case 18:
                // recreate purchace orders table
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");
                // Indexes are written out below instead of calling createPurchaseOrderIndex,
                // because that helper would also recreate the purchase_orders_categories indexes.
                // Those survived this drop, so CREATE INDEX would throw on them.
                createPurchaseOrderTable(db);

                // index it
                db.execSQL("CREATE INDEX index_purchase_order_id ON " + Tables.PURCHASE_ORDERS + " (id)");
                // Dropping purchase_orders also removed purchase_orders_delete, so the trigger is
                // created again next.
                db.execSQL("CREATE INDEX index_purchase_order_google_product_id ON " + Tables.PURCHASE_ORDERS + " (google_product_id)");

                // make sure the delete trigger exists
                createPurchaseOrderDeleteTrigger(db);

                // create the media table
                createMediaTable(db);
                // index_media_url is new here; media did not exist before this case.
                createMediaIndex(db);

                // normalize account name case in purchase receipts, flashcard states, category states, user states, answer states and sync user history
                String activeUser = UserHelper.getActiveUser(mContext);

                // With no active user, the account-name rewrite and the call back into UserHelper
                // are skipped.
                if (activeUser != null) {
                    // The same name serves as the new value and the match value. COLLATE NOCASE
                    // folds ASCII letter case, so rows stored as "ALEX" or "alex" become "Alex"
                    // when the active user is "Alex".
                    Object[] accountArgs = new Object[]{activeUser, activeUser};
                    // These tables' UNIQUE keys include account_name and use ON CONFLICT REPLACE,
                    // which also applies to UPDATE. If rows for "alex" and "Alex" share the rest
                    // of a key, the update removes the older one and leaves a single row.
                    db.execSQL("UPDATE " + Tables.PURCHASE_RECEIPTS + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);
                    db.execSQL("UPDATE " + Tables.FLASHCARD_STATES + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);
                    db.execSQL("UPDATE " + Tables.CATEGORY_STATES + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);
                    db.execSQL("UPDATE " + Tables.USER_STATES + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);
                    db.execSQL("UPDATE " + Tables.ANSWER_STATES + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);
                    db.execSQL("UPDATE " + Tables.SYNC_USER_HISTORY + " SET account_name=? WHERE account_name=? COLLATE NOCASE", accountArgs);

                    // Passes the same name back to UserHelper after the rows have been rewritten.
                    UserHelper.setActiveUser(mContext, activeUser);
                }

                // force purchase orders resync
                requestModelSync(db, PurchaseOrderAsset.class, true);

            // flashcard_states gains image_id and image_to_upload here; existing rows get NULL and
            // 0.
            case 19:
                // add scratchpad to categories
                db.execSQL("ALTER TABLE " + Tables.CATEGORIES + " ADD COLUMN scratchpad_enabled INTEGER");

                // add image_id and image_to_upload to flashcard_states
                db.execSQL("ALTER TABLE " + Tables.FLASHCARD_STATES + " ADD COLUMN image_id INTEGER");
                // DEFAULT 0 gives every existing state an image_to_upload value of 0.
                db.execSQL("ALTER TABLE " + Tables.FLASHCARD_STATES + " ADD COLUMN image_to_upload INTEGER DEFAULT 0");

                // flag categories for resync to get scratchpad values
                requestModelSync(db, CategoryAsset.class, true);

            // Version 20 adds only this table drop before falling into 21.
            case 20:
                // remove dead table
                db.execSQL("DROP TABLE IF EXISTS 'opened'");

            // The attachment tables are new at this step; each helper also builds that table's
            // indexes.
            case 21:
                // create attachment tables
                createAttachmentsTableWithIndex(db);
                createAttachmentsCategoriesTableWithIndex(db);
                createPurchaseOrdersAttachmentsTableWithIndex(db);
                createFlashcardsAttachmentsTableWithIndex(db);
                
                // update trigger
                db.execSQL("DROP TRIGGER IF EXISTS '" + Triggers.FLASHCARD_DELETE + "'");
                createFlashcardDeleteTrigger(db);

            case 22:
                // Matches the raw_rationale column that createAnswersTableWithIndex includes for
                // fresh installs.
                db.execSQL("ALTER TABLE " + Tables.ANSWERS + " ADD COLUMN raw_rationale TEXT");
                // false means no broadcast is sent and no priority is given. Since INSERT OR
                // REPLACE writes a whole row, priority falls back to its default of 0 even if it
                // was 1.
                requestModelSync(db, AnswerAsset.class, false);

            case 23:
                // remove dead table
                db.execSQL("DROP TABLE IF EXISTS 'logger'");
                // The only break: the switch stops here, and SyncUtils.syncContent then runs after
                // every upgrade, whichever case it started from.
                break;
        }

        // sync content
        SyncUtils.syncContent();
    }

    /**
     * The flag is written with commit, which returns only after the write, before the broadcast
     * goes out, so a receiver reading the preference sees true. Repeated calls write true again
     * and send one more broadcast each. An upgrade from 14 sends nine: five in case 14, two in
     * case 17, and one each in cases 18 and 19.
     */
    private void sendUpgradingBroadcast() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("SYNC_PRIORITY_ASSETS", true).commit();
        // The action string matches the preference key; the extra asks receivers for the
        // content-update dialog.
        Intent refreshIntent = new Intent("SYNC_PRIORITY_ASSETS");
        refreshIntent.putExtra("SYNC_CONTENT_UPDATE_DIALOG", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
    }

    /**
     * Marks one model for a fresh sync by storing updated_at 0 under its simple class name. With
     * true it also sets priority 1 and sends the upgrade broadcast. For CategoryAsset with true it
     * runs INSERT OR REPLACE INTO sync_history (asset_uri,updated_at,priority) VALUES
     * ('CategoryAsset', 0, 1).
     */
    private void requestModelSync(SQLiteDatabase database, Class<? extends BaseAsset> model, boolean requirePrioritySync) {
        String priorityColumn = "";
        String priorityValue = "";

        // The empty strings leave the column and value lists at two entries; the leading commas
        // keep them valid SQL when the priority parts are added.
        if (requirePrioritySync) {
            sendUpgradingBroadcast();
            priorityColumn = ",priority";
            priorityValue = ", 1";
        }

        // asset_uri is UNIQUE with REPLACE, so an existing row for the model is replaced entirely,
        // and any column left out of the list returns to its default.
        database.execSQL("INSERT OR REPLACE INTO " + Tables.SYNC_HISTORY + " (asset_uri,updated_at" + priorityColumn + ") VALUES ('" + model.getSimpleName() + "', 0" + priorityValue + ");");
    }

    /**
     * One row per asset_uri; a second write for the same asset replaces the row and gets a new
     * autoincrement id.
     */
    private void createSyncHistoryTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.SYNC_HISTORY + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "asset_uri TEXT," +
                "updated_at INTEGER DEFAULT 0," +
                "priority INTEGER DEFAULT 0," +
                "UNIQUE (asset_uri) ON CONFLICT REPLACE" +
                ")");
    }
    
    /**
     * Rows are unique per asset and account, so each account keeps its own updated_at for the same
     * asset.
     */
    private void createSyncUserHistoryTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.SYNC_USER_HISTORY + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "asset_uri TEXT," +
                "updated_at INTEGER DEFAULT 0," +
                "account_name TEXT," +
                "UNIQUE (asset_uri,account_name) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Called in onCreate and again in case 14 after sync_history is dropped; without that drop the
     * second CREATE INDEX would throw.
     */
    private void createSyncHistoryIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_sync_history_asset_uri ON " + Tables.SYNC_HISTORY + " (asset_uri)");
    }
    
    private void createSyncUserHistoryIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_sync_user_history_asset_uri ON " + Tables.SYNC_USER_HISTORY + " (asset_uri)");
    }
    
    /**
     * Dropping purchase_receipts removes this index, so cases 12 and 14 call this again after
     * rebuilding the table.
     */
    private void createPurchaseReceiptStateIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_receipt__id ON " + Tables.PURCHASE_RECEIPTS + " (_id)");
    }

    /**
     * Two indexes, by id and by name; both go away with the table.
     */
    private void createPurchaseOrderTypesIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_order_type_id ON " + Tables.PURCHASE_ORDER_TYPES + " (id)");
        database.execSQL("CREATE INDEX index_purchase_order_type_name ON " + Tables.PURCHASE_ORDER_TYPES + " (name)");
    }

    /**
     * Covers two tables, so both purchase_orders and purchase_orders_categories have to exist
     * first; index names are global in SQLite, so the helper can run only once on a database.
     */
    private void createPurchaseOrderIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_order_id ON " + Tables.PURCHASE_ORDERS + " (id)");
        database.execSQL("CREATE INDEX index_purchase_order_google_product_id ON " + Tables.PURCHASE_ORDERS + " (google_product_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON " + Tables.PURCHASE_ORDERS_CATEGORIES + " (" + PurchaseOrdersCategories.CATEGORY_ID + ")");
        database.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON " + Tables.PURCHASE_ORDERS_CATEGORIES + " (" + PurchaseOrdersCategories.PURCHASE_ORDER_ID + ")");
    }

    /**
     * Called once, in onCreate or in case 14, right after its table helper.
     */
    private void createPurchaseOrdersNavigationItemsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + " (" + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID + ")");
        database.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + " (" + PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID + ")");
    }

    /**
     * Each navigation index helper indexes only id.
     */
    private void createNavigationIconsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_icon_id ON " + Tables.NAVIGATION_ICONS + " (id)");
    }

    private void createNavigationGroupsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_group_id ON " + Tables.NAVIGATION_GROUPS + " (id)");
    }

    private void createNavigationItemsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_item_id ON " + Tables.NAVIGATION_ITEMS + " (id)");
    }

    /**
     * Unique per order, platform receipt and account, with REPLACE; a NULL in any of the three
     * keeps the row from matching another. purchase_order_id is TEXT, which
     * PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE compares against the INTEGER
     * purchase_orders.id.
     */
    private void createPurchaseReceiptStateTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_RECEIPTS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "purchase_order_id TEXT," +
                "platform TEXT," +
                "platform_receipt TEXT," +
                "payment_method TEXT," +
                "purchased_price INTEGER," +
                "purchased_currency TEXT," +
                "purchased_at INTEGER," +
                "mobile_created_at INTEGER," +
                "account_name TEXT," +
                "synced INTEGER DEFAULT 0," +
                "trial_mode INTEGER," +
                "starts_at INTEGER," +
                "expires_at INTEGER," +
                "subscription_data TEXT," +
                "UNIQUE (purchase_order_id,platform_receipt,account_name) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Called in onCreate and after the drops in cases 12 and 18, so this column list is both the
     * fresh schema and the rebuilt one. Color parts are INTEGER except alpha, which is REAL, and
     * is_free defaults to 0.
     */
    private void createPurchaseOrderTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_ORDERS + " (" +
                "id INTEGER PRIMARY KEY," +
                "app_id INTEGER," +
                "name TEXT," +
                "description TEXT," +
                "google_product_id TEXT," +
                "amazon_product_id TEXT," +
                "sort_order INTEGER," +
                "tagline TEXT," +
                "background_color_red INTEGER," +
                "background_color_green INTEGER," +
                "background_color_blue INTEGER," +
                "background_color_alpha REAL," +
                "number_of_questions INTEGER," +
                "number_of_quizzes INTEGER," +
                "purchase_order_type_id INTEGER," +
                "parent_id INTEGER," +
                "is_free INTEGER DEFAULT 0," +
                "tagline_html TEXT," +
                "description_html TEXT," +
                "upgrade_image_url TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Icons, groups and items each have their own table keyed by server id, and items point at the
     * other two through navigation_icon_id and navigation_group_id.
     */
    private void createNavigationIconsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.NAVIGATION_ICONS + " (" +
                "id INTEGER PRIMARY KEY," +
                "filename TEXT," +
                "url TEXT," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");
    }

    private void createNavigationGroupsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.NAVIGATION_GROUPS + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * resource_id is the column CATEGORY_TYPES_JOIN_NAVIGATION_DESTINATION matches against
     * category_types.id.
     */
    private void createNavigationItemsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.NAVIGATION_ITEMS + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "navigation_icon_id INTEGER," +
                "resource_id INTEGER," +
                "navigation_destination TEXT," +
                "navigation_group_id INTEGER," +
                "sort_order INTEGER," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * References PURCHASE_ORDER_ID and CATEGORY_ID; purchase_orders_delete removes this table's
     * rows for a deleted order.
     */
    private void createPurchaseOrdersCategoriesTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_ORDERS_CATEGORIES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                PurchaseOrdersCategories.PURCHASE_ORDER_ID + " INTEGER NOT NULL " + References.PURCHASE_ORDER_ID + "," +
                PurchaseOrdersCategories.CATEGORY_ID + " INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                "UNIQUE (" + PurchaseOrdersCategories.PURCHASE_ORDER_ID + "," + PurchaseOrdersCategories.CATEGORY_ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Also cleared by purchase_orders_delete, on purchase_order_id.
     */
    private void createPurchaseOrdersNavigationItemsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID + " INTEGER NOT NULL " + References.PURCHASE_ORDER_ID + "," +
                PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID + " INTEGER NOT NULL " + References.NAVIGATION_ITEM_ID + "," +
                "UNIQUE (" + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID + "," + PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * Built in onCreate and in case 12; PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE joins it on
     * purchase_orders.purchase_order_type_id.
     */
    private void createPurchaseOrderTypesTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_ORDER_TYPES + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");
    }

    /**
     * One row per url; rows get an autoincrement _id.
     */
    private void createMediaTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.MEDIA + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url TEXT," +
                "UNIQUE (url) ON CONFLICT REPLACE" +
                ")");
    }

    private void createMediaIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_media_url ON " + Tables.MEDIA + " (url)");
    }

    /**
     * Includes v2_answer_id and raw_rationale so a fresh install has the columns that cases 4 and
     * 22 add through ALTER TABLE. index_answer_flashcard_id serves lookups of a card's answers.
     */
    private void createAnswersTableWithIndex(SQLiteDatabase database) {
        // answers
        database.execSQL("CREATE TABLE " + Tables.ANSWERS + " (" +
                "id INTEGER PRIMARY KEY," +
                "flashcard_id INTEGER," +
                "v2_answer_id INTEGER," +
                "text TEXT," +
                "raw_content TEXT," +
                "correct INTEGER," +
                "sort_order INTEGER," +
                "raw_rationale TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // answer indexes
        database.execSQL("CREATE INDEX index_answer_id ON " + Tables.ANSWERS + " (id)");
        database.execSQL("CREATE INDEX index_answer_flashcard_id ON " + Tables.ANSWERS + " (flashcard_id)");
    }

    /**
     * Creates the table and its id index together; called from onCreate and case 21.
     */
    private void createAttachmentsTableWithIndex(SQLiteDatabase database) {
        // attachments
        database.execSQL("CREATE TABLE " + Tables.ATTACHMENTS + " (" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "content_file_name TEXT," +
                "content_content_type TEXT," +
                "content_file_size INTEGER," +
                "content_updated_at TEXT," +
                "content_meta TEXT," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "url TEXT," +
                "small_image_url TEXT," +
                "large_image_url TEXT," +
                "UNIQUE (id) ON CONFLICT REPLACE" +
                ")");

        // attachment indexes
        database.execSQL("CREATE INDEX index_attachments_id ON " + Tables.ATTACHMENTS + " (id)");
    }

    /**
     * Indexed in both directions: by order and by attachment.
     */
    private void createPurchaseOrdersAttachmentsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.PURCHASE_ORDERS_ATTACHMENTS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                PurchaseOrdersAttachments.PURCHASE_ORDER_ID + " INTEGER NOT NULL " + References.PURCHASE_ORDER_ID + "," +
                PurchaseOrdersAttachments.ATTACHMENT_ID + " INTEGER NOT NULL " + References.ATTACHMENTS_ID + "," +
                "UNIQUE (" + PurchaseOrdersAttachments.PURCHASE_ORDER_ID + "," + PurchaseOrdersAttachments.ATTACHMENT_ID + ") ON CONFLICT REPLACE" +
                ")");

        // purchase orders attachments indexes
        database.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON " + Tables.PURCHASE_ORDERS_ATTACHMENTS + " (" + PurchaseOrdersAttachments.PURCHASE_ORDER_ID + ")");
        database.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON " + Tables.PURCHASE_ORDERS_ATTACHMENTS + " (" + PurchaseOrdersAttachments.ATTACHMENT_ID + ")");
    }

    /**
     * Only flashcard_id is indexed, matching flashcard_delete's condition and the lookups of a
     * card's attachments.
     */
    private void createFlashcardsAttachmentsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + Tables.FLASHCARDS_ATTACHMENTS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                FlashcardsAttachments.FLASHCARD_ID + " INTEGER NOT NULL " + References.FLASHCARD_ID + "," +
                FlashcardsAttachments.ATTACHMENT_ID + " INTEGER NOT NULL " + References.ATTACHMENTS_ID + "," +
                "UNIQUE (" + FlashcardsAttachments.FLASHCARD_ID + "," + FlashcardsAttachments.ATTACHMENT_ID + ") ON CONFLICT REPLACE" +
                ")");

        // flashcard attachments indexes
        database.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON " + Tables.FLASHCARDS_ATTACHMENTS + " (" + FlashcardsAttachments.FLASHCARD_ID + ")");
    }

    /**
     * Indexed on both columns, for ATTACHMENTS_CATEGORIES_JOIN_ATTACHMENTS_JOIN_CATEGORIES and for
     * lookups by category.
     */
    private void createAttachmentsCategoriesTableWithIndex(SQLiteDatabase database) {
        // attachments categories
        database.execSQL("CREATE TABLE " + Tables.ATTACHMENTS_CATEGORIES + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                AttachmentsCategories.ATTACHMENT_ID + " INTEGER NOT NULL " + References.ATTACHMENTS_ID + "," +
                AttachmentsCategories.CATEGORY_ID + " INTEGER NOT NULL " + References.CATEGORY_ID + "," +
                "UNIQUE (" + AttachmentsCategories.ATTACHMENT_ID + "," + AttachmentsCategories.CATEGORY_ID + ") ON CONFLICT REPLACE" +
                ")");

        // attachment categories indexes
        database.execSQL("CREATE INDEX index_attachments_categories_attachment_id ON " + Tables.ATTACHMENTS_CATEGORIES + " (" + AttachmentsCategories.ATTACHMENT_ID + ")");
        database.execSQL("CREATE INDEX index_attachments_categories_category_id ON " + Tables.ATTACHMENTS_CATEGORIES + " (" + AttachmentsCategories.CATEGORY_ID + ")");
    }

    /**
     * After a flashcards row is deleted, removes its rows from six link tables by old.id. With
     * recursive triggers on, it also runs when ON CONFLICT REPLACE displaces a flashcard, so the
     * caller has to write the link rows again after replacing a card.
     */
    private void createFlashcardDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_DELETE + " AFTER DELETE ON " + Tables.FLASHCARDS +
                " BEGIN" +
                " DELETE FROM " + Tables.FLASHCARDS_CATEGORIES + " WHERE " + Tables.FLASHCARDS_CATEGORIES + "." + FlashcardsCategories.FLASHCARD_ID + "=old.id;" +
                " DELETE FROM " + Tables.FLASHCARDS_IMAGES + " WHERE " + Tables.FLASHCARDS_IMAGES + "." + FlashcardsImages.FLASHCARD_ID + "=old.id;" +
                " DELETE FROM " + Tables.FLASHCARDS_MNEMONICS + " WHERE " + Tables.FLASHCARDS_MNEMONICS + "." + FlashcardsMnemonics.FLASHCARD_ID + "=old.id;" +
                " DELETE FROM " + Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + " WHERE " + Tables.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS + "." + FlashcardsPartnerIntegrationStandards.FLASHCARD_ID + "=old.id;" +
                " DELETE FROM " + Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + " WHERE " + Tables.FLASHCARDS_TEST_ALIGNMENT_STANDARDS + "." + FlashcardsTestAlignmentStandards.FLASHCARD_ID + "=old.id;" +
                " DELETE FROM " + Tables.FLASHCARDS_ATTACHMENTS + " WHERE " + Tables.FLASHCARDS_ATTACHMENTS + "." + FlashcardsAttachments.FLASHCARD_ID + "=old.id;" +
                " END;");
    }

    /**
     * Removes a deleted case's cases_images rows; the images rows themselves stay.
     */
    private void createCaseDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.CASE_DELETE + " AFTER DELETE ON " + Tables.CASES +
                " BEGIN" +
                " DELETE FROM " + Tables.CASES_IMAGES + " WHERE " + Tables.CASES_IMAGES + "." + CasesImages.CASE_ID + "=old.id;" +
                " END;");
    }

    /**
     * Clears both categories_mnemonics and mnemonics_images for the deleted mnemonic.
     */
    private void createMnemonicDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.MNEMONIC_DELETE + " AFTER DELETE ON " + Tables.MNEMONICS +
                " BEGIN" +
                " DELETE FROM " + Tables.CATEGORIES_MNEMONICS + " WHERE " + Tables.CATEGORIES_MNEMONICS + "." + CategoriesMnemonics.MNEMONIC_ID + "=old.id;" +
                " DELETE FROM " + Tables.MNEMONICS_IMAGES + " WHERE " + Tables.MNEMONICS_IMAGES + "." + MnemonicsImages.MNEMONIC_ID + "=old.id;" +
                " END;");
    }

    /**
     * Removes categories_web_pages rows that point at the deleted page.
     */
    private void createWebPageDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.WEBPAGE_DELETE + " AFTER DELETE ON " + Tables.WEB_PAGES +
                " BEGIN" +
                " DELETE FROM " + Tables.CATEGORIES_WEB_PAGES + " WHERE " + Tables.CATEGORIES_WEB_PAGES + "." + CategoriesWebPages.WEB_PAGE_ID + "=old.id;" +
                " END;");
    }

    /**
     * Matches on old._id because answer_states.flashcard_state_id references flashcard_states._id.
     * Replacing a state for the same card, category and account clears the old answer_states only
     * while recursive triggers are on.
     */
    private void createFlashcardStateDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_STATES_DELETE + " AFTER DELETE ON " + Tables.FLASHCARD_STATES +
                " BEGIN" +
                " DELETE FROM " + Tables.ANSWER_STATES + " WHERE " + Qualified.ANSWER_STATES_FLASHCARD_STATE_ID + "=old._id;" +
                " END;");
    }

    /**
     * Created in onCreate, in case 12, and again in case 18 after purchase_orders is dropped,
     * which also drops this trigger.
     */
    private void createPurchaseOrderDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER " + Triggers.PURCHASE_ORDERS_DELETE + " AFTER DELETE ON " + Tables.PURCHASE_ORDERS +
                " BEGIN" +
                " DELETE FROM " + Tables.PURCHASE_ORDERS_CATEGORIES + " WHERE " + Tables.PURCHASE_ORDERS_CATEGORIES + "." + PurchaseOrdersCategories.PURCHASE_ORDER_ID + "=old.id;" +
                " DELETE FROM " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + " WHERE " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + "." + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID + "=old.id;" +
                " END;");
    }
}

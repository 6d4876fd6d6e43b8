/*
 * Lists the content URI patterns that DatabaseProviderUriMatcher registers, each with a numeric
 * match code, a path pattern under the provider authority, a content type string built through
 * DatabaseContract when the constant is created, and a table value that may be null. The matcher
 * walks values() in declaration order, registers each path with Android's UriMatcher under its
 * code, and keeps a code-to-constant SparseArray so a matched code turns back into the constant.
 * Because UriMatcher takes the first child that fits a segment and does not backtrack, a literal
 * segment must be declared before a "*" sibling under the same parent, so the order of constants
 * is part of their meaning.
 */
package com.qualadex.android.provider;

/**
 * Adding a constant registers a new pattern with no other change, since the matcher iterates
 * values(); pick a code not yet used and place the constant so its literal segments come before
 * any "*" sibling.
 */
public enum DatabaseUriEnum {

    /**
     * Collection patterns like this one use the directory content type (item false) and name a
     * table; patterns ending in a single "*" id are mostly item types with a null table, as
     * FLASHCARDS_ID shows.
     */
    FLASHCARDS (100,                                "flashcards",                                               "flashcard",                                false, "flashcards"),
    FLASHCARDS_MNEMONIC_CATEGORY_ID (101,           "flashcards/mnemonic_category_id/*",                        "flashcard",                                false, "flashcards"),
    FLASHCARDS_ID_CATEGORIES (102,                  "flashcards/*/categories",                                  "category",                                 false, "flashcards_categories"),
    /**
     * A null table also appears on collection patterns like this one, so a null table does not by
     * itself mean a single-item URI.
     */
    FLASHCARDS_ID_ANSWERS (103,                     "flashcards/*/answers",                                     "answer",                                   false, null),
    FLASHCARDS_ID_IMAGES (104,                      "flashcards/*/images",                                      "image",                                    false, "flashcards_images"),
    FLASHCARDS_ID_MNEMONICS (105,                   "flashcards/*/mnemonics",                                   "mnemonic",                                 false, "flashcards_mnemonics"),
    FLASHCARDS_ID_PARTNER_INTEGRATION_STANDARDS (106, "flashcards/*/partner_integration_standards",             "standard",                                 false, "flashcards_partner_integration_standards"),
    FLASHCARDS_ID_TEST_ALIGNMENT_STANDARDS (107,    "flashcards/*/test_alignment_standards",                    "standard",                                 false, "flashcards_test_alignment_standards"),
    FLASHCARDS_ID_ATTACHMENTS (108,                 "flashcards/*/attachments",                                 "attachments",                              false, "flashcards_attachments"),
    /**
     * Its deeper siblings reuse the same wildcard node, so their order relative to this constant
     * does not matter; only literal siblings of "*" such as mnemonic_category_id must come first.
     */
    FLASHCARDS_ID (109,                             "flashcards/*",                                             "flashcard",                                true, null),

    CATEGORIES (200,                                "categories",                                               "category",                                 false, "categories"),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID (201, "categories/*/flashcards/flashcard_status_id/*",         "flashcard",                                false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED (202, "categories/*/flashcards/flashcard_state_unanswered/*",  "flashcard",                      false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS (203, "categories/*/flashcards/flashcard_saved_status", "flashcard",                                   false, null),
    CATEGORIES_ID_FLASHCARDS (204,                  "categories/*/flashcards",                                  "flashcard",                                false, "flashcards_categories"),
    CATEGORIES_ID_MNEMONICS (205,                   "categories/*/mnemonics",                                   "mnemonic",                                 false, "categories_mnemonics"),
    CATEGORIES_ID_WEB_PAGES (206,                   "categories/*/web_pages",                                   "web_page",                                 false, "categories_web_pages"),
    CATEGORIES_ID_ATTACHMENTS (207,                 "categories/*/attachments",                                 "attachments",                              false, "attachments_categories"),
    CATEGORIES_ID (208,                             "categories/*",                                             "category",                                 true, null),

    ANSWERS (300,                                   "answers",                                                  "answer",                                   false, "answers"),
    ANSWERS_ID (301,                                "answers/*",                                                "answer",                                   true, null),

    IMAGES (400,                                    "images",                                                   "image",                                    false, "images"),
    IMAGES_ID (401,                                 "images/*",                                                 "image",                                    true, null),

    SYNC_HISTORY (500,                              "sync_history",                                             "sync_history",                             false, "sync_history"),
    /**
     * The asset_uri segment is a literal and the only child of sync_history, so sync_history/x
     * finds no child and does not match; a URI placed in the "*" slot must fit in one path
     * segment, with any slashes percent-encoded.
     */
    SYNC_HISTORY_ASSET_URI (501,                    "sync_history/asset_uri/*",                                 "sync_history",                             true, "sync_history"),

    CASES (600,                                     "cases",                                                    "case",                                     false, "cases"),
    CASES_ID_IMAGES (601,                           "cases/*/images",                                           "image",                                    false, "cases_images"),
    CASES_ID (602,                                  "cases/*",                                                  "case",                                     true, null),

    MNEMONICS (700,                                 "mnemonics",                                                "mnemonic",                                 false, "mnemonics"),
    /**
     * Uses the same categories_mnemonics table as CATEGORIES_ID_MNEMONICS and
     * CATEGORIES_MNEMONICS.
     */
    MNEMONICS_ID_CATEGORIES (701,                   "mnemonics/*/categories",                                   "category",                                 false, "categories_mnemonics"),
    MNEMONICS_ID_IMAGES (702,                       "mnemonics/*/images",                                       "image",                                    false, "mnemonics_images"),
    MNEMONICS_ID (703,                              "mnemonics/*",                                              "mnemonic",                                 true, null),

    PRODUCT_VAR_TYPES (800,                         "product_var_types",                                        "product_var_type",                         false, "product_var_types"),
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS (801,        "product_var_types/*/product_vars",                         "product_var_type",                         false, null),
    PRODUCT_VAR_TYPES_ID (802,                      "product_var_types/*",                                      "product_var_type",                         true, null),

    PRODUCT_VARS (900,                              "product_vars",                                             "product_var",                              false, "product_vars"),
    PRODUCT_VARS_ID (901,                           "product_vars/*",                                           "product_var",                              true, null),

    APP (1000,									   	"app",									    				"app",									    				false, "app"),

    CATEGORY_TYPES (1100,                           "category_types",                                           "category_type",                            false, "category_types"),
    CATEGORY_TYPES_NAVIGATION_DESTINATION (1101,    "category_types/navigation_destination",                    "category_type",                            false, "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id"),
    CATEGORY_TYPES_NAVIGATION_DESTINATION_TYPE (1102, "category_types/navigation_destination/*",               "category_type",                            false, null),
    CATEGORY_TYPES_ID (1103,                        "category_types/*",                                         "category_type",                            true, null),

    WEB_PAGES (1200,                                "web_pages",                                                "web_page",                                 false, "web_pages"),
    /**
     * Uses the same categories_web_pages table as CATEGORIES_ID_WEB_PAGES and
     * CATEGORIES_WEB_PAGES.
     */
    WEB_PAGES_ID_CATEGORIES (1201,                  "web_pages/*/categories",                                   "category",                                 false, "categories_web_pages"),
    WEB_PAGES_ID (1202,                             "web_pages/*",                                              "web_page",                                 true, null),

    STANDARDS (1300,                                "standards",                                                "standard",                                 false, "standards"),
    STANDARDS_ID (1301,                             "standards/*",                                              "standard",                                 true, null),

    EXAM_STRATEGIES (1400,                          "exam_strategies",                                          "exam_strategy",                            false, "exam_strategies"),
    EXAM_STRATEGIES_ID (1401,                       "exam_strategies/*",                                        "exam_strategy",                            true, null),

    STUDY_STRATEGIES (1500,                         "study_strategies",                                         "study_strategy",                           false, "study_strategies"),
    STUDY_STRATEGIES_ID (1501,                      "study_strategies/*",                                       "study_strategy",                           true, null),

    MENUS (1600,                                    "menus",                                                    "menu",                                     false, "menus"),
    /**
     * The title fills the "*" slot, so it must be a single path segment, with any slash
     * percent-encoded.
     */
    MENUS_TITLE (1601,                              "menus/*",                                                  "menu",                                     true, null),

    PURCHASE_ORDERS (1700,                          "purchase_orders",                                          "purchase_order",                           false, "purchase_orders"),
    /**
     * The owned, owned_expired and owned_trial literals are declared before
     * PURCHASE_ORDER_ID_CATEGORIES creates the "*" child, which keeps purchase_orders/owned at
     * 1701 instead of reading owned as an order id with code 1707; all three name
     * purchase_orders_categories as their table.
     */
    PURCHASE_ORDERS_OWNED (1701,                    "purchase_orders/owned",                                    "purchase_order",                           false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED (1702,    "purchase_orders/owned_expired",                                  "purchase_order",                           false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL (1703,      "purchase_orders/owned_trial",                              "purchase_order",                           false, "purchase_orders_categories"),
    PURCHASE_ORDER_ID_CATEGORIES (1704,             "purchase_orders/*/categories",                             "purchase_order",                           false, "purchase_orders_categories"),
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS (1705,       "purchase_orders/*/navigation_items",                       "purchase_order",                           false, "purchase_orders_navigation_items"),
    PURCHASE_ORDER_ID_ATTACHMENTS (1706,            "purchase_orders/*/attachments",                            "purchase_order",                           false, "purchase_orders_attachments"),
    PURCHASE_ORDER_ID (1707,                        "purchase_orders/*",                                        "purchase_order",                           true, null),

    /**
     * Codes only need to be distinct, so these continue the 1700 block; if two constants shared a
     * code, the code-to-constant map would keep only the later one in values() order.
     */
    PURCHASE_ORDER_TYPES (1708,                     "purchase_order_types",                                     "purchase_order_type",                      false, "purchase_order_types"),
    PURCHASE_ORDER_TYPES_ID (1709,                  "purchase_order_types/*",                                   "purchase_order_type",                      true, null),

    /**
     * These three have only collection patterns: answer_statuses/3 finds no child, UriMatcher
     * returns NO_MATCH, and matchUri turns that into UnsupportedOperationException.
     */
    ANSWER_STATUSES (1800,                          "answer_statuses",                                          "answer_status",                            false, "answer_statuses"),
    CATEGORY_STATUSES (1900,                        "category_statuses",                                        "category_status",                          false, "category_statuses"),
    FLASHCARD_STATUSES (2000,                       "flashcard_statuses",                                       "flashcard_status",                         false, "flashcard_statuses"),

    MATHML_IMAGES (2100,                            "mathml_images",                                            "mathml_image",                             false, "mathml_images"),
    MATHML_IMAGES_NAME (2101,                      "mathml_images/*",                                           "mathml_image",                             true, null),

    USER (2200,                                     "user",                                                     "user",                                     false, "user"),
    /**
     * Although it addresses one account name, item is false, so its contentType is the directory
     * type, and it shares the user table with USER.
     */
    USER_ACCOUNT_NAME (2201,                        "user/*",                                                   "user",                                     false, "user"),

    MNEMONICS_FTS (2500,                   "mnemonics_fts",                                                "mnemonic_fts",                             false, "mnemonics_fts"),
    /**
     * Any single segment fills each "*"; since "*" never spans a slash, a value containing "/"
     * must be percent-encoded into one segment, because UriMatcher compares the decoded path
     * segments.
     */
    MNEMONICS_FTS_SEARCH_CATEGORY_TYPE_ID (2501,    "mnemonics_fts/*/category_types/*",                         "mnemonic_fts",                             false, null),

    NAVIGATION_ICONS (2600,                         "navigation_icons",                                         "navigation_icon",                          false, "navigation_icons"),
    NAVIGATION_ICONS_ID (2601,                      "navigation_icons/*",                                       "navigation_icon",                          true, null),

    NAVIGATION_ITEMS (2700,                         "navigation_items",                                         "navigation_item",                          false, "navigation_items"),
    /**
     * Both deeper paths hang under the navigation_items "*" node that NAVIGATION_ITEMS_ID later
     * marks with 2703, and owned is a literal child of purchase_orders, so
     * navigation_items/4/purchase_orders/owned resolves to 2702.
     */
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS (2701,      "navigation_items/*/purchase_orders",                       "purchase_order",                           false, null),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED (2702, "navigation_items/*/purchase_orders/owned",                "purchase_order",                           false, null),
    NAVIGATION_ITEMS_ID (2703,                      "navigation_items/*",                                       "navigation_item",                          true, null),

    NAVIGATION_GROUPS (2800,                        "navigation_groups",                                        "navigation_group",                         false, "navigation_groups"),
    NAVIGATION_GROUPS_ID (2801,                     "navigation_groups/*",                                      "navigation_group",                         true, null),

    SYNC_USER_HISTORY (2900,                        "sync_user_history",                                        "sync_user_history",                        false, "sync_user_history"),
    /**
     * Built like SYNC_HISTORY_ASSET_URI: item type, a named table, and a literal asset_uri segment
     * as the only child.
     */
    SYNC_USER_HISTORY_ASSET_URI (2901,              "sync_user_history/asset_uri/*",                            "sync_user_history",                        true, "sync_user_history"),

    MEDIA (3000,                                    "media",                                                    "media",                                    false, "media"),
    /**
     * The URL in the "*" slot has to arrive as a single percent-encoded segment, or its slashes
     * split it and nothing matches.
     */
    MEDIA_URL (3001,                                "media/*",                                                  "media",                                    true, null),

    ATTACHMENTS (3100,                              "attachments",                                              "attachments",                              false, "attachments"),
    ATTACHMENTS_CATEGORY_TYPE_ID (3101,             "attachments/category_types/*",                             "attachments",                              false, null),
    ATTACHMENTS_ID (3102,                           "attachments/*",                                            "attachments",                              true, null),

    /**
     * The 4000 block exposes each link table by a bare path with no item pattern; for example
     * FLASHCARDS_CATEGORIES and the nested FLASHCARDS_ID_CATEGORIES name the same
     * flashcards_categories table.
     */
    FLASHCARDS_CATEGORIES (4000,                    "flashcards_categories",                                    "flashcard_category",                       false, "flashcards_categories"),
    FLASHCARDS_IMAGES (4001,                        "flashcards_images",                                        "flashcard_image",                          false, "flashcards_images"),
    FLASHCARDS_MNEMONICS (4002,                     "flashcards_mnemonics",                                     "flashcard_mnemonic",                       false, "flashcards_mnemonics"),
    FLASHCARDS_PARTNER_INTEGRATION_STANDARDS (4003, "flashcards_partner_integration_standards",                 "flashcard_partner_integration_standard",   false, "flashcards_partner_integration_standards"),
    FLASHCARDS_TEST_ALIGNMENT_STANDARDS (4004,      "flashcards_test_alignment_standards",                      "flashcard_test_alignment_standard",        false, "flashcards_test_alignment_standards"),
    FLASHCARDS_ATTACHMENTS (4005,                   "flashcards_attachments",                                   "flashcard_attachment",                     false, "flashcards_attachments"),
    CASES_IMAGES (4006,                             "cases_images",                                             "case_image",                               false, "cases_images"),
    CATEGORIES_MNEMONICS (4007,                     "categories_mnemonics",                                     "category_mnemonic",                        false, "categories_mnemonics"),
    CATEGORIES_WEB_PAGES (4008,                     "categories_web_pages",                                     "category_web_page",                        false, "categories_web_pages"),
    MNEMONICS_IMAGES (4009,                         "mnemonics_images",                                         "mnemonic_image",                           false, "mnemonics_images"),
    PURCHASE_ORDERS_CATEGORIES (4010,               "purchase_orders_categories",                               "purchase_orders_categories",               false, "purchase_orders_categories"),
    PURCHASE_ORDERS_NAVIGATION_ITEMS (4011,         "purchase_orders_navigation_items",                         "purchase_orders_navigation_items",         false, "purchase_orders_navigation_items"),
    PURCHASE_ORDERS_ATTACHMENTS (4012,              "purchase_orders_attachments",                              "purchase_orders_attachments",              false, "purchase_orders_attachments"),
    ATTACHMENTS_CATEGORIES (4013,                   "attachments_categories",                                   "attachments_categories",                   false, "attachments_categories"),

    /**
     * Shares its first segment with FLASHCARDS_CATEGORIES: the literal flashcard_id child hangs
     * under that node, so flashcards_categories still resolves to 4000 and
     * flashcards_categories/flashcard_id/3/category_id/9 to 5000.
     */
    FLASHCARDS_CATEGORIES_FLASHCARD_ID_CATEGORY_ID (5000, "flashcards_categories/flashcard_id/*/category_id/*", "flashcard_category",                      true, null),

    /**
     * Every state and receipt pattern from 8100 up has a null table, collections included.
     */
    FLASHCARD_STATES (8100,                         "flashcard_states",                                           "flashcard_state",                          false, null),
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID (8101, "flashcard_states/flashcard_id/*/category_id/*",              "flashcard_state",                          false, null),
    FLASHCARD_STATES_RESET (8102,                   "flashcard_states/reset",                                     "flashcard_state",                          false, null),
    FLASHCARD_STATE_ID (8103,                       "flashcard_states/*",                                         "flashcard_state",                          true, null),

    CATEGORY_STATES (8200,                          "category_states",                                            "category_state",                           false, null),
    CATEGORY_STATE_CATEGORY_ID (8201,               "category_states/category_id/*",                              "category_state",                           false, null),
    CATEGORY_STATES_RESET (8202,                    "category_states/reset",                                      "category_state",                           false, null),
    CATEGORY_STATE_ID (8203,                        "category_states/*",                                          "category_state",                           true, null),

    USER_STATES (8300,                              "user_states",                                                "user_state",                               false, null),
    USER_STATES_RESET (8301,                        "user_states/reset",                                          "user_state",                               false, null),
    USER_STATE_ID (8302,                            "user_states/*",                                              "user_state",                               true, null),

    ANSWER_STATES (8400,                             "answer_states",                                             "answer_state",                             false, null),
    ANSWER_STATES_FLASHCARD_STATE_URI (8401,         "answer_states/flashcard_state/*",                           "answer_state",                             true, null),
    ANSWER_STATES_RESET (8402,                       "answer_states/reset",                                       "answer_state",                             false, null),
    ANSWER_STATE_ID (8403,                           "answer_states/*",                                           "answer_state",                             true, null),

    /**
     * DatabaseObserver acts only on this collection code; a change posted for purchase_receipts/5
     * matches 8501 and triggers nothing there.
     */
    PURCHASE_RECEIPTS (8500,                        "purchase_receipts",                                          "purchase_receipt",                         false, null),
    PURCHASE_RECEIPT_ID (8501,                      "purchase_receipts/*",                                        "purchase_receipt",                         true, null);

    /**
     * Serves as both the UriMatcher code and the SparseArray key, so it must be unique across
     * constants and must differ from UriMatcher.NO_MATCH (-1), which matchUri turns into
     * UnsupportedOperationException.
     */
    public int code;
    /**
     * Relative to the authority; each "*" stands for exactly one path segment of any text, and
     * literal segments must be declared ahead of a "*" sibling.
     */
    public String path;
    /**
     * Set once from the item flag; the flag itself is not kept, so contentType is the only place
     * the item/directory choice shows.
     */
    public String contentType;
    /**
     * Null for many entries and a join clause for CATEGORY_TYPES_NAVIGATION_DESTINATION, so it is
     * not always a plain table name.
     */
    public String table;

    /**
     * @param code Unique number to hold mapping between uri and the code in the uri matcher
     * @param path Content provider path (e.g. flashcards)
     * @param contentTypeId Id the content type for that certain uri is built from
     * @param item True if matches one item
     * @param table Table associated with the uri
     */
    private DatabaseUriEnum(int code, String path, String contentTypeId, boolean item, String table) {
        // Constants are built in declaration order during enum class initialization, the same
        // order values() returns and therefore the UriMatcher registration order.
        this.code = code;
        this.path = path;
        // For example FLASHCARDS_ID (item true) gets makeContentItemType("flashcard"), while
        // FLASHCARDS (item false) gets makeContentType("flashcard").
        this.contentType = item ? DatabaseContract.makeContentItemType(contentTypeId) : DatabaseContract.makeContentType(contentTypeId);
        this.table = table;
    }
}

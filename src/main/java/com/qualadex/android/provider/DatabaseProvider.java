/*
 * Serves the app's SQLite data through Android's ContentProvider interface, turning each incoming
 * URI into a DatabaseUriEnum with DatabaseProviderUriMatcher and letting that enum choose the
 * tables, joins and filters. Reads go through buildExpandedSelection, which can join related
 * tables, filter on published flags and limit per-user tables to the current account. Update and
 * delete use buildSimpleSelection, which always targets one table. Inserts write with
 * insertWithOnConflict using REPLACE and return a URI chosen per enum. query, insert, update,
 * delete and applyBatch share one DatabaseHelper; delete on the base URI closes, deletes and
 * recreates the database, and changes are announced through the ContentResolver unless the URI
 * marks a sync adapter call.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * query, insert, update, delete and applyBatch are synchronized on this instance, so calls to one
 * provider run one at a time. applyBatch re-enters insert, update and delete through
 * ContentProviderOperation.apply on the same thread, which Java's reentrant monitors allow.
 * getType and onCreate take no lock.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * deleteDatabase swaps in a new helper, so every data method reads this field again on each
     * call to get its SQLiteDatabase instead of keeping one.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Resolves URIs to DatabaseUriEnum values with matchUri; query also maps the enum's code back
     * with matchCode.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Both collaborators are built once, and returning true reports to the framework that the
        // provider loaded.
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    /**
     * Drops the whole database and starts over with a fresh helper; only delete with the base
     * content URI calls it. When getContext returns null nothing is deleted, yet delete still
     * reports one affected row.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");

        Context context = getContext();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // A client for a fixed authority is acquired and, if one came back, released at
                // once; no call is made through it in between.
                ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient("com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider");
                if (contentProviderClient != null) {
                    contentProviderClient.release();
                }
            }
            // The old helper is closed before the database is deleted and only then replaced, so
            // once this returns mOpenHelper never refers to a helper for the removed database.
            mOpenHelper.close();
            DatabaseHelper.deleteDatabase(context);
            mOpenHelper = new DatabaseHelper(context);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // Returns the MIME type stored on the matched enum without touching the database.
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);
        return matchingUriEnum.contentType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Finds the enum for the URI, lets buildExpandedSelection set the FROM clause and fixed
        // filters, supplies a default projection for a few URI families, then adds the caller's
        // selection and runs the query on the readable database. The returned cursor is tied to
        // the request URI, so a later notifyChange on that URI tells its observers to reload.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);
        // The enum's numeric code is passed on, and buildExpandedSelection maps it back through
        // matchCode, throwing UnsupportedOperationException when no enum has that code.
        final SelectionBuilder builder = buildExpandedSelection(uri, matchingUriEnum.code);
        // Whether the query uses SELECT DISTINCT is read from the URI itself by
        // DatabaseContractHelper, not from the enum.
        final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);
        // Only these families get a default projection and only when the caller passed null; a
        // caller-supplied projection always wins, and every other URI passes null on unchanged.
        switch(matchingUriEnum) {
            case CATEGORY_STATES:
                if (projection == null) {
                    projection = CategoryState.PROJECTION;
                }
                break;
            case FLASHCARD_STATES:
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID:
                if (projection == null) {
                    projection = FlashcardState.PROJECTION;
                }
                break;
            case PURCHASE_ORDERS:
            case PURCHASE_ORDER_ID:
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                if (projection == null) {
                    projection = PurchaseOrderAsset.PROJECTION;
                }
                break;
            // The owned-order URIs read from purchase_receipts joined to purchase orders, so their
            // default is the join projection rather than the plain order projection.
            case PURCHASE_ORDERS_OWNED:
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL:
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED:
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED:
                if (projection == null) {
                    projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                }
                break;
        }
        // The caller's selection and arguments reach the builder only after the URI case has set
        // its own tables and conditions.
        final Cursor cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder, null);
        Context context = getContext();
        if (context != null) {
            // Without a context the cursor goes back with no notification URI and will not hear
            // about later changes.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Starts with a generic REPLACE insert into the enum's table when the enum has one, then
        // the switch either performs an account-stamped insert or only chooses the URI to return.
        // Most returned URIs are built from a key read out of values (id, name, key, title or a
        // link column); getAsString gives null for a missing key, and that null goes to the
        // contract builder.
        Uri newUri;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);
        /* Insert the object with the table name first. The switch statement below will handle cases
         * where bulk insert replace is required, or anything using the entire content value.
         */
        if (matchingUriEnum.table != null) {
            // CONFLICT_REPLACE removes any row that clashes on a unique or primary key before
            // writing, so inserting id 5 twice leaves one row holding the second set of values.
            // The URI is notified right away, before the switch runs.
            db.insertWithOnConflict(matchingUriEnum.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        switch (matchingUriEnum) {
            case CATEGORY_STATES: {
                // The caller's ContentValues is changed in place: account_name is set to the
                // override or active user, or to NULL when neither exists, before the REPLACE
                // insert into category_states. The returned URI uses the row id that
                // insertWithOnConflict gives back, which is -1 when the insert fails.
                values.put("account_name", getCurrentAccountName(uri, false));
                final long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                newUri = DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
                break;
            }
            case FLASHCARD_STATES: {
                // Same account stamping as the category-state case, for flashcard_states; the new
                // row is then addressed by its generated row id, not by any column in values.
                values.put("account_name", getCurrentAccountName(uri, false));
                final long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                newUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
                break;
            }
            // This and every other case that only assigns newUri writes nothing itself; the row
            // was stored, and observers notified, only if the enum carries a table for the generic
            // insert above.
            case PURCHASE_ORDERS:
                newUri = DatabaseContract.PurchaseOrders.CONTENT_URI;
                break;
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                // The returned URI is the purchase-order directory of the navigation item whose id
                // is in values, not a URI for a single inserted row.
                newUri = DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
                break;
            case FLASHCARDS:
                newUri = DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
                break;
            case FLASHCARDS_ID_CATEGORIES:
                // For link-table inserts such as this one, the returned URI points at the linked
                // record, here the category named by category_id, rather than at the link row.
                newUri = DatabaseContract.Categories.buildCategoryUri(values.getAsString("category_id"));
                break;
            case FLASHCARDS_ID_IMAGES:
                newUri = DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
                break;
            case FLASHCARDS_ID_MNEMONICS:
                newUri = DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
                break;
            case FLASHCARDS_ID_PARTNER_INTEGRATION_STANDARDS:
                newUri = DatabaseContract.Standards.buildStandardUri(values.getAsString("standard_id"));
                break;
            case FLASHCARDS_ID_TEST_ALIGNMENT_STANDARDS:
                newUri = DatabaseContract.Standards.buildStandardUri(values.getAsString("standard_id"));
                break;
            case FLASHCARDS_ID_ATTACHMENTS:
                newUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
                break;
            case CATEGORIES:
                newUri = DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
                break;
            case CATEGORIES_ID_MNEMONICS:
                newUri = DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("mnemonic_id"));
                break;
            case CATEGORIES_ID_WEB_PAGES:
                newUri = DatabaseContract.WebPages.buildWebPageUri(values.getAsString("web_page_id"));
                break;
            case CATEGORIES_ID_ATTACHMENTS:
                newUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
                break;
            case CATEGORY_TYPES:
                newUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
                break;
            case ANSWERS:
                newUri = DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
                break;
            case IMAGES:
                newUri = DatabaseContract.Images.buildImageUri(values.getAsString("id"));
                break;
            case MATHML_IMAGES:
                // MathML images are keyed by name, so the URI is built from the name column
                // instead of an id.
                newUri = DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
                break;
            // The asset-URI form and the plain form of sync history return the same history URI
            // built from the id in values.
            case SYNC_HISTORY_ASSET_URI:
            case SYNC_HISTORY:
                newUri = DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
                break;
            // User sync history also builds its URI with the SyncHistory contract helper, so both
            // history tables hand back URIs of the same shape.
            case SYNC_USER_HISTORY_ASSET_URI:
            case SYNC_USER_HISTORY:
                newUri = DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
                break;
            case CASES:
                newUri = DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
                break;
            case CASES_ID_IMAGES:
                newUri = DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
                break;
            case MNEMONICS:
                newUri = DatabaseContract.Mnemonics.buildMnemonicUri(values.getAsString("id"));
                break;
            case MNEMONICS_ID_IMAGES:
                newUri = DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
                break;
            case PRODUCT_VAR_TYPES:
                // Product variable types are addressed by their key column, both here and in the
                // directory case further down.
                newUri = DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
                break;
            case PRODUCT_VARS:
                newUri = DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
                break;
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS:
                newUri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
                break;
            case APP:
                newUri = DatabaseContract.App.CONTENT_URI;
                break;
            case WEB_PAGES:
                newUri = DatabaseContract.WebPages.buildWebPageUri(values.getAsString("id"));
                break;
            case STANDARDS:
                newUri = DatabaseContract.Standards.buildStandardUri(values.getAsString("id"));
                break;
            case EXAM_STRATEGIES:
                newUri = DatabaseContract.ExamStrategies.buildExamStrategyUri(values.getAsString("id"));
                break;
            case STUDY_STRATEGIES:
                newUri = DatabaseContract.StudyStrategies.buildStudyStrategyUri(values.getAsString("id"));
                break;
            case MENUS:
                // Menus are addressed by their title column.
                newUri = DatabaseContract.Menus.buildMenuUri(values.getAsString("title"));
                break;
            case PURCHASE_ORDER_ID_CATEGORIES:
                newUri = DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
                break;
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS:
                newUri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
                break;
            case PURCHASE_ORDER_ID_ATTACHMENTS:
                newUri = DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
                break;
            case PURCHASE_ORDER_TYPES:
                newUri = DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
                break;
            case ANSWER_STATUSES:
                // Status and list tables that have no per-row address return their collection
                // CONTENT_URI.
                newUri = DatabaseContract.AnswerStatuses.CONTENT_URI;
                break;
            case CATEGORY_STATUSES:
                newUri = DatabaseContract.CategoryStatuses.CONTENT_URI;
                break;
            case FLASHCARD_STATUSES:
                newUri = DatabaseContract.FlashcardStatuses.CONTENT_URI;
                break;
            case MNEMONICS_FTS:
                newUri = DatabaseContract.MnemonicsFts.CONTENT_URI;
                break;
            case USER:
            case USER_ACCOUNT_NAME:
                // Both user URI forms return the user collection URI, whatever account name the
                // request URI carried.
                newUri = DatabaseContract.User.CONTENT_URI;
                break;
            // Receipts, user states and answer states follow the same account-stamped REPLACE
            // insert as the state tables above, each returning a URI built from the new row id.
            case PURCHASE_RECEIPTS: {
                values.put("account_name", getCurrentAccountName(uri, false));
                final long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                newUri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
                break;
            }
            case USER_STATES: {
                values.put("account_name", getCurrentAccountName(uri, false));
                final long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                newUri = DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
                break;
            }
            case ANSWER_STATES: {
                values.put("account_name", getCurrentAccountName(uri, false));
                final long id = db.insertWithOnConflict("answer_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                newUri = DatabaseContract.AnswerStates.buildAnswerStateUri(String.valueOf(id));
                break;
            }
            case NAVIGATION_ICONS:
                newUri = DatabaseContract.NavigationIcons.CONTENT_URI;
                break;
            case NAVIGATION_ICONS_ID:
                newUri = DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
                break;
            case NAVIGATION_GROUPS:
                newUri = DatabaseContract.NavigationGroups.CONTENT_URI;
                break;
            case NAVIGATION_GROUPS_ID:
                newUri = DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
                break;
            case NAVIGATION_ITEMS:
                newUri = DatabaseContract.NavigationItems.CONTENT_URI;
                break;
            case NAVIGATION_ITEMS_ID:
                newUri = DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
                break;
            case MEDIA:
                newUri = DatabaseContract.Media.CONTENT_URI;
                break;
            case ATTACHMENTS:
                newUri = DatabaseContract.Attachments.CONTENT_URI;
                break;
            case ATTACHMENTS_ID:
                newUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
                break;
            // Unknown enums throw here, but when such an enum has a table the generic insert and
            // its notification have already happened by this point.
            default:
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }

        return newUri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Uses the single-table selection, adds the caller's selection and returns the count of
        // changed rows that the builder reports.
        int retVal;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        retVal = builder.where(selection, selectionArgs).update(db, values);
        // Observers are notified even when zero rows matched, unless the URI marks a sync adapter
        // call.
        notifyChange(uri);
        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int retVal;
        // Only an exact match with the base content URI wipes the database; any longer URI takes
        // the normal per-table delete below.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            // The wipe reports a fixed 1, not a count of removed rows.
            retVal = 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            // buildSimpleSelection throws UnsupportedOperationException for any URI it does not
            // list, before any row is touched.
            retVal = builder.where(selection, selectionArgs).delete(db);
            notifyChange(uri);
        }
        return retVal;
    }

    /**
     * Runs every operation inside one transaction on the writable database, passing each the
     * shared results array so an operation can refer back to earlier results by index.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // beginTransaction pairs with endTransaction in the finally block; the work commits only
        // if setTransactionSuccessful ran, so an exception from any operation rolls back every
        // earlier one in the batch.
        db.beginTransaction();
        final ContentProviderResult[] results;
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // apply calls back into this provider's insert, update or delete; results fill in
                // order, so operation i can only use results at smaller indexes.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Change notifications sent by the individual operations have already gone out before
            // this commit is reached.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // results is returned only after the finally block; when an operation throws, the
        // exception propagates and nothing is returned.
        return results;
    }

    /**
     * Sends a change for the URI only when DatabaseContractHelper reports that it did not come
     * from a sync adapter and a context exists; the null observer argument means no observer is
     * left out.
     */
    private void notifyChange(Uri uri) {
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Returns the override account name from the uri if it is not null, otherwise the current active user,
     * or null if neither is available.
     * @param uri uri that will be queried.
     * @param sanitize if single quotes in the user name should be escaped for use in a SQL literal.
     * @return the user account name, or null if no override or active user was found.
     */
    private String getCurrentAccountName(Uri uri, boolean sanitize) {
        // Always check if there is an override account name in the uri, otherwise, fall back to the active user.
        String accountName = DatabaseContractHelper.getOverrideAccountName(uri);
        // The override from the URI takes priority, and UserHelper's active user is consulted only
        // when the URI carries none.
        if (accountName == null) {
            accountName = UserHelper.getActiveUser(getContext());
        }
        if (sanitize) {
            if (accountName != null) {
                // Doubles each single quote for use inside an SQL string literal, so a'b becomes
                // a''b; every call in this class passes false and binds the name as a ? argument
                // instead.
                accountName = accountName.replace("'", "''");
            }
            else {
                accountName = null;
            }
        }
        return accountName;
    }

    /**
     * {@code build*Selection} methods build a {@link SelectionBuilder} to match the requested
     * {@link android.net.Uri}. This one is used by {@link DatabaseProvider#update} and
     * {@link DatabaseProvider#delete} operations.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Covers the URIs that update and delete accept: each case names a single table with no
        // joins, optionally narrowed by a key from the URI, and returns at once. Any other enum
        // falls to the default and throws UnsupportedOperationException.
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchUri(uri);
        switch (matchingUriEnum) {
            // Unlike the read path, the collection forms of the per-user tables cover the whole
            // table here with no account filter, so any account restriction has to come from the
            // caller's selection.
            case CATEGORY_STATES: {
                return builder.table("category_states");
            }
            case FLASHCARD_STATES: {
                return builder.table("flashcard_states");
            }
            // One flashcard state is found by flashcard id, category id and the current account
            // together.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("account_name=?", accountName);
            }
            // These enums map straight to the table stored on DatabaseUriEnum, so their table
            // names live in the enum rather than in this switch.
            case PURCHASE_ORDERS:
            case FLASHCARDS:
            case CATEGORIES:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case APP:
            case WEB_PAGES:
            case STANDARDS:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case MENUS:
            case PURCHASE_ORDER_TYPES:
            case ANSWER_STATUSES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case MNEMONICS_FTS:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case MEDIA:
            case ATTACHMENTS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case FLASHCARDS_CATEGORIES:
            case FLASHCARDS_IMAGES:
            case FLASHCARDS_MNEMONICS:
            case FLASHCARDS_PARTNER_INTEGRATION_STANDARDS:
            case FLASHCARDS_TEST_ALIGNMENT_STANDARDS:
            case FLASHCARDS_ATTACHMENTS:
            case CASES_IMAGES:
            case CATEGORIES_MNEMONICS:
            case CATEGORIES_WEB_PAGES:
            case MNEMONICS_IMAGES:
            case ATTACHMENTS_CATEGORIES: {
                return builder.table(matchingUriEnum.table);
            }
            // Link-table rows for one flashcard: the id comes from the URI path and is matched
            // against flashcard_id in the link table.
            case FLASHCARDS_ID_CATEGORIES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_categories")
                        .where("flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images")
                        .where("flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_MNEMONICS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics")
                        .where("flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_PARTNER_INTEGRATION_STANDARDS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_partner_integration_standards")
                        .where("flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_TEST_ALIGNMENT_STANDARDS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_test_alignment_standards")
                        .where("flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments")
                        .where("flashcard_id=?", flashcardId);
            }
            case CATEGORIES_ID_MNEMONICS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics")
                        .where("category_id=?", categoryId);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages")
                        .where("category_id=?", categoryId);
            }
            // The attachment link table is attachments_categories, matched here on its category
            // column.
            case CATEGORIES_ID_ATTACHMENTS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("attachments_categories")
                        .where("category_id=?", categoryId);
            }
            // Sync history rows are keyed by the asset URI held inside the request URI; the
            // per-user variant below also requires the current account.
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                String accountName = getCurrentAccountName(uri, false);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("account_name=?", accountName)
                        .where("asset_uri=?", assetUri);
            }
            case CASES_ID_IMAGES: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images")
                        .where("case_id=?", caseId);
            }
            case MNEMONICS_ID_IMAGES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images")
                        .where("mnemonic_id=?", mnemonicId);
            }
            // The user row is matched by email against the account name embedded in the URI, not
            // against the active user.
            case USER_ACCOUNT_NAME: {
                String accountName = DatabaseContract.User.getUserAccountName(uri);
                return builder.table("user").where("email=?", accountName);
            }
            // As with the collection forms above, receipts, user states and answer states are not
            // filtered by account on this path.
            case PURCHASE_RECEIPTS: {
                return builder.table("purchase_receipts");
            }
            case USER_STATES: {
                return builder.table("user_states");
            }
            case ANSWER_STATES: {
                return builder.table("answer_states");
            }
            case NAVIGATION_ICONS_ID: {
                final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", attachmentId);
            }
            case FLASHCARDS_ID: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards")
                        .where("id=?", flashcardId);
            }
            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", categoryId);
            }
            case CATEGORY_TYPES_ID: {
                final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", answerId);
            }
            case CASES_ID: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", caseId);
            }
            case IMAGES_ID: {
                final String imageId = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", imageId);
            }
            case MATHML_IMAGES_NAME: {
                final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", mathmlImageName);
            }
            case MNEMONICS_ID: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", mnemonicId);
            }
            case MNEMONICS_ID_CATEGORIES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics")
                        .where("mnemonic_id=?", mnemonicId);
            }
            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", productVarId);
            }
            case WEB_PAGES_ID: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", webPageId);
            }
            case WEB_PAGES_ID_CATEGORIES: {
                final String webpageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages")
                        .where("web_page_id=?", webpageId);
            }
            case STANDARDS_ID: {
                final String standardId = DatabaseContract.Standards.getStandardId(uri);
                return builder.table("standards")
                        .where("id=?", standardId);
            }
            case EXAM_STRATEGIES_ID: {
                final String examStrategyId = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", examStrategyId);
            }
            case STUDY_STRATEGIES_ID: {
                final String studyStrategyId = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", studyStrategyId);
            }
            case MENUS_TITLE: {
                final String menuTitle = DatabaseContract.Menus.getMenuTitle(uri);
                return builder.table("menus")
                        .where("title=?", menuTitle);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }
            // Receipts and state rows are addressed by their _id row id, matching the ids that
            // insert puts in the URIs it returns.
            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            case FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId);
            }
            // The reset forms reach only the current account's rows of a state table, which the
            // unfiltered collection forms do not restrict.
            case FLASHCARD_STATES_RESET: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("flashcard_states")
                        .where("account_name=?", accountName);
            }
            case CATEGORY_STATE_ID: {
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId);
            }
            case CATEGORY_STATES_RESET: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("category_states")
                        .where("account_name=?", accountName);
            }
            case USER_STATE_ID: {
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId);
            }
            case USER_STATES_RESET: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("user_states")
                        .where("account_name=?", accountName);
            }
            case ANSWER_STATE_ID: {
                final String answerStateId = DatabaseContract.AnswerStates.getAnswerStateId(uri);
                return builder.table("answer_states")
                        .where("_id=?", answerStateId);
            }
            case ANSWER_STATES_RESET: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("answer_states")
                        .where("account_name=?", accountName);
            }
            // One flashcard-to-category link is identified by both ids taken from the URI.
            case FLASHCARDS_CATEGORIES_FLASHCARD_ID_CATEGORY_ID: {
                String flashcardId = DatabaseContract.FlashcardsCategories.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardsCategories.getCategoryId(uri);
                return builder.table("flashcards_categories")
                        .where("flashcard_id=?", flashcardId)
                        .where("category_id=?", categoryId);
            }
            // Media rows are looked up by their url column.
            case MEDIA_URL: {
                String mediaUrl = DatabaseContract.Media.getMediaUrl(uri);
                return builder.table("media").where("url=?", mediaUrl);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri for " + uri);
            }
        }
    }

    /**
     * Builds a {@link SelectionBuilder} matching the requested
     * {@link android.net.Uri}. This is used by {@link DatabaseProvider#query}
     * queries.
     *
     * @param uri   the requested uri.
     * @param match code of the {@link DatabaseUriEnum} matched by {@link DatabaseProviderUriMatcher}.
     * @return {@link SelectionBuilder}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // Each read case sets the FROM clause, often a chain of LEFT OUTER JOINs, and binds the
        // values it needs as ? arguments. Per-user tables are filtered by the current account,
        // many content tables by a published value of 1, and owned purchases by receipt dates.
        final SelectionBuilder builder = new SelectionBuilder();
        final DatabaseUriEnum matchingUriEnum = mUriMatcher.matchCode(match);
        if (matchingUriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        switch (matchingUriEnum) {
            // The left outer join keeps a state whose category row is missing, but the published
            // filter then drops it, because categories.published is NULL for such rows and NULL=1
            // is never true. mapToTable names category_states for the number column.
            case CATEGORY_STATES: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("category_states"
                        + " LEFT OUTER JOIN categories"
                        + " ON category_states.category_id=categories.id")
                        .mapToTable("number", "category_states")
                        .where("account_name=?", accountName)
                        .where(Qualified.CATEGORIES_PUBLISHED + "=?", "1");
            }
            // Joins images for the state's image and flashcards for the published check; mapTo
            // exposes images.url under the alias images_url.
            case FLASHCARD_STATES: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("flashcard_states"
                        + " LEFT OUTER JOIN images"
                        + " ON flashcard_states.image_id=images.id"
                        + " LEFT OUTER JOIN flashcards"
                        + " ON flashcard_states.flashcard_id=flashcards.id")
                        .where("account_name=?", accountName)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1")
                        .mapTo("images", "url", "images_url");
            }
            // The single-state read leaves out the flashcards join, so unlike the collection form
            // it has no published filter.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states"
                        + " LEFT OUTER JOIN images"
                        + " ON flashcard_states.image_id=images.id")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("account_name=?", accountName)
                        .mapTo("images", "url", "images_url");
            }
            // Joining purchase_order_types lets each order carry its type's name and id under
            // purchase_order_type_name and purchase_order_type_id.
            case PURCHASE_ORDERS: {
                return builder.table("purchase_orders"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where(Qualified.PURCHASE_ORDERS_ID + "=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items"
                        + " LEFT OUTER JOIN purchase_orders"
                        + " ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where(Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID + "=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Keeps the current account's receipts that have started and not yet expired, with now
            // read in milliseconds from System.currentTimeMillis. For now=5000: starts_at 4000 and
            // expires_at 0 is kept, starts_at 4000 and expires_at 4500 is dropped, starts_at 6000
            // is dropped; an expires_at of 0 passes as having no end.
            case PURCHASE_ORDERS_OWNED: {
                String accountName = getCurrentAccountName(uri, false);
                final String nowString = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts"
                        + " LEFT OUTER JOIN purchase_orders"
                        + " ON purchase_receipts.purchase_order_id=purchase_orders.id"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where(Qualified.PURCHASE_RECEIPT_STARTS_AT + "<=? AND (" + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + "=? OR " + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + ">?)", nowString, "0", nowString)
                        .where(Qualified.PURCHASE_RECEIPT_ACCOUNT_NAME + "=?", accountName)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Same date window and account filter as the owned case, plus trial_mode equal to 0,
            // so receipts flagged as trials are left out.
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                String accountName = getCurrentAccountName(uri, false);
                final String nowString = String.valueOf(System.currentTimeMillis());
                return builder.table("purchase_receipts"
                        + " LEFT OUTER JOIN purchase_orders"
                        + " ON purchase_receipts.purchase_order_id=purchase_orders.id"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where(Qualified.PURCHASE_RECEIPT_STARTS_AT + "<=? AND (" + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + "=? OR " + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + ">?)", nowString, "0", nowString)
                        .where(Qualified.PURCHASE_RECEIPT_TRIAL_MODE + "=?", "0")
                        .where(Qualified.PURCHASE_RECEIPT_ACCOUNT_NAME + "=?", accountName)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Has no date window, so every receipt of the current account is returned, expired or
            // not yet started.
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("purchase_receipts"
                        + " LEFT OUTER JOIN purchase_orders"
                        + " ON purchase_receipts.purchase_order_id=purchase_orders.id"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where(Qualified.PURCHASE_RECEIPT_ACCOUNT_NAME + "=?", accountName)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Starts from the orders linked to one navigation item and joins receipts last; the
            // date and account tests read receipt columns, so an order with no receipt has NULL
            // there, fails them and is dropped.
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                final String nowString = String.valueOf(System.currentTimeMillis());
                String accountName = getCurrentAccountName(uri, false);
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("purchase_orders_navigation_items"
                        + " LEFT OUTER JOIN purchase_orders"
                        + " ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id"
                        + " LEFT OUTER JOIN purchase_order_types"
                        + " ON purchase_orders.purchase_order_type_id=purchase_order_types.id"
                        + " LEFT OUTER JOIN purchase_receipts"
                        + " ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where(Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID + "=?", navigationItemId)
                        .where(Qualified.PURCHASE_RECEIPT_STARTS_AT + "<=? AND (" + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + "=? OR " + Qualified.PURCHASE_RECEIPT_EXPIRES_AT + ">?)", nowString, "0", nowString)
                        .where(Qualified.PURCHASE_RECEIPT_ACCOUNT_NAME + "=?", accountName)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Only flashcards whose published column equals 1 are returned; the single-flashcard
            // form below applies the same rule.
            case FLASHCARDS: {
                return builder.table("flashcards")
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            // Link rows for one flashcard joined to the categories they name, so each row also
            // carries the category's columns; mapToTable ties category_id to categories.
            case FLASHCARDS_ID_CATEGORIES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_categories"
                        + " LEFT OUTER JOIN categories"
                        + " ON flashcards_categories.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where(Qualified.FLASHCARDS_CATEGORIES_FLASHCARD_ID + "=?", flashcardId);
            }
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where(Qualified.FLASHCARDS_IMAGES_FLASHCARD_ID + "=?", flashcardId);
            }
            case FLASHCARDS_ID_MNEMONICS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where(Qualified.FLASHCARDS_MNEMONICS_FLASHCARD_ID + "=?", flashcardId);
            }
            case FLASHCARDS_ID_PARTNER_INTEGRATION_STANDARDS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_partner_integration_standards"
                        + " LEFT OUTER JOIN standards"
                        + " ON flashcards_partner_integration_standards.standard_id=standards.id")
                        .mapToTable("standard_id", "standards")
                        .where(Qualified.FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_FLASHCARD_ID + "=?", flashcardId);
            }
            case FLASHCARDS_ID_TEST_ALIGNMENT_STANDARDS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_test_alignment_standards"
                        + " LEFT OUTER JOIN standards"
                        + " ON flashcards_test_alignment_standards.standard_id=standards.id")
                        .mapToTable("standard_id", "standards")
                        .where(Qualified.FLASHCARDS_TEST_ALIGNMENT_STANDARDS_FLASHCARD_ID + "=?", flashcardId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments"
                        + " LEFT OUTER JOIN attachments"
                        + " ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where(Qualified.FLASHCARDS_ATTACHMENTS_FLASHCARD_ID + "=?", flashcardId);
            }
            case CATEGORIES: {
                return builder.table("categories")
                        .where(Qualified.CATEGORIES_PUBLISHED + "=?", "1");
            }
            case CATEGORIES_ID_MNEMONICS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("mnemonic_id", "mnemonics")
                        .where(Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID + "=?", categoryId);
            }
            case CATEGORIES_ID_WEB_PAGES: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id")
                        .mapToTable("web_page_id", "web_pages")
                        .where(Qualified.CATEGORIES_WEB_PAGES_CATEGORY_ID + "=?", categoryId);
            }
            // Unlike the other category link cases, attachments are not joined here; only the link
            // rows for the category are returned.
            case CATEGORIES_ID_ATTACHMENTS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("attachments_categories")
                        .where("category_id=?", categoryId);
            }
            // Plain reads of the enum's own table, with no filter beyond the caller's selection.
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case CASES:
            case MNEMONICS:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case CATEGORY_TYPES_NAVIGATION_DESTINATION:
            case APP:
            case WEB_PAGES:
            case STANDARDS:
            case EXAM_STRATEGIES:
            case STUDY_STRATEGIES:
            case MENUS:
            case PURCHASE_ORDER_TYPES:
            case ANSWER_STATUSES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case MNEMONICS_FTS:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case MEDIA:
            case ATTACHMENTS:
            case CATEGORIES_WEB_PAGES: {
                return builder.table(matchingUriEnum.table);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                String accountName = getCurrentAccountName(uri, false);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("account_name=?", accountName)
                        .where("asset_uri=?", assetUri);
            }
            case CASES_ID_IMAGES: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where(Qualified.CASES_IMAGES_CASE_ID + "=?", caseId);
            }
            case MNEMONICS_ID_IMAGES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where(Qualified.MNEMONICS_IMAGES_MNEMONIC_ID + "=?", mnemonicId);
            }
            // Starts at the type with the given key and joins its variables; mapToTable ties id to
            // product_vars, so the ids returned belong to the variables.
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                final String productVarTypeKey = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                return builder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .mapToTable("id", "product_vars")
                        .where("key=?", productVarTypeKey);
            }
            // The purchase-order link tables are read without joins, filtered only by the order id
            // from the URI.
            case PURCHASE_ORDER_ID_CATEGORIES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_categories")
                        .where(Qualified.PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID + "=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_navigation_items")
                        .where(Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID + "=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders_attachments")
                        .where(Qualified.PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID + "=?", purchaseOrderId);
            }
            // Matches the user by email from the URI, the same rule as on the update and delete
            // path.
            case USER_ACCOUNT_NAME: {
                final String accountName = DatabaseContract.User.getUserAccountName(uri);
                return builder.table("user").where("email=?", accountName);
            }
            // Receipts and state collections are limited to the current account when read, a limit
            // the update and delete path leaves to the caller.
            case PURCHASE_RECEIPTS: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("purchase_receipts")
                        .where("account_name=?", accountName);
            }
            case USER_STATES: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("user_states")
                        .where("account_name=?", accountName);
            }
            case ANSWER_STATES: {
                String accountName = getCurrentAccountName(uri, false);
                return builder.table("answer_states")
                        .where("account_name=?", accountName);
            }
            case NAVIGATION_ICONS_ID: {
                final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", attachmentId);
            }
            // Every flashcard-category link whose flashcard is published; links to flashcards
            // absent from flashcards fail the test through their NULL published value.
            case FLASHCARDS_CATEGORIES: {
                return builder.table("flashcards_categories LEFT OUTER JOIN flashcards ON flashcards_categories.flashcard_id=flashcards.id")
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            // Walks category types to categories, to their mnemonic links, to mnemonics;
            // mapToTable ties id to mnemonics.
            case CATEGORIES_MNEMONICS: {
                return builder.table("category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id"
                                    + " LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id"
                                    + " LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("id", "mnemonics");
            }
            // Even a direct id lookup returns nothing when that flashcard is not published.
            case FLASHCARDS_ID: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards")
                        .where("id=?", flashcardId)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("categories")
                        .where("id=?", categoryId);
            }
            case CATEGORY_TYPES_ID: {
                final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return builder.table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return builder.table("answers")
                        .where("id=?", answerId);
            }
            case CASES_ID: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return builder.table("cases")
                        .where("id=?", caseId);
            }
            case IMAGES_ID: {
                final String imageId = DatabaseContract.Images.getImageId(uri);
                return builder.table("images")
                        .where("id=?", imageId);
            }
            case MATHML_IMAGES_NAME: {
                final String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return builder.table("mathml_images")
                        .where("name=?", mathmlImageName);
            }
            case MNEMONICS_ID: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("mnemonics")
                        .where("id=?", mnemonicId);
            }
            // Categories that contain one mnemonic, reached through the categories_mnemonics link;
            // mapToTable ties category_id to categories.
            case MNEMONICS_ID_CATEGORIES: {
                final String mnemonicId = DatabaseContract.Mnemonics.getMnemonicId(uri);
                return builder.table("categories_mnemonics"
                        + " LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where(Qualified.CATEGORIES_MNEMONICS_MNEMONIC_ID + "=?", mnemonicId);
            }
            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return builder.table("product_var_types")
                        .where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return builder.table("product_vars")
                        .where("id=?", productVarId);
            }
            case WEB_PAGES_ID: {
                final String webPageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("web_pages")
                        .where("id=?", webPageId);
            }
            // Categories that list one web page, reached through categories_web_pages.
            case WEB_PAGES_ID_CATEGORIES: {
                final String webpageId = DatabaseContract.WebPages.getWebPageId(uri);
                return builder.table("categories_web_pages LEFT OUTER JOIN categories ON categories_web_pages.category_id=categories.id")
                        .mapToTable("category_id", "categories")
                        .where(Qualified.CATEGORIES_WEB_PAGES_WEB_PAGE_ID + "=?", webpageId);
            }
            case STANDARDS_ID: {
                final String standardId = DatabaseContract.Standards.getStandardId(uri);
                return builder.table("standards")
                        .where("id=?", standardId);
            }
            case EXAM_STRATEGIES_ID: {
                final String examStrategyId = DatabaseContract.ExamStrategies.getExamStrategyId(uri);
                return builder.table("exam_strategies")
                        .where("id=?", examStrategyId);
            }
            case STUDY_STRATEGIES_ID: {
                final String studyStrategyId = DatabaseContract.StudyStrategies.getStudyStrategyId(uri);
                return builder.table("study_strategies")
                        .where("id=?", studyStrategyId);
            }
            case MENUS_TITLE: {
                final String menuTitle = DatabaseContract.Menus.getMenuTitle(uri);
                return builder.table("menus")
                        .where("title=?", menuTitle);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return builder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }
            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return builder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            // The four state-by-id reads also require the current account, so an id that belongs
            // to another account yields an empty cursor.
            case FLASHCARD_STATE_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                return builder.table("flashcard_states")
                        .where("_id=?", flashcardStateId)
                        .where("account_name=?", accountName);
            }
            case CATEGORY_STATE_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                return builder.table("category_states")
                        .where("_id=?", categoryStateId)
                        .where("account_name=?", accountName);
            }
            case USER_STATE_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                return builder.table("user_states")
                        .where("_id=?", userStateId)
                        .where("account_name=?", accountName);
            }
            case ANSWER_STATE_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String answerStateId = DatabaseContract.AnswerStates.getAnswerStateId(uri);
                return builder.table("answer_states")
                        .where("_id=?", answerStateId)
                        .where("account_name=?", accountName);
            }
            // Same two-id lookup as in the update and delete path, with no join.
            case FLASHCARDS_CATEGORIES_FLASHCARD_ID_CATEGORY_ID: {
                String flashcardId = DatabaseContract.FlashcardsCategories.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardsCategories.getCategoryId(uri);
                return builder.table("flashcards_categories")
                        .where("flashcard_id=?", flashcardId)
                        .where("category_id=?", categoryId);
            }
            case MEDIA_URL: {
                String mediaUrl = DatabaseContract.Media.getMediaUrl(uri);
                return builder.table("media").where("url=?", mediaUrl);
            }
            // Flashcards reached through mnemonics of one category: the link table joins
            // flashcards and mnemonics, then the mnemonic's category links and the categories,
            // filtered on categories.id.
            case FLASHCARDS_MNEMONIC_CATEGORY_ID: {
                String categoryId = DatabaseContract.Flashcards.getFlashcardsMnemonicCategoryId(uri);
                return builder.table("flashcards_mnemonics"
                        + " LEFT OUTER JOIN flashcards ON flashcards_mnemonics.flashcard_id=flashcards.id"
                        + " LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id"
                        + " LEFT OUTER JOIN categories_mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id"
                        + " LEFT OUTER JOIN categories ON categories_mnemonics.category_id=categories.id")
                        .where("categories.id=?", categoryId);
            }
            // Category types that appear as a navigation item's resource_id with the navigation
            // destination taken from the URI.
            case CATEGORY_TYPES_NAVIGATION_DESTINATION_TYPE: {
                String navigationDestination = DatabaseContract.CategoryTypes.getCategoryTypesNavigationDestination(uri);
                return builder.table("category_types"
                        + " LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id")
                        .where("navigation_items.navigation_destination=?", navigationDestination);
            }
            // Published flashcards linked to one category; mapToTable ties flashcard_id to
            // flashcards.
            case CATEGORIES_ID_FLASHCARDS: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("flashcards_categories"
                        + " LEFT OUTER JOIN flashcards ON flashcards_categories.flashcard_id=flashcards.id")
                        .mapToTable("flashcard_id", "flashcards")
                        .where(Qualified.FLASHCARDS_CATEGORIES_CATEGORY_ID + "=?", categoryId)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            // Flashcards of a category whose state row for the current account has the status id
            // from the URI; the join matches on flashcard id alone, so the state's category_id is
            // compared separately.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                return builder.table("flashcards_categories"
                        + " LEFT OUTER JOIN flashcards ON flashcards_categories.flashcard_id=flashcards.id"
                        + " LEFT OUTER JOIN flashcard_states ON flashcards_categories.flashcard_id=flashcard_states.flashcard_id")
                        .mapToTable("flashcard_id", "flashcards")
                        .where(Qualified.FLASHCARDS_STATES_FLASHCARD_STATUS_ID + "=? AND " + Qualified.FLASHCARDS_STATES_CATEGORY_ID + "=?", flashcardStatusId, categoryId)
                        .where(Qualified.FLASHCARDS_STATES_ACCOUNT_NAME + "=?", accountName)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            // Saved here means the state's bookmarked column equals 1, checked for the same
            // category and account.
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                String accountName = getCurrentAccountName(uri, false);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return builder.table("flashcards_categories"
                        + " LEFT OUTER JOIN flashcards ON flashcards_categories.flashcard_id=flashcards.id"
                        + " LEFT OUTER JOIN flashcard_states ON flashcards_categories.flashcard_id=flashcard_states.flashcard_id")
                        .mapToTable("flashcard_id", "flashcards")
                        .where(Qualified.FLASHCARDS_STATES_FLASHCARD_SAVED_STATUS + "=? AND " + Qualified.FLASHCARDS_STATES_CATEGORY_ID + "=?", "1", categoryId)
                        .where(Qualified.FLASHCARDS_STATES_ACCOUNT_NAME + "=?", accountName)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                // The account name is bound as a selection argument below.
                String accountName = getCurrentAccountName(uri, false);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String unansweredFlashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // A linked, published card is kept when it has no state row at all, a row for this
                // account with the given status, or no row for this account and category. For
                // category 7 and status U: a card never answered is kept; one whose only rows are
                // for other accounts or categories is kept; one whose only row is this account,
                // category 7, status U is kept; one whose only row is this account, category 7,
                // another status is dropped.
                return builder.table("flashcards_categories"
                        + " LEFT OUTER JOIN flashcards ON flashcards_categories.flashcard_id=flashcards.id"
                        + " LEFT OUTER JOIN flashcard_states ON flashcards_categories.flashcard_id=flashcard_states.flashcard_id")
                        .mapToTable("flashcard_id", "flashcards")
                        .where(Qualified.FLASHCARDS_CATEGORIES_CATEGORY_ID + "=?", categoryId)
                        .where("(" + Qualified.FLASHCARDS_STATES_FLASHCARD_ID + " IS NULL OR (" + Qualified.FLASHCARDS_STATES_ACCOUNT_NAME + "=? AND " + Qualified.FLASHCARDS_STATES_FLASHCARD_STATUS_ID + "=?) OR " + Qualified.FLASHCARDS_STATES_FLASHCARD_ID + " NOT IN (SELECT " + Qualified.FLASHCARDS_STATES_FLASHCARD_ID + " FROM flashcard_states WHERE " + Qualified.FLASHCARDS_STATES_ACCOUNT_NAME + "=? AND " + Qualified.FLASHCARDS_STATES_CATEGORY_ID + "=?))",
                                accountName, unansweredFlashcardStatusId, accountName, categoryId)
                        .where(Qualified.FLASHCARDS_PUBLISHED + "=?", "1");
            }
            case MNEMONICS_FTS_SEARCH_CATEGORY_TYPE_ID: {
                final String searchText = DatabaseContract.MnemonicsFts.getSearchText(uri);
                final String categoryTypeId = DatabaseContract.MnemonicsFts.getCategoryTypeId(uri);
                // A separate SQLiteQueryBuilder only renders the subquery text; it never runs a
                // query itself.
                final SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
                ftsQueryBuilder.setTables("mnemonics_fts");
                // The search text is bound as an argument of the outer selection.
                String ftsQuery = ftsQueryBuilder.buildQuery(new String[] {"id"}, "title LIKE ?", null, null, null, null);
                // Categories of the given type are joined to their mnemonics, and only mnemonics
                // whose id is in the full-text subquery's result are kept; mapToTable ties id to
                // mnemonics. Searching heart binds %heart%, so any title containing heart matches
                // in any position.
                return builder.table("categories"
                        + " LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id"
                        + " LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id")
                        .mapToTable("id", "mnemonics")
                        .where("category_type_id=?", categoryTypeId)
                        .where(Qualified.MNEMONIC_ID + " IN (" + ftsQuery + ")", "%" + searchText + "%");
            }
            // Answers are read straight from the answers table by their flashcard_id.
            case FLASHCARDS_ID_ANSWERS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("answers")
                        .where(Qualified.ANSWERS_FLASHCARD_ID + "=?", flashcardId);
            }
            // A category's state for the current account, looked up by category id rather than by
            // row id.
            case CATEGORY_STATE_CATEGORY_ID: {
                String accountName = getCurrentAccountName(uri, false);
                final String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryId)
                        .where("account_name=?", accountName);
            }
            // Answer states belonging to one flashcard state row, limited to the current account.
            case ANSWER_STATES_FLASHCARD_STATE_URI: {
                String accountName = getCurrentAccountName(uri, false);
                final String flashcardStateId = DatabaseContract.AnswerStates.getFlashcardStateId(uri);
                return builder.table("answer_states")
                        .where("flashcard_state_id=?", flashcardStateId)
                        .where("account_name=?", accountName);
            }
            // Attachment links joined to their attachments and categories, kept when the category
            // has the given category type.
            case ATTACHMENTS_CATEGORY_TYPE_ID: {
                String categoryTypeId = DatabaseContract.Attachments.getAttachmentCategoryTypeId(uri);

                return builder.table("attachments_categories"
                        + " LEFT OUTER JOIN attachments ON attachments_categories.attachment_id=attachments.id"
                        + " LEFT OUTER JOIN categories ON attachments_categories.category_id=categories.id")
                        .where("categories.category_type_id=?", categoryTypeId);
            }
            // Enums with no read case, including some that insert, update or delete accept, throw
            // here, so query fails for them.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Column names prefixed with their table, used wherever a joined FROM clause could make a bare
     * column name ambiguous.
     */
    private interface Qualified {
        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";
        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";
        String CATEGORIES_PUBLISHED = "categories.published";
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_CATEGORIES_CATEGORY_ID = "flashcards_categories.category_id";
        String FLASHCARDS_CATEGORIES_FLASHCARD_ID = "flashcards_categories.flashcard_id";
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_PARTNER_INTEGRATION_STANDARDS_FLASHCARD_ID = "flashcards_partner_integration_standards.flashcard_id";
        String FLASHCARDS_PUBLISHED = "flashcards.published";
        String FLASHCARDS_STATES_ACCOUNT_NAME = "flashcard_states.account_name";
        String FLASHCARDS_STATES_CATEGORY_ID = "flashcard_states.category_id";
        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        /**
         * The saved-status constant names the bookmarked column of flashcard_states.
         */
        String FLASHCARDS_STATES_FLASHCARD_SAVED_STATUS = "flashcard_states.bookmarked";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";
        String FLASHCARDS_TEST_ALIGNMENT_STANDARDS_FLASHCARD_ID = "flashcards_test_alignment_standards.flashcard_id";
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";
        /**
         * Compared against the ids returned by the full-text subquery in the mnemonic search.
         */
        String MNEMONIC_ID = "mnemonics.id";
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_RECEIPT_ACCOUNT_NAME = "purchase_receipts.account_name";
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
    }
}

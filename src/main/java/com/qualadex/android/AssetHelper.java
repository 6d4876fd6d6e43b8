/*
 * Reads content provider rows into model objects and writes study and purchase progress back
 * through the ContentResolver. Most loaders build a URI from a DatabaseContract helper, query it,
 * build one model per cursor row, close the cursor, and return either null or a list that may be
 * empty. Methods that take an optional UserAsset rewrite the URI with addOverrideAccountName and
 * the user's email, so the query targets that account instead of the provider's default. Composite
 * loaders such as loadFlashcard and loadCategory fetch related rows only after the main row is
 * found. The update and reset methods change in-memory state objects and hand them to
 * AssetFactory.startStateTask, while saveState inserts state rows directly.
 */
package com.qualadex.android;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MediaAsset;
import com.qualadex.android.model.MenuAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.StandardAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract.AnswerStates;
import com.qualadex.android.provider.DatabaseContract.App;
import com.qualadex.android.provider.DatabaseContract.Attachments;
import com.qualadex.android.provider.DatabaseContract.Cases;
import com.qualadex.android.provider.DatabaseContract.Categories;
import com.qualadex.android.provider.DatabaseContract.CategoryStates;
import com.qualadex.android.provider.DatabaseContract.CategoryTypes;
import com.qualadex.android.provider.DatabaseContract.ExamStrategies;
import com.qualadex.android.provider.DatabaseContract.FlashcardStates;
import com.qualadex.android.provider.DatabaseContract.Flashcards;
import com.qualadex.android.provider.DatabaseContract.Images;
import com.qualadex.android.provider.DatabaseContract.Media;
import com.qualadex.android.provider.DatabaseContract.Menus;
import com.qualadex.android.provider.DatabaseContract.Mnemonics;
import com.qualadex.android.provider.DatabaseContract.NavigationGroups;
import com.qualadex.android.provider.DatabaseContract.NavigationIcons;
import com.qualadex.android.provider.DatabaseContract.NavigationItems;
import com.qualadex.android.provider.DatabaseContract.ProductVarTypes;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrderTypes;
import com.qualadex.android.provider.DatabaseContract.PurchaseOrders;
import com.qualadex.android.provider.DatabaseContract.PurchaseReceipts;
import com.qualadex.android.provider.DatabaseContract.Standards;
import com.qualadex.android.provider.DatabaseContract.StudyStrategies;
import com.qualadex.android.provider.DatabaseContract.SyncHistory;
import com.qualadex.android.provider.DatabaseContract.User;
import com.qualadex.android.provider.DatabaseContract.UserStates;
import com.qualadex.android.provider.DatabaseContract.WebPages;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static methods and no fields, so nothing is kept between calls. Each method works
 * through the ContentResolver it is given or gets from the Context, and each query closes its
 * cursor before returning.
 */
@SuppressWarnings("unused")
public class AssetHelper {
    /**
     * Saves under the provider's default account by passing a null user to the full overload.
     */
    public static void saveState(@NonNull Context context, @NonNull BaseState baseState) {
        saveState(context, null, baseState);
    }

    /**
     * Writes one state object, and its runtime type decides the path. CategoryState, UserState and
     * PurchaseReceiptAsset each become a single insert of their own ContentValues at their own
     * database URI. FlashcardState first inserts its own row, then one answer-state row for each
     * answer id. Those rows need the new flashcard state id, so the two steps cannot be swapped.
     * Any other BaseState subtype reaches neither branch and nothing is written.
     */
    @VisibleForTesting
    public static void saveState(@NonNull Context context, @Nullable UserAsset user, @NonNull BaseState baseState) {
        Debug.v(baseState);
        if (baseState instanceof CategoryState || baseState instanceof UserState || baseState instanceof PurchaseReceiptAsset) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri databaseUri = baseState.getDatabaseUri();
            // The override is applied to each URI on its own, so the answer-state URI further down
            // must be rewritten the same way to land in the same account.
            if (user != null) databaseUri = DatabaseContractHelper.addOverrideAccountName(databaseUri, user.getEmail());
            contentResolver.insert(databaseUri, baseState.getContentValues());
        }
        else if (baseState instanceof FlashcardState) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri flashcardStateUri = baseState.getDatabaseUri();
            if (user != null) flashcardStateUri = DatabaseContractHelper.addOverrideAccountName(flashcardStateUri, user.getEmail());
            // The new row's id comes from the URI that insert returns. It becomes the
            // flashcard_state_id foreign key of each answer-state row built below.
            String flashcardStateId = FlashcardStates.getFlashcardStateId(contentResolver.insert(flashcardStateUri, baseState.getContentValues()));

            Uri answerStateUri = AnswerStates.CONTENT_URI;
            if (user != null) answerStateUri = DatabaseContractHelper.addOverrideAccountName(answerStateUri, user.getEmail());

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Builds one insert for each selected answer. For example, answer ids {3, 7} give two
            // answer-state rows that share the flashcard state id and the state's
            // mobile_created_at. An empty array gives an empty batch.
            for (int answerId : ((FlashcardState)baseState).getAnswerIds()) {
                ContentValues values = new ContentValues();
                values.put("flashcard_state_id", flashcardStateId);
                values.put("answer_id", answerId);
                values.put("mobile_created_at", baseState.getMobileCreatedAt());
                operations.add(ContentProviderOperation.newInsert(answerStateUri).withValues(values).build());
            }

            // The batch is sent to the authority named in the string. Any exception is only
            // printed, so the caller gets no signal, and the flashcard state row inserted above is
            // not undone here.
            try {
                contentResolver.applyBatch("com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider", operations);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses only the first row of the app table. Returns null when the provider returns no cursor
     * or the table has no rows.
     */
    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver) {
        AppAsset appAsset = null;
        Cursor cursor = contentResolver.query(App.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appAsset = new AppAsset(cursor);
            }
            cursor.close();
        }
        return appAsset;
    }

    /**
     * Array form: copies the array into a new ArrayList and delegates, so the list overload's
     * 20-type cap applies here too.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver, @NonNull CategoryTypeAsset[] categoryTypeAssets, @NonNull String parentCategoryId, boolean state) {
        return loadCategories(contentResolver, new ArrayList<>(Arrays.asList(categoryTypeAssets)), parentCategoryId, state);
    }

    /**
     * Builds a raw SQL selection that limits results to one parent and ORs the type ids together.
     * For example, parent "5" with types 2 and 9 gives "parent_category_id IS 5 AND
     * (category_type_id=2 OR category_type_id=9)". The parent id is pasted in unquoted, and
     * because IS is used instead of =, the text NULL matches rows that have no parent. Rows are
     * ordered by number ascending. An empty type list skips the query and returns an empty list.
     */
    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver, @NonNull ArrayList<CategoryTypeAsset> categoryTypeAssets, @NonNull String parentCategoryId, boolean state) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

        if (categoryTypeAssets.size() > 0) {
            StringBuilder selection = new StringBuilder("parent_category_id IS " + parentCategoryId + " AND (");
            int totalTypes = categoryTypeAssets.size();
            // At most 20 category types go into the selection.
            for (int i = 0; i < totalTypes && i < 20; i++) {
                if (i > 0) selection.append(" OR ");
                CategoryTypeAsset categoryTypeAsset = categoryTypeAssets.get(i);
                if (categoryTypeAsset != null) {
                    selection.append("category_type_id").append("=").append(String.valueOf(categoryTypeAsset.getId()));
                }
                Debug.v(selection);
            }
            selection.append(")");

            // The selection string is passed with no bound arguments, so every value in it must
            // already be valid SQL text.
            Cursor cursor = contentResolver.query(Categories.CONTENT_URI, null, selection.toString(), null, "number ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryAsset categoryAsset = new CategoryAsset(cursor);

                        // With state set, each category costs one more query. That query goes
                        // through the default-account overload of loadCategoryState.
                        if (state) {
                            categoryAsset.setCategoryState(loadCategoryState(contentResolver, String.valueOf(categoryAsset.getId())));
                        }

                        categoryAssets.add(categoryAsset);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return categoryAssets;
    }

    /**
     * Delegates with no account override.
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, @NonNull String categoryId, boolean type, boolean state) {
        return loadCategory(contentResolver, null, categoryId, type, state);
    }

    /**
     * Loads a category by id, then optionally its type and its state, each with its own query and
     * the same account override. Returns null when the category row is missing, and in that case
     * neither the type nor the state is queried. A missing type row sets a null type on the
     * category; it does not fail.
     */
    @Nullable
    @VisibleForTesting
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String categoryId, boolean type, boolean state) {
        CategoryAsset categoryAsset = null;

        // Load category.
        Uri categoryUri = Categories.buildCategoryUri(categoryId);
        if (user != null) categoryUri = DatabaseContractHelper.addOverrideAccountName(categoryUri, user.getEmail());
        Cursor cursor = contentResolver.query(categoryUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }

        if (categoryAsset != null) {
            // Load category type.
            if (type) {
                CategoryTypeAsset categoryTypeAsset = null;
                // The type id is read from the category row just loaded, so this query must come
                // after the category load.
                Uri categoryTypeUri = CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryAsset.getCategoryTypeId()));
                if (user != null) categoryTypeUri = DatabaseContractHelper.addOverrideAccountName(categoryTypeUri, user.getEmail());
                cursor = contentResolver.query(categoryTypeUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        categoryTypeAsset = new CategoryTypeAsset(cursor);
                    }
                    cursor.close();
                }
                // Runs even when no type row was found, which leaves the category's type
                // explicitly null.
                categoryAsset.setCategoryType(categoryTypeAsset);
            }

            // Load category state.
            if (state) {
                // Passes the user through so the state comes from the same account as the
                // category.
                categoryAsset.setCategoryState(loadCategoryState(contentResolver, user, categoryId));
            }
        }

        return categoryAsset;
    }

    /**
     * Matches the type by exact name with a bound argument. If several rows match, only the first
     * is used; if none match, the result is null.
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, @NonNull String name) {
        CategoryTypeAsset categoryTypeAsset = null;
        Cursor cursor = contentResolver.query(CategoryTypes.CONTENT_URI, null, "name=?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }
        return categoryTypeAsset;
    }

    /**
     * Same single-row lookup as the name overload, but the numeric id becomes part of the item
     * URI.
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int id) {
        CategoryTypeAsset categoryTypeAsset = null;
        Cursor cursor = contentResolver.query(CategoryTypes.buildCategoryTypeUri(String.valueOf(id)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }
        return categoryTypeAsset;
    }

    /**
     * Finds the distinct category types that can be reached from navigation items whose
     * destination is flashcard_categories or mnemonic_categories. It uses the
     * navigation-destination URI with the distinct type-id projection. The loop starts before the
     * first row and calls moveToNext, so an empty cursor gives an empty list.
     */
    public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        String selection = "navigation_items.navigation_destination IN(?,?)";
        String[] selectionArgs = new String[] {
                "flashcard_categories",
                "mnemonic_categories"
        };
        // The selection names a navigation_items column, so it depends on this URI exposing that
        // table in its query. The plain CONTENT_URI would not.
        Cursor cursor = contentResolver.query(CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    /**
     * Same distinct-type lookup as loadProgressCategoryTypes, but for a single destination. The
     * destination is carried in the URI, not as a selection argument.
     */
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String navigationDestination) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(CategoryTypes.buildCategoryTypesNavigationDestination(navigationDestination), CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    /**
     * Delegates with no account override.
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        return loadCategoryState(contentResolver, null, categoryId);
    }

    /**
     * Queries the state rows for one category id and keeps only the first row. If several exist,
     * which one is returned depends on the provider's default order. Returns null when none exist.
     */
    @Nullable
    @VisibleForTesting
    static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String categoryId) {
        CategoryState categoryState = null;
        Uri categoryStateDirUri = CategoryStates.buildCategoryStateCategoryIdUri(categoryId);
        if (user != null) categoryStateDirUri = DatabaseContractHelper.addOverrideAccountName(categoryStateDirUri, user.getEmail());
        Cursor cursor = contentResolver.query(categoryStateDirUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryState = new CategoryState(cursor);
            }
            cursor.close();
        }
        return categoryState;
    }

    /**
     * Delegates with no account override. Both ids are required because the state URI is built
     * from the pair.
     */
    @Nullable
    public static FlashcardState loadFlashcardState(@NonNull ContentResolver contentResolver, @NonNull String flashcardId, @NonNull String categoryId) {
        return loadFlashcardState(contentResolver, null, flashcardId, categoryId);
    }

    /**
     * A flashcard's state is keyed by both flashcard and category, so the same card in two
     * categories has two separate states. When a row is found, its answer ids are filled in by a
     * second query under the same account override.
     */
    @Nullable
    @VisibleForTesting
    static FlashcardState loadFlashcardState(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String flashcardId, @NonNull String categoryId) {
        FlashcardState flashcardState = null;
        Uri flashcardStateUri = FlashcardStates.buildFlashcardStateUri(flashcardId, categoryId);
        if (user != null) flashcardStateUri = DatabaseContractHelper.addOverrideAccountName(flashcardStateUri, user.getEmail());
        Cursor cursor = contentResolver.query(flashcardStateUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardState = new FlashcardState(cursor);
            }
            cursor.close();
        }
        if (flashcardState != null) {
            loadAnswerIds(contentResolver, user, flashcardState);
        }
        return flashcardState;
    }

    /**
     * Fills the state's answer id array from its answer-state rows. The array is sized to the
     * cursor count and filled in cursor order; for example, rows with answer_id 4 and 11 give {4,
     * 11}. When there are no rows, setAnswerIds is not called, so the state keeps whatever array
     * it already held.
     */
    @VisibleForTesting
    static void loadAnswerIds(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull FlashcardState flashcardState) {
        Uri answerStatesUri = AnswerStates.buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        if (user != null) answerStatesUri = DatabaseContractHelper.addOverrideAccountName(answerStatesUri, user.getEmail());
        Cursor cursor = contentResolver.query(answerStatesUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getCount is taken after moveToFirst, so the array is never zero-length on this
                // path.
                int[] answer_ids = new int[cursor.getCount()];
                int i = 0;
                do {
                    answer_ids[i++] = cursor.getInt(cursor.getColumnIndex("answer_id"));
                } while (cursor.moveToNext());
                flashcardState.setAnswerIds(answer_ids);
            }
            cursor.close();
        }
    }

    /**
     * Delegates with no account override. A null categoryId means no state is loaded.
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull ContentResolver contentResolver, @NonNull String flashcardId, @Nullable String categoryId, boolean state) {
        return loadFlashcard(contentResolver, null, flashcardId, categoryId, state);
    }

    /**
     * Builds a full flashcard in this order: the flashcard row, its answers, the optional state,
     * its case, images, mnemonics, two standard lists and attachments. Only the flashcard and
     * state queries use the account override; the related-content queries always go to the default
     * URIs. Returns null, with no further queries, when the flashcard row is missing. Every list
     * is set even when it is empty.
     */
    @Nullable
    @VisibleForTesting
    public static FlashcardAsset loadFlashcard(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String flashcardId, @Nullable String categoryId, boolean state) {
        FlashcardAsset flashcardAsset = null;

        // Load the flashcard.
        Uri flashcardUri = Flashcards.buildFlashcardUri(flashcardId);
        if (user != null) flashcardUri = DatabaseContractHelper.addOverrideAccountName(flashcardUri, user.getEmail());
        Cursor cursor = contentResolver.query(flashcardUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardAsset = new FlashcardAsset(cursor);
                // Integer.valueOf throws NumberFormatException for a non-numeric categoryId, and
                // this happens before the cursor is closed.
                if (categoryId != null) flashcardAsset.setCategoryId(Integer.valueOf(categoryId));
            }
            cursor.close();
        }

        if (flashcardAsset != null) {
            // Load answers.
            flashcardAsset.setAnswers(loadAnswers(contentResolver, flashcardId));

            // State needs both ids, so without a category id the flashcard gets no state and the
            // selection step below is skipped.
            if (state && categoryId != null) {
                flashcardAsset.setFlashcardState(loadFlashcardState(contentResolver, user, flashcardId, categoryId));
                // Called only after both the answers and the state are attached to the flashcard,
                // because it works on that whole object.
                Utils.restoreAnswerSelectionFromState(flashcardAsset);
            }

            // Load case.
            CaseAsset caseAsset = null;
            // A case is looked up for every flashcard, with its case id turned into text. When no
            // case row matches, the case is set to null and loading goes on.
            cursor = contentResolver.query(Cases.buildCaseUri(String.valueOf(flashcardAsset.getCaseId())), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    caseAsset = new CaseAsset(cursor);
                }
                cursor.close();
            }
            flashcardAsset.setCase(caseAsset);

            // Load images.
            ArrayList<ImageAsset> images = new ArrayList<>();
            cursor = contentResolver.query(Flashcards.buildImagesDirUri(flashcardId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        images.add(new ImageAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            flashcardAsset.setImages(images);

            // Load mnemonics.
            ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
            // Only mnemonics are sorted, by their number column. Images, standards and attachments
            // come back in the provider's default order.
            cursor = contentResolver.query(Flashcards.buildMnemonicsDirUri(flashcardId), null, null, null, "number");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        mnemonics.add(new MnemonicAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            flashcardAsset.setMnemonics(mnemonics);

            // Load partner integration standards.
            ArrayList<StandardAsset> partnerIntegrationStandards = new ArrayList<>();
            cursor = contentResolver.query(Flashcards.buildPartnerIntegrationStandardsDirUri(flashcardId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        partnerIntegrationStandards.add(new StandardAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            flashcardAsset.setPartnerIntegrationStandards(partnerIntegrationStandards);

            // Load test alignment standards.
            ArrayList<StandardAsset> testAlignmentStandards = new ArrayList<>();
            cursor = contentResolver.query(Flashcards.buildTestAlignmentStandardsDirUri(flashcardId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        testAlignmentStandards.add(new StandardAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            flashcardAsset.setTestAlignmentStandards(testAlignmentStandards);

            // Load attachments.
            ArrayList<AttachmentAsset> attachments = new ArrayList<>();
            // Uses the moveToNext loop instead of moveToFirst with do-while. Both read every row,
            // and both leave an empty list for an empty cursor.
            cursor = contentResolver.query(Flashcards.buildAttachmentsDirUri(flashcardId), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    attachments.add(new AttachmentAsset(cursor));
                }
                cursor.close();
            }
            flashcardAsset.setAttachments(attachments);
        }

        return flashcardAsset;
    }

    /**
     * Sorts by sort_order with RANDOM() as the tie-breaker. Answers that share a sort_order are
     * shuffled again on every call, while different values keep a fixed order. For example, four
     * answers all at sort_order 0 come back in a new random order each time.
     */
    public static ArrayList<AnswerAsset> loadAnswers(@NonNull ContentResolver contentResolver, @NonNull String flashcardId) {
        ArrayList<AnswerAsset> answerAssets = new ArrayList<>();
        String sortOrder = "sort_order, RANDOM()";

        Cursor cursor = contentResolver.query(Flashcards.buildAnswersDirUri(flashcardId), null, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    answerAssets.add(new AnswerAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return answerAssets;
    }

    /**
     * Lists a category's flashcards without state, answers or media. Each one is stamped with the
     * category id, which is parsed once up front, so a non-numeric id throws NumberFormatException
     * before any query runs.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        int catId = Integer.valueOf(categoryId);

        Cursor cursor = contentResolver.query(Categories.buildFlashcardsDirUri(categoryId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                    flashcardAsset.setCategoryId(catId);

                    flashcardAssets.add(flashcardAsset);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Flashcards linked to one mnemonic category. The distinct flashcard-id projection collapses
     * repeated flashcard rows into one, and each result is stamped with the given category id.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForMnemonicCategoryId(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(Flashcards.buildFlashcardsMnemonicCategoryId(String.valueOf(categoryId)), FlashcardAsset.PROJECTION_FLASHCARD_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAsset.setCategoryId(categoryId);

                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Loads a category's flashcards that have a given flashcard status id. The URI decides which
     * set: the unanswered variant or the plain state variant. Because of the explicit projection,
     * only these six flashcard columns reach the FlashcardAsset cursor constructor. In the
     * unanswered case, every result is also given the unanswered status id from FlashcardStatus.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @NonNull String categoryId, @NonNull String flashcardStatusId, boolean unansweredOnly) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        int catId = Integer.valueOf(categoryId);
        // Prefix that ties each column to the flashcards table. "DISTINCT " goes in front of the
        // first column only, and SQL applies it to all six selected columns together.
        final String FLASHCARDS = "flashcards.";
        final String[] projection = new String[] {
                "DISTINCT " + FLASHCARDS + "id",
                FLASHCARDS + "v2_flashcard_id",
                FLASHCARDS + "question",
                FLASHCARDS + "rationale",
                FLASHCARDS + "case_id",
                FLASHCARDS + "case_order"
        };

        Uri flashcardsDirUri;
        if (unansweredOnly) {
            flashcardsDirUri = Categories.buildFlashcardsDirStateUnansweredUri(categoryId, flashcardStatusId);
        }
        else {
            flashcardsDirUri = Categories.buildFlashcardsDirStateUri(categoryId, flashcardStatusId);
        }
        // No selection is passed, so both the category and the status filter travel only in the
        // URI.
        Cursor cursor = contentResolver.query(flashcardsDirUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                    if (unansweredOnly) {
                        flashcardAsset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                    }
                    flashcardAsset.setCategoryId(catId);

                    flashcardAssets.add(flashcardAsset);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Same projection and stamping as the status-filtered loader, but the saved-status URI chooses
     * the rows and no status id is set on the results.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        int catId = Integer.valueOf(categoryId);
        final String FLASHCARDS = "flashcards.";
        final String[] projection = new String[] {
                "DISTINCT " + FLASHCARDS + "id",
                FLASHCARDS + "v2_flashcard_id",
                FLASHCARDS + "question",
                FLASHCARDS + "rationale",
                FLASHCARDS + "case_id",
                FLASHCARDS + "case_order"
        };

        Cursor cursor = contentResolver.query(Categories.buildFlashcardsDirSavedStatusUri(categoryId), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                    flashcardAsset.setCategoryId(catId);

                    flashcardAssets.add(flashcardAsset);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Filters flashcards in memory using the states already attached to them. A flashcard with no
     * state passes only when the requested status id is 0. Otherwise its state's status id must
     * equal the one requested. For example, with 0, stateless cards and cards whose status is 0
     * both pass; with 2, only cards whose state holds 2 pass. Input order is kept.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> filterFlashcards(@NonNull ArrayList<FlashcardAsset> flashcardAssets, int flashcardStatusId) {
        Debug.v("statusId: %d", flashcardStatusId);
        ArrayList<FlashcardAsset> filterFlashcardAssets = new ArrayList<>();

        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();

            if (flashcardState == null) {
                if (flashcardStatusId == 0) filterFlashcardAssets.add(flashcardAsset);
            }
            else if (flashcardStatusId == flashcardState.getFlashcardStatusId()) {
                filterFlashcardAssets.add(flashcardAsset);
            }
        }

        return filterFlashcardAssets;
    }

    /**
     * Keeps only cards whose attached state is bookmarked. Cards with no state are dropped. Input
     * order is kept.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> filterSavedFlashcards(@NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        ArrayList<FlashcardAsset> filterFlashcardAssets = new ArrayList<>();

        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();

            if (flashcardState != null) {
                if (flashcardState.getBookmarked()) filterFlashcardAssets.add(flashcardAsset);
            }
        }

        return filterFlashcardAssets;
    }

    /**
     * Keeps cards with no state, cards whose status equals the given id, and cards whose status is
     * 0. For example, with id 3, states {none, 0, 3, 5} keep the first three.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> filterUnansweredFlashcards(@NonNull ArrayList<FlashcardAsset> flashcardAssets, int flashcardStatusId) {
        ArrayList<FlashcardAsset> filterFlashcardAssets = new ArrayList<>();

        for (FlashcardAsset flashcardAsset : flashcardAssets) {
            FlashcardState flashcardState = flashcardAsset.getFlashcardState();

            if (flashcardState != null) {
                if (flashcardState.getFlashcardStatusId() == flashcardStatusId || flashcardState.getFlashcardStatusId() == 0) {
                    filterFlashcardAssets.add(flashcardAsset);
                }
            }
            else {
                filterFlashcardAssets.add(flashcardAsset);
            }
        }

        return filterFlashcardAssets;
    }

    /**
     * Loads a case and, only if it exists, its images. A case with no image rows gets an empty
     * list instead of null.
     */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver contentResolver, @NonNull String caseId) {
        CaseAsset caseAsset = null;

        // Load case.
        Cursor cursor = contentResolver.query(Cases.buildCaseUri(caseId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                caseAsset = new CaseAsset(cursor);
            }
            cursor.close();
        }

        if (caseAsset != null) {
            // Load images.
            ArrayList<ImageAsset> images = new ArrayList<>();
            cursor = contentResolver.query(Cases.buildImagesDirUri(caseId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        images.add(new ImageAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            caseAsset.setImages(images);
        }

        return caseAsset;
    }

    /**
     * Loads one mnemonic and then, only when it exists, its images. The list is always set, and
     * may be empty.
     */
    @Nullable
    public static MnemonicAsset loadMnemonic(@NonNull ContentResolver contentResolver, @NonNull String mnemonicId) {
        MnemonicAsset mnemonicAsset = null;

        Cursor cursor = contentResolver.query(Mnemonics.buildMnemonicUri(mnemonicId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mnemonicAsset = new MnemonicAsset(cursor);
            }
            cursor.close();
        }
        if (mnemonicAsset != null) {
            // Load images.
            ArrayList<ImageAsset> images = new ArrayList<>();
            cursor = contentResolver.query(Mnemonics.buildImagesDirUri(mnemonicId), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        images.add(new ImageAsset(cursor));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            mnemonicAsset.setImages(images);
        }

        return mnemonicAsset;
    }

    /**
     * Integer.parseInt runs before the query, so a non-numeric id throws before the provider is
     * touched. Results are ordered by number and each one is stamped with the category id.
     */
    @NonNull
    public static ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        Debug.v(categoryId);
        ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();
        int catId = Integer.parseInt(categoryId);

        Cursor cursor = contentResolver.query(Categories.buildMnemonicsDirUri(categoryId), null, null, null, "number");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);
                    mnemonicAsset.setCategoryId(catId);

                    mnemonicAssets.add(mnemonicAsset);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return mnemonicAssets;
    }

    /**
     * Every image row, in the provider's default order, with no filter.
     */
    @NonNull
    public static ArrayList<ImageAsset> loadImages(@NonNull ContentResolver contentResolver) {
        ArrayList<ImageAsset> imageAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(Images.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    imageAssets.add(new ImageAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return imageAssets;
    }

    /**
     * Matches on the exact url with a bound argument. The first matching row is used, and no match
     * gives null.
     */
    @Nullable
    public static ImageAsset loadImage(@NonNull ContentResolver contentResolver, @NonNull String imageUrl) {
        ImageAsset imageAsset = null;

        Cursor cursor = contentResolver.query(Images.CONTENT_URI, null, "url=?", new String[] {imageUrl}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imageAsset = new ImageAsset(cursor);
            }
            cursor.close();
        }

        return imageAsset;
    }

    /**
     * Returns the first product var for the type key only when its type id is positive. A row
     * whose type id is 0 or below gives null, the same as no row at all.
     */
    @Nullable
    public static ProductVarAsset loadProductVar(@NonNull ContentResolver contentResolver, @NonNull String productVarTypeKey) {
        ProductVarAsset productVarAsset = null;

        Uri productVarDirUri = ProductVarTypes.buildProductVarDirUri(productVarTypeKey);
        Cursor cursor = contentResolver.query(productVarDirUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ProductVarAsset product = new ProductVarAsset(cursor);
                if (product.getProductVarTypeId() > 0) productVarAsset = product;
            }
            cursor.close();
        }

        return productVarAsset;
    }

    /**
     * Single web page by id. Returns null when there is no row.
     */
    @Nullable
    public static WebPageAsset loadWebPage(@NonNull ContentResolver contentResolver, @NonNull String webPageId) {
        WebPageAsset webPageAsset = null;

        Cursor cursor = contentResolver.query(WebPages.buildWebPageUri(webPageId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                webPageAsset = new WebPageAsset(cursor);
            }
            cursor.close();
        }

        return webPageAsset;
    }

    /**
     * Lists a category's web pages and stamps each with the category id. parseInt throws for a
     * non-numeric id after the URI is built but before the query.
     */
    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver contentResolver, @NonNull String categoryId) {
        ArrayList<WebPageAsset> webPageAssets = new ArrayList<>();
        Uri webPagesUri = Categories.buildWebPagesDirUri(categoryId);
        int catId = Integer.parseInt(categoryId);

        Cursor cursor = contentResolver.query(webPagesUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    WebPageAsset webPageAsset = new WebPageAsset(cursor);
                    webPageAsset.setCategoryId(catId);

                    webPageAssets.add(webPageAsset);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return webPageAssets;
    }

    /**
     * Single standard by id. Returns null when there is no row.
     */
    @Nullable
    public static StandardAsset loadStandard(@NonNull ContentResolver contentResolver, @NonNull String standardId) {
        StandardAsset standardAsset = null;

        Cursor cursor = contentResolver.query(Standards.buildStandardUri(standardId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                standardAsset = new StandardAsset(cursor);
            }
            cursor.close();
        }

        return standardAsset;
    }

    /**
     * Single exam strategy by id. Returns null when there is no row.
     */
    @Nullable
    public static ExamStrategyAsset loadExamStrategy(@NonNull ContentResolver contentResolver, @NonNull String examStrategyId) {
        ExamStrategyAsset examStrategyAsset = null;

        Cursor cursor = contentResolver.query(ExamStrategies.buildExamStrategyUri(examStrategyId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                examStrategyAsset = new ExamStrategyAsset(cursor);
            }
            cursor.close();
        }

        return examStrategyAsset;
    }

    /**
     * Every exam strategy, in the provider's default order.
     */
    @NonNull
    public static ArrayList<ExamStrategyAsset> loadExamStrategies(@NonNull ContentResolver contentResolver) {
        ArrayList<ExamStrategyAsset> examStrategyAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(ExamStrategies.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    examStrategyAssets.add(new ExamStrategyAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return examStrategyAssets;
    }

    /**
     * Single study strategy by id. Returns null when there is no row.
     */
    @Nullable
    public static StudyStrategyAsset loadStudyStrategy(@NonNull ContentResolver contentResolver, @NonNull String studyStrategyId) {
        StudyStrategyAsset studyStrategyAsset = null;

        Cursor cursor = contentResolver.query(StudyStrategies.buildStudyStrategyUri(studyStrategyId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                studyStrategyAsset = new StudyStrategyAsset(cursor);
            }
            cursor.close();
        }

        return studyStrategyAsset;
    }

    /**
     * Every study strategy, in the provider's default order.
     */
    @NonNull
    public static ArrayList<StudyStrategyAsset> loadStudyStrategies(@NonNull ContentResolver contentResolver) {
        ArrayList<StudyStrategyAsset> studyStrategyAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(StudyStrategies.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    studyStrategyAssets.add(new StudyStrategyAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return studyStrategyAssets;
    }

    /**
     * The menu is found by title, which is built into the URI. Only the first row is read.
     */
    @Nullable
    public static MenuAsset loadMenu(@NonNull ContentResolver contentResolver, @NonNull String menuTitle) {
        MenuAsset menuAsset = null;

        Cursor cursor = contentResolver.query(Menus.buildMenuUri(menuTitle), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                menuAsset = new MenuAsset(cursor);
            }
            cursor.close();
        }

        return menuAsset;
    }

    /**
     * Single purchase order by numeric id, turned into text for the item URI.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        Cursor cursor = contentResolver.query(PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }

        return purchaseOrderAsset;
    }

    /**
     * The column name is pasted into the selection while only the value is bound, so
     * productIdColumnName must be a real column of the purchase orders table.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @NonNull String productIdColumnName, @NonNull String productId) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        Cursor cursor = contentResolver.query(PurchaseOrders.CONTENT_URI, null, productIdColumnName + "=?", new String[] { productId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }

        return purchaseOrderAsset;
    }

    /**
     * Delegates with no account override.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean includeExpired, boolean includePurchaseReceipt, boolean categoryIds, boolean navigationItemIds, boolean attachmentIds) {
        Debug.v();
        return loadPurchaseOrdersOwned(contentResolver, null, purchaseOrderTypeName, includeExpired, includePurchaseReceipt, categoryIds, navigationItemIds, attachmentIds);
    }

    /**
     * Lists owned purchase orders ordered by sort_order. It uses the owned URI, or, when
     * includeExpired is set, the variant that also keeps expired orders. A null or empty type name
     * leaves the selection off, so all types come back. Each id flag adds one query per order, so
     * n orders with all three flags cost 3n extra queries. Those id queries do not use the account
     * override.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @Nullable String purchaseOrderTypeName, boolean includeExpired, boolean includePurchaseReceipt, boolean categoryIds, boolean navigationItemIds, boolean attachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[] { purchaseOrderTypeName };
        }

        Uri purchaseOrdersDirUri = PurchaseOrders.PURCHASE_ORDERS_OWNED;
        // The expired choice is made before the override is applied, so the account rewrite wraps
        // whichever owned URI was chosen.
        if (includeExpired) purchaseOrdersDirUri = PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        if (user != null) purchaseOrdersDirUri = DatabaseContractHelper.addOverrideAccountName(purchaseOrdersDirUri, user.getEmail());
        Cursor cursor = contentResolver.query(
            purchaseOrdersDirUri, null,
            selection, selectionArgs,
            "sort_order"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);

                if (includePurchaseReceipt) {
                    // The receipt is read from the same cursor row as the order, so the owned URIs
                    // must return receipt columns next to order columns.
                    PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                    purchaseOrderAsset.setPurchaseReceipt(purchaseReceipt);
                }

                if (categoryIds) {
                    int[] category_ids = loadPurchaseOrderCategoryIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setCategoryIds(category_ids);
                }

                if (navigationItemIds) {
                    int[] navigation_item_ids = loadPurchaseOrderNavigationItemIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setNavigationItemIds(navigation_item_ids);
                }

                if (attachmentIds) {
                    int[] attachment_ids = loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setAttachmentIds(attachment_ids);
                }

                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Picks the owned, non-trial order of the given type with the highest sort_order. The rows are
     * sorted descending and moveToFirst takes the top row, so the result is the highest sort_order
     * even if the appended LIMIT 1 is not applied.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[] { purchaseOrderTypeName };
        Uri purchaseOrdersOwnedExcludeTrialUri = PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
        if (user != null) purchaseOrdersOwnedExcludeTrialUri = DatabaseContractHelper.addOverrideAccountName(purchaseOrdersOwnedExcludeTrialUri, user.getEmail());
        Cursor cursor = contentResolver.query(
                purchaseOrdersOwnedExcludeTrialUri, null,
                selection, selectionArgs,
                "sort_order DESC LIMIT 1"
        );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderAsset;
    }

    /**
     * Finds the child of the highest owned order that has the highest sort_order. Returns null
     * when nothing of that type is owned or when the owned order has no children. Only the owned
     * lookup uses the user override; the child query uses the default URI.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestAvailable(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrderAsset = null;
        PurchaseOrderAsset highestPurchaseOrderOwned = AssetHelper.loadPurchaseOrderHighestOwned(contentResolver, user, purchaseOrderTypeName);
        if (highestPurchaseOrderOwned != null) {
            Cursor cursor = contentResolver.query(
                PurchaseOrders.CONTENT_URI, null,
                "parent_id=?",
                new String[] { String.valueOf(highestPurchaseOrderOwned.getId()) },
                "sort_order DESC LIMIT 1"
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                }
                cursor.close();
            }
        }
        return purchaseOrderAsset;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @NonNull ArrayList<PurchaseOrderAsset> owned, boolean categoryIds, boolean attachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrdersAvailable = new ArrayList<>();
        // Takes the last owned order as the highest, which relies on owned being sorted by
        // ascending sort_order as loadPurchaseOrdersOwned returns it. For example, owned sort
        // orders [1, 4, 7] use the order with 7 as parent. An empty list returns an empty result
        // without any query.
        int totalPurchaseOrdersOwned = owned.size();
        if (totalPurchaseOrdersOwned > 0) {
            PurchaseOrderAsset highestPurchaseOrderAsset = owned.get((totalPurchaseOrdersOwned - 1));
            ArrayList<PurchaseOrderAsset> newPurchaseOrderAssets = AssetHelper.loadPurchaseOrdersAvailable(contentResolver, highestPurchaseOrderAsset, categoryIds, attachmentIds);
            purchaseOrdersAvailable.addAll(newPurchaseOrderAssets);
        }
        return purchaseOrdersAvailable;
    }

    /**
     * Lists the direct children of the given order, meaning rows whose parent_id equals its id, in
     * ascending sort_order. The optional category and attachment id arrays each cost one query per
     * child. Navigation item ids are never loaded here.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @NonNull PurchaseOrderAsset parentPurchaseOrderAsset, boolean categoryIds, boolean attachmentIds) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
            PurchaseOrders.CONTENT_URI, null,
            "parent_id=?",
            new String[] { String.valueOf(parentPurchaseOrderAsset.getId()) },
            "sort_order"
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);

                if (categoryIds) {
                    int[] category_ids = loadPurchaseOrderCategoryIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setCategoryIds(category_ids);
                }

                if (attachmentIds) {
                    int[] attachment_ids = loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrderAsset.getId());
                    purchaseOrderAsset.setAttachmentIds(attachment_ids);
                }

                purchaseOrderAssets.add(purchaseOrderAsset);
            }

            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Delegates with no account override.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        return loadPurchaseOrdersUpgradeScreen(contentResolver, null, purchaseOrderTypeName);
    }

    /**
     * Builds the upgrade list: the highest owned non-trial order first, followed by its children
     * in sort_order. If nothing of that type is owned, the list stays empty. Children are loaded
     * without category or attachment ids.
     */
    @NonNull
    @VisibleForTesting
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String purchaseOrderTypeName) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        PurchaseOrderAsset highestPurchaseOrderOwned = AssetHelper.loadPurchaseOrderHighestOwned(contentResolver, user, purchaseOrderTypeName);
        if (highestPurchaseOrderOwned != null) {
            purchaseOrderAssets.add(highestPurchaseOrderOwned);
            ArrayList<PurchaseOrderAsset> purchaseOrderAssetsAvailable = AssetHelper.loadPurchaseOrdersAvailable(contentResolver, highestPurchaseOrderOwned, false, false);
            purchaseOrderAssets.addAll(purchaseOrderAssetsAvailable);
        }
        return purchaseOrderAssets;
    }

    /**
     * Returns the category ids linked to an order. The array is sized from getCount and indexed by
     * cursor position, so the i-th row goes into index i. Without a cursor the result is a
     * zero-length array, never null.
     */
    @NonNull
    public static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] categoryIds = new int[0];
        String id = String.valueOf(purchaseOrderId);
        Cursor cursor = contentResolver.query(PurchaseOrders.buildCategoriesDirUri(id), new String[]{"category_id"}, null, null, null);
        if (cursor != null) {
            categoryIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                categoryIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("category_id"));
            }
            cursor.close();
        }
        return categoryIds;
    }

    /**
     * Same position-indexed fill as the category ids, but reads navigation_item_id from the
     * order's navigation items URI.
     */
    @NonNull
    public static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] navigationItemIds = new int[0];
        String id = String.valueOf(purchaseOrderId);
        Cursor cursor = contentResolver.query(PurchaseOrders.buildNavigationItemsDirUri(id), new String[]{"navigation_item_id"}, null, null, null);
        if (cursor != null) {
            navigationItemIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                navigationItemIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("navigation_item_id"));
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    /**
     * The projection is null here, unlike the other two id loaders. The attachment_id column must
     * still be present among all the columns the attachments URI returns.
     */
    @NonNull
    public static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] attachmentIds = new int[0];
        String id = String.valueOf(purchaseOrderId);
        Cursor cursor = contentResolver.query(PurchaseOrders.buildAttachmentsDirUri(id), null, null, null, null);
        if (cursor != null) {
            attachmentIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                attachmentIds[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("attachment_id"));
            }
            cursor.close();
        }
        return attachmentIds;
    }

    /**
     * Purchase orders linked to a navigation item, in sort_order, optionally narrowed by type
     * name. Only a null type name turns the filter off; the owned loader also treats an empty name
     * that way.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersFromNavigationItem(@NonNull ContentResolver contentResolver, @NonNull String navigationItemId, @Nullable String purchaseOrderTypeName) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (purchaseOrderTypeName != null) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[] { purchaseOrderTypeName };
        }

        Cursor cursor = contentResolver.query(
            NavigationItems.buildPurchaseOrderDirUri(navigationItemId), null,
            selection, selectionArgs,
            "sort_order"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                purchaseOrderAssets.add(new PurchaseOrderAsset(cursor));
            }

            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Owned orders for a navigation item, always under the given user's account. There is no
     * selection and no sort, so the order of results comes from the provider. With includeReceipt,
     * each receipt is read from the same row as its order.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadOwnedPurchaseOrdersFromNavigationItem(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, @NonNull String navigationItemId, boolean includeReceipt) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(
            DatabaseContractHelper.addOverrideAccountName(NavigationItems.buildPurchaseOrderOwnedDirUri(navigationItemId), user.getEmail()),
            null,
            null, null,
            null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                if (includeReceipt) {
                    PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                    purchaseOrderAsset.setPurchaseReceipt(purchaseReceiptAsset);
                }
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Finds a purchase order type by its table-qualified name with a bound argument. The first
     * match is used.
     */
    @Nullable
    public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderTypeAsset purchaseOrderTypeAsset = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[] { purchaseOrderTypeName };
        Cursor cursor = contentResolver.query(PurchaseOrderTypes.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderTypeAsset = new PurchaseOrderTypeAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderTypeAsset;
    }

    /**
     * Applies a partial update: any nullable argument left as null keeps the current value. If the
     * flashcard has no state yet, resetFlashcardState first creates, attaches and queues a default
     * state, so that path queues two state tasks. mobile_created_at is refreshed to the current
     * time on every call. The final state goes to AssetFactory.startStateTask.
     */
    @SuppressWarnings("ConstantConditions")
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @Nullable Integer flashcardStatusId, @Nullable Integer answerStatusId, @Nullable int[] answerIds, @Nullable String rawDataEntry, @Nullable String imageUrl, @Nullable Integer timeInSeconds, @Nullable Boolean bookmarked) {
        Debug.v("flashcard_status_id: %d, answer_status_id: %d, answer_ids: %s, raw_data_entry: %s, imageUrl: %s, time_in_seconds: %d, bookmarked: %b", flashcardStatusId, answerStatusId, Arrays.toString(answerIds), rawDataEntry, imageUrl, timeInSeconds, bookmarked);
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }

        flashcardState.setMobileCreatedAt(System.currentTimeMillis());

        if (flashcardStatusId != null) flashcardState.setFlashcardStatusId(flashcardStatusId);
        if (answerStatusId != null) flashcardState.setAnswerStatusId(answerStatusId);
        if (answerIds != null) flashcardState.setAnswerIds(answerIds);
        if (rawDataEntry != null) flashcardState.setRawAnswerData(rawDataEntry);
        // Setting an image url also flags the image for upload. Passing null changes neither
        // field.
        if (imageUrl != null) {
            flashcardState.setImageUrl(imageUrl);
            flashcardState.setImageToUpload(true);
        }
        if (timeInSeconds != null) flashcardState.setTimeInSeconds(timeInSeconds);
        if (bookmarked != null) flashcardState.setBookmarked(bookmarked);

        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(flashcardState);
    }

    /**
     * Reloads the stored state from the provider under the default account, so the state already
     * held by categoryAsset is not used as the base. A reloaded state is not attached back to
     * categoryAsset. When none is stored, a default is created, attached and queued first. The
     * longest streak only grows: a stored 5 with argument 3 stays 5, and with 8 becomes 8.
     */
    @SuppressWarnings("ConstantConditions")
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, @Nullable Integer categoryStatusId, @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", categoryStatusId, number, longestStreak);
        CategoryState categoryState = loadCategoryState(context.getContentResolver(), String.valueOf(categoryAsset.getId()));
        if (categoryState == null) {
            resetCategoryState(context, categoryAsset, true);
            categoryState = categoryAsset.getCategoryState();
        }

        categoryState.setMobileCreatedAt(System.currentTimeMillis());

        if (categoryStatusId != null) categoryState.setCategoryStatusId(categoryStatusId);
        if (number != null) categoryState.setNumber(number);
        // The streak is compared with the stored value only here. number and categoryStatusId
        // overwrite whatever is stored.
        if (longestStreak != null && categoryState.getLongestStreak() < longestStreak) categoryState.setLongestStreak(longestStreak);

        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(categoryState);
    }

    /**
     * Builds a new UserState on each call, with only the streak and timestamp set, and queues it.
     * The stored streak is not read, so this does not apply the only-grows rule used for category
     * streaks.
     */
    @SuppressWarnings("ConstantConditions")
    public static void updateUserState(@NonNull Context context, @NonNull int longestStreak) {
        Debug.v("longest_streak: %d", longestStreak);

        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longestStreak);

        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(userState);
    }

    /**
     * Replaces the flashcard's state with a new one keyed by its id and category id, with both
     * flashcard status and answer status set to unanswered. It also clears the selected flag on
     * every loaded answer. With save false only memory changes; with true the state is also
     * queued.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, boolean save) {
        Debug.v();
        FlashcardState flashcardState = new FlashcardState();
        flashcardState.setFlashcardId(flashcardAsset.getId());
        flashcardState.setCategoryId(flashcardAsset.getCategoryId());
        flashcardState.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
        flashcardState.setAnswerStatusId(AnswerStatus.getInstance(context).unanswered);
        flashcardState.setMobileCreatedAt(System.currentTimeMillis());
        flashcardAsset.setFlashcardState(flashcardState);

        ArrayList<AnswerAsset> answerAssets = flashcardAsset.getAnswers();
        for (AnswerAsset answerAsset : answerAssets) {
            answerAsset.setSelected(false);
        }

        if (save) {
            AssetFactory assetFactory = AssetFactory.getInstance(context);
            assetFactory.startStateTask(flashcardState);
        }
    }

    /**
     * Replaces the category's state with a new one: status notStarted, number 0, longest streak 0,
     * stamped with the current time. With save true it is also queued through AssetFactory.
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, boolean save) {
        Debug.v();
        CategoryState categoryState = new CategoryState();
        categoryState.setCategoryId(categoryAsset.getId());
        categoryState.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        categoryState.setNumber(0);
        categoryState.setLongestStreak(0);
        categoryState.setMobileCreatedAt(System.currentTimeMillis());
        categoryAsset.setCategoryState(categoryState);

        if (save) {
            AssetFactory assetFactory = AssetFactory.getInstance(context);
            assetFactory.startStateTask(categoryState);
        }
    }

    /**
     * Returns every receipt in the user's account, or only rows with synced=0 when nonSynced is
     * set. The value is passed as a bound argument.
     */
    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSynced) {
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (nonSynced) {
            selection = "synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
            DatabaseContractHelper.addOverrideAccountName(PurchaseReceipts.CONTENT_URI, user.getEmail()),
            null, selection, selectionArgs,
            null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset(cursor);
                purchaseReceiptAssets.add(purchaseReceiptAsset);
            }
            cursor.close();
        }

        return purchaseReceiptAssets;
    }

    /**
     * Builds the selection from two optional conditions joined by AND. nonSynced adds synced=0,
     * and duplicateLocalImagesOnly adds image_id>0 AND image_to_upload=0. For example, both set
     * gives "synced=0 AND image_id>0 AND image_to_upload=0". With both unset the selection is
     * empty. Each returned state costs one extra query for its answer ids.
     */
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSynced, boolean duplicateLocalImagesOnly) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();
        StringBuilder selection = new StringBuilder();

        if (nonSynced) {
            selection.append("synced=0");
        }

        if (duplicateLocalImagesOnly) {
            if (selection.length() > 0) selection.append(" AND ");
            selection.append("image_id>0 AND image_to_upload=0");
        }

        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideAccountName(FlashcardStates.CONTENT_URI, user.getEmail()),
                null, selection.toString(), null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);
                // Answer ids are loaded with the same account override used for the states
                // themselves.
                loadAnswerIds(contentResolver, user, flashcardState);
                flashcardStates.add(flashcardState);
            }
            cursor.close();
        }

        return flashcardStates;
    }

    /**
     * Returns states in the named account that hold an image id or still await an upload. When
     * lastLogoutAt is positive, it keeps only rows created at or before that time; for example,
     * 1000 adds " AND mobile_created_at<=1000", while 0 or below adds no time limit. Answer ids
     * are not loaded for these states. The account is given as a plain name, not a UserAsset.
     */
    public static ArrayList<FlashcardState> loadFlashcardStatesWithLocalImagesToReset(@NonNull ContentResolver contentResolver, @NonNull String accountName, long lastLogoutAt) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();
        StringBuilder selection = new StringBuilder("(image_id>0 OR image_to_upload=1)");

        if (lastLogoutAt > 0) {
            selection.append(" AND mobile_created_at<=" + lastLogoutAt);
        }

        Cursor cursor = contentResolver.query(
            DatabaseContractHelper.addOverrideAccountName(FlashcardStates.CONTENT_URI, accountName),
            null, selection.toString(), null,
            null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);
                flashcardStates.add(flashcardState);
            }
            cursor.close();
        }

        return flashcardStates;
    }

    /**
     * Returns category states in the user's account, or only unsynced ones when nonSynced is set,
     * in the provider's default order.
     */
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSynced) {
        ArrayList<CategoryState> categoryStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (nonSynced) {
            selection = "synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
            DatabaseContractHelper.addOverrideAccountName(CategoryStates.CONTENT_URI, user.getEmail()),
            null, selection, selectionArgs,
            null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryState categoryState = new CategoryState(cursor);
                categoryStates.add(categoryState);
            }
            cursor.close();
        }

        return categoryStates;
    }

    /**
     * Returns user states in the user's account, or only unsynced ones when nonSynced is set.
     */
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean nonSynced) {
        ArrayList<UserState> userStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;

        if (nonSynced) {
            selection = "synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
            DatabaseContractHelper.addOverrideAccountName(UserStates.CONTENT_URI, user.getEmail()),
            null, selection, selectionArgs,
            null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserState userState = new UserState(cursor);
                userStates.add(userState);
            }
            cursor.close();
        }

        return userStates;
    }

    /**
     * Looks up a user by the lowercased account name, with toLowerCase using the default locale. A
     * null or empty name returns null without any query.
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, @Nullable String accountName) {
        Debug.v(accountName);
        UserAsset userAsset = null;

        if (!TextUtils.isEmpty(accountName)) {
            Cursor cursor = context.getContentResolver().query(
                User.buildUserAccountNameUri(accountName.toLowerCase()),
                null, null,
                null, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userAsset = new UserAsset(cursor);
                }
                cursor.close();
            }
        }

        Debug.v(userAsset);
        return userAsset;
    }

    /**
     * Upserts the user by trying an update first and inserting only when no row changed. Both
     * calls use the same URI and values. The URI is built from the email exactly as it is stored
     * on the asset.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);
        Uri userUri = User.buildUserAccountNameUri(userAsset.getEmail());
        ContentResolver contextResolver = context.getContentResolver();
        ContentValues values = userAsset.getContentValues();
        int updatedRows = contextResolver.update(userUri, values, null, null);
        Debug.v("updated rows: %d", updatedRows);
        if (updatedRows == 0) {
            contextResolver.insert(userUri, values);
        }
    }

    /**
     * Reads only the first user state row, under the default account and in the provider's default
     * order, and returns its streak. Returns 0 when there is no row.
     */
    public static int getLongestStreak(@NonNull Context context) {
        int longestStreak = 0;
        ContentResolver contentResolver = context.getContentResolver();
        UserState userState = null;
        Cursor cursor = contentResolver.query(UserStates.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userState = new UserState(cursor);
            }
            cursor.close();
        }
        if (userState != null) {
            longestStreak = userState.getLongestStreak();
        }
        Debug.v(longestStreak);
        return longestStreak;
    }

    /**
     * Every navigation icon, in the provider's default order.
     */
    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationIconAsset> navigationIconAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(NavigationIcons.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    navigationIconAssets.add(new NavigationIconAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navigationIconAssets;
    }

    /**
     * Single navigation icon by id. Returns null when there is no row.
     */
    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver, @NonNull String navigationIconId) {
        NavigationIconAsset navigationIconAsset = null;

        Cursor cursor = contentResolver.query(NavigationIcons.buildNavigationIconUri(navigationIconId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationIconAsset = new NavigationIconAsset(cursor);
            }
            cursor.close();
        }

        return navigationIconAsset;
    }

    /**
     * Every navigation item, ordered by sort_order.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(NavigationItems.CONTENT_URI, null, null, null, "sort_order");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    navigationItemAssets.add(new NavigationItemAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Single navigation group by numeric id, turned into text for the item URI.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull ContentResolver contentResolver, int navigationGroupId) {
        NavigationGroupAsset navigationGroupAsset = null;

        Cursor cursor = contentResolver.query(NavigationGroups.buildNavigationGroupUri(String.valueOf(navigationGroupId)), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * Finds a navigation group by exact name with a bound argument. The first match is used.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String navigationGroupName) {
        NavigationGroupAsset navigationGroupAsset = null;

        Cursor cursor = contentResolver.query(NavigationGroups.CONTENT_URI, null, "name=?", new String[]{ navigationGroupName }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(cursor);
            }
            cursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * The items of one navigation group, ordered by sort_order. The group id is bound as text.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull ContentResolver contentResolver, int navigationGroupId) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(NavigationItems.CONTENT_URI, null, "navigation_group_id=?", new String[] { String.valueOf(navigationGroupId) }, "sort_order");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    navigationItemAssets.add(new NavigationItemAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Single navigation item by id. Returns null when there is no row.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver contentResolver, @NonNull String navigationItemId) {
        NavigationItemAsset navigationItemAsset = null;

        Cursor cursor = contentResolver.query(NavigationItems.buildNavigationItemUri(navigationItemId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationItemAsset = new NavigationItemAsset(cursor);
            }
            cursor.close();
        }

        return navigationItemAsset;
    }

    /**
     * Returns the first item whose navigation_destination equals the argument. If several items
     * share a destination, which one is returned depends on the provider's default order.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItemByDestination(@NonNull ContentResolver contentResolver, @NonNull String destination) {
        NavigationItemAsset navigationItemAsset = null;

        Cursor cursor = contentResolver.query(NavigationItems.CONTENT_URI, null, "navigation_destination=?", new String[] { destination }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                navigationItemAsset = new NavigationItemAsset(cursor);
            }
            cursor.close();
        }

        return navigationItemAsset;
    }

    /**
     * Runs one query per asset class, matching asset_uri against the class's simple name. A class
     * with no stored row gets a new item built from that name. A class whose query returns no
     * cursor is left out entirely.
     */
    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver contentResolver, ArrayList<Class<? extends BaseAsset>> assetClasses) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<>();

        for (Class<? extends BaseAsset> assetClass : assetClasses) {
            Cursor cursor = contentResolver.query(SyncHistory.CONTENT_URI, null, "asset_uri=?", new String[]{ assetClass.getSimpleName() }, null);
            if (cursor != null) {
                SyncHistoryItem syncHistoryItem;
                if (cursor.moveToFirst()) {
                    syncHistoryItem = new SyncHistoryItem(cursor);
                }
                else {
                    syncHistoryItem = new SyncHistoryItem(assetClass.getSimpleName());
                }

                // Priority items go in at index 0, so among priority items the later class ends up
                // first. For example, classes A (priority), B and C (priority) give [C, A, B].
                if (syncHistoryItem.priority) syncHistoryItems.add(0, syncHistoryItem);
                else syncHistoryItems.add(syncHistoryItem);

                cursor.close();
            }
        }

        return syncHistoryItems;
    }

    /**
     * Every media row, in the provider's default order.
     */
    @NonNull
    public static ArrayList<MediaAsset> loadMedia(@NonNull ContentResolver contentResolver) {
        ArrayList<MediaAsset> mediaAssets = new ArrayList<>();

        Cursor cursor = contentResolver.query(Media.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    mediaAssets.add(new MediaAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return mediaAssets;
    }

    /**
     * Attachments for one category type, read with AttachmentAsset's own projection. The cursor's
     * columns are therefore set by that class and not by the provider's default.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        Uri uri = Attachments.buildAttachmentCategoryTypeUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(uri, AttachmentAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    attachmentAssets.add(new AttachmentAsset(cursor));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return attachmentAssets;
    }
}

/*
 * Builds a category list in the background. It marks which categories are purchased, groups the
 * top level into sections by purchase order and adds up flashcard and quiz counters in a
 * CategoryInfoHolder. loadInBackground first loads the purchased and available purchase orders.
 * setup then copies the caller's categories and uses the navigation destination to choose the URIs
 * and statistics flags. loadCategoryData walks the tree recursively and calls
 * sortCategoriesAddHeaders at every level, and sendUpdate pushes the finished list to the
 * callback. Last, loadData runs loadCategoryInfoData once per top-level category. setup must run
 * before the walk and the statistics, because both read the URIs, flags, status ids and
 * purchase-order lists it and loadInBackground set up.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryListHeader;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Used for loading categories data in the background
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {
    /**
     * Used for every content resolver query and for the status singletons in setup.
     */
    private Context mContext;
    /**
     * Its navigation destination is the only input to the switch in setup that picks the URIs and
     * statistics flags.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Passed to AssetHelper.loadCategories whenever a category has children. If it is null,
     * loadInBackground skips all loading and returns the holder it was given.
     */
    private ArrayList<CategoryTypeAsset> mCategoryTypeAssets;
    /**
     * Starts as the caller's holder, which setup copies. loadInBackground then replaces it with
     * the new holder, and that new holder is what sendUpdate passes on and what loadInBackground
     * returns.
     */
    private CategoryInfoHolder mCategoryInfoHolder;
    // Receives the intermediate results.
    private Callback mCallback;
    // The uris used for counting the models and loading their states.
    private Uri mModelUri;
    /**
     * Left null for web pages. loadStates only runs when one of the statistics flags is set, and
     * the web page case sets none.
     */
    private Uri mStateUri;
    // Whether the progress statistics are loaded.
    private boolean mMyProgress;
    // Whether the flashcard filter statistics are loaded.
    private boolean mGetFilterStats;
    // Whether the quiz statistics are loaded.
    private boolean mGetQuizStats;
    // The predefined status ids.
    private FlashcardStatus mFlashcardStatus;
    /**
     * These three are read only after setup has filled them: updateFilterStats compares against
     * mFlashcardStatus, and the statistics pass compares against the answer and category status
     * ids.
     */
    private AnswerStatus mAnswerStatus;
    private CategoryStatus mCategoryStatus;
    // The item count limit for sqlite.
    private static final int sSQLiteArgsLimit = 99;
    // The purchased and the available purchase order lists.
    private ArrayList<PurchaseOrderAsset> mPurchasedPurchaseOrders = new ArrayList<>();
    /**
     * The index of each order here matches the index of its section bucket in
     * sortCategoriesAddHeaders, so the order of this list is the order of the headed sections.
     */
    private ArrayList<PurchaseOrderAsset> mAvailablePurchaseOrders = new ArrayList<>();


    /**
     * The holder is not annotated, yet loadInBackground reads its allUnansweredTotal whenever the
     * category types are non-null, so a holder must be supplied for loading to go ahead. The
     * callback may be null, because sendUpdate checks it.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset item, @NonNull ArrayList<CategoryTypeAsset> categoryTypeAssets, CategoryInfoHolder categoryInfoHolder, Callback callback) {
        super(context);
        Debug.v("navigation: %s, category types: %s", item, categoryTypeAssets);

        mContext = context;
        mNavigationItemAsset = item;
        mCallback = callback;
        mCategoryInfoHolder = categoryInfoHolder;
        mCategoryTypeAssets = categoryTypeAssets;

        Debug.v("Categories: %s", mCategoryInfoHolder);
    }


    /**
     * Wraps the array in a new ArrayList, so the loader holds a list of its own rather than the
     * fixed-size view Arrays.asList returns.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset item, @NonNull CategoryTypeAsset[] categoryTypeAssets, CategoryInfoHolder categoryInfoHolder, Callback callback) {
        this(context, item, new ArrayList<>(Arrays.asList(categoryTypeAssets)), categoryInfoHolder, callback);
    }


    /**
     * Runs the whole pipeline on the loader's worker thread, and the holder it returns is the
     * final result. Intermediate results reach the callback from this same thread through
     * sendUpdate.
     */
    @Override
    public CategoryInfoHolder loadInBackground() {
        Debug.v();

        long start = System.currentTimeMillis();
        // The purchase orders must be loaded before any category work, because loadCategoryData
        // calls sortCategoriesAddHeaders, which reads both lists.
        mPurchasedPurchaseOrders = AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), "Tiered Pricing", false, false, true, false, false);
        Debug.v("Purchased: %s", mPurchasedPurchaseOrders);
        // The purchased list is passed in, so the available orders are worked out against what is
        // already owned.
        mAvailablePurchaseOrders = AssetHelper.loadPurchaseOrdersAvailable(mContext.getContentResolver(), mPurchasedPurchaseOrders, true, false);
        Debug.v("Available: %s", mAvailablePurchaseOrders);

        Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - start);

        // When there are no category types, nothing is loaded and the holder given to the
        // constructor comes back unchanged.
        if (mCategoryTypeAssets != null) {
            // No intermediate updates if the holder already has data.
            if (mCategoryInfoHolder.allUnansweredTotal > 0) {
                // Dropping the callback turns every later sendUpdate into a no-op, so a holder
                // that already has counts only gets the final result.
                mCallback = null;
            }

            // setup must come first: loadCategoryData reads mGetQuizStats and mMyProgress, which
            // only setup sets.
            CategoryInfoHolder categoryInfoHolder = setup();
            loadCategoryData(mCategoryTypeAssets, categoryInfoHolder.categoryInfoList, null);
            // The new holder is swapped in only after the tree is built and sorted, so sendUpdate
            // never hands out a half-built list.
            mCategoryInfoHolder = categoryInfoHolder;
            mCategoryInfoHolder.display = true;
            Debug.v("Loading category time: %dms", System.currentTimeMillis() - start);
            // Send the categories before loading the statistics.
            sendUpdate();
            // The statistics are added into the same holder object that sendUpdate has already
            // handed to the callback. That object's counters keep changing after it is delivered,
            // with one more sendUpdate per top-level category.
            loadData(mCategoryInfoHolder);
            Debug.v("Total loading time: %dms", System.currentTimeMillis() - start);
        }

        return mCategoryInfoHolder;
    }

    /**
     * Copies the categories into a new holder and configures the loader for the navigation destination.
     */
    private CategoryInfoHolder setup() {
        Debug.v();

        // The new holder keeps only the state and the selected text; all counters start at
        // whatever the constructor gives.
        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder(mCategoryInfoHolder.state, mCategoryInfoHolder.selectedText);

        // Copy the categories.
        for (CategoryInfo categoryInfo : mCategoryInfoHolder.categoryInfoList) {
            // Headers are skipped because sortCategoriesAddHeaders adds them again at the top
            // level. Parents are rebuilt as ParentCategoryInfo, since loadData and
            // sortCategoriesAddHeaders both test for that type.
            if (!(categoryInfo instanceof CategoryListHeader)) {
                categoryInfoHolder.categoryInfoList.add((categoryInfo instanceof ParentCategoryInfo) ? new ParentCategoryInfo(categoryInfo) : new CategoryInfo(categoryInfo));
            }
        }

        // Get the predefined ids for the statuses.
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);
        mAnswerStatus = AnswerStatus.getInstance(mContext);
        mCategoryStatus = CategoryStatus.getInstance(mContext);

        // Config the item.
        if (mNavigationItemAsset != null) {
            // A destination with no case here leaves both URIs null and every flag false. In that
            // case no states are loaded and getCategoryInfo returns 0 for the null model URI.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "quiz_categories":
                case "quizzes":
                case "quiz_review":
                    // Quiz destinations turn on only the quiz counters: quiz totals, completed
                    // quizzes, correct answers and time.
                    mModelUri = DatabaseContract.FlashcardsCategories.CONTENT_URI;
                    mStateUri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    mGetQuizStats = true;
                    break;
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "terminology":
                    // Flashcard and terminology destinations count cards by red, yellow, green and
                    // saved, both over all categories and over purchased ones only.
                    mModelUri = DatabaseContract.FlashcardsCategories.CONTENT_URI;
                    mStateUri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    mGetFilterStats = true;
                    break;
                case "mnemonic_categories":
                case "mnemonics":
                    // Mnemonics set no statistics flag, so only the model row counts are queried.
                    mModelUri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                    mStateUri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    break;
                case "web_pages":
                case "web_page_categories":
                    mModelUri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                    mStateUri = null;
                    break;
                case "progress":
                    // Progress turns on both the progress counters and the filter counters, but
                    // not mGetQuizStats.
                    mMyProgress = true;
                    mModelUri = DatabaseContract.FlashcardsCategories.CONTENT_URI;
                    mStateUri = DatabaseContract.FlashcardStates.CONTENT_URI;
                    mGetFilterStats = true;
                    break;
            }
        }

        return categoryInfoHolder;
    }

    /**
     * Send the categories to the callback.
     */
    private void sendUpdate() {
        // The callback is null either when none was given or when loadInBackground dropped it
        // because the holder already had data.
        if (mCallback != null) {
            mCallback.handleResult(mCategoryInfoHolder);
        }
    }

    /**
     * Loads the categories recursively.
     *
     * @param categoryInfos The categories.
     */
    private void loadCategoryData(ArrayList<CategoryTypeAsset> categoryTypeAssets, ArrayList<CategoryInfo> categoryInfos, CategoryInfo topCategoryInfo) {
        Debug.v();

        // Load the categories first.
        for (CategoryInfo categoryInfo : categoryInfos) {
            Debug.v("Loading category info: %s", categoryInfo);
            // The id is read before the null check further down, so every entry handed in is
            // expected to carry a category asset.
            String categoryId = String.valueOf(categoryInfo.categoryAsset.getId());

            // Only top-level categories are reloaded here. The fourth argument is the join-state
            // flag, the same one CategoryAssetLoader passes, so they come back with their category
            // state. Subcategories get their state through the last argument of loadCategories.
            if (mGetQuizStats || mMyProgress) {
                if (topCategoryInfo == null) {
                    // This is a top-level category.
                    categoryInfo.categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, mGetQuizStats || mMyProgress);
                }

                // Get the longest streak for my progress.
                if (mMyProgress && categoryInfo.categoryAsset != null) {
                    CategoryState categoryState = categoryInfo.categoryAsset.getCategoryState();
                    // Raises only the direct parent's longestStreak. For example, children with
                    // streaks 3 and 5 under a parent at 0 leave it at 5. A child is compared
                    // before it takes in its own children, and top-level categories never update
                    // anything here.
                    if (topCategoryInfo != null && categoryState != null && topCategoryInfo.longestStreak < categoryState.getLongestStreak()) {
                        topCategoryInfo.longestStreak = categoryState.getLongestStreak();
                    }
                }
            }

            // Children inherit the parent's navigationDestination, which the statistics pass later
            // checks against "mnemonic_categories".
            if (categoryInfo.categoryAsset != null && categoryInfo.categoryAsset.getHasChildren()) {
                ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategories(mContext.getContentResolver(), categoryTypeAssets, categoryId, mGetQuizStats || mMyProgress);
                for (CategoryAsset category : categoryAssets) {
                    CategoryInfo catInfo = new CategoryInfo(category);
                    catInfo.navigationDestination = categoryInfo.navigationDestination;
                    categoryInfo.subcategoryInfos.add(catInfo);
                }

                // Load the subcategories.
                loadCategoryData(categoryTypeAssets, categoryInfo.subcategoryInfos, categoryInfo);
            }
        }
        // Sorting runs after all children are loaded. Only the top-level list is rebuilt with
        // headers; at deeper levels it just sets the purchased flags and purchase orders.
        sortCategoriesAddHeaders(categoryInfos, topCategoryInfo == null);
    }


    /**
     * At the top level, free section (purchased plus unpurchased parents) first, then one header
     * per non-empty available order. E.g. free [A], orders X with nothing and Y with [B, C] gives
     * [A, header Y, B, C].
     */
    private void sortCategoriesAddHeaders(ArrayList<CategoryInfo> categoryInfos, boolean topCategory) {
        Debug.v();
        ArrayList<CategoryInfo> freeCategorySection = new ArrayList<>();
        // One bucket per available order, with matching indexes.
        int sectionSize = mAvailablePurchaseOrders.size();
        ArrayList<ArrayList<CategoryInfo>> sections = new ArrayList<>();
        for (int i = 0; i < sectionSize; i++) {
            sections.add(new ArrayList<CategoryInfo>());
        }

        for (CategoryInfo categoryInfo : categoryInfos) {
            if (categoryInfo.categoryAsset != null) {
                Debug.v("Category info: %d", categoryInfo.categoryAsset.getId());
                // The first purchased order that lists the id marks the category as purchased, and
                // it goes to the free section in its original order.
                for (PurchaseOrderAsset purchaseOrderAsset : mPurchasedPurchaseOrders) {
                    if (ArrayUtils.contains(purchaseOrderAsset.getCategoryIds(), categoryInfo.categoryAsset.getId())) {
                        categoryInfo.purchased = true;
                        freeCategorySection.add(categoryInfo);
                        Debug.v("Category is purchased.");
                        break;
                    }
                }

                if (!categoryInfo.purchased) {
                    if (categoryInfo instanceof ParentCategoryInfo) {
                        // Unpurchased parent categories are put at the front, so several parents
                        // come out in reverse order, ahead of the purchased categories.
                        freeCategorySection.add(0, categoryInfo);
                    } else {
                        // A plain unpurchased category goes to the first available order that
                        // lists its id. If no order lists it, or its asset is null, it is in no
                        // bucket and is not put back in the rebuilt top-level list.
                        for (int i = 0; i < sectionSize; i++) {
                            PurchaseOrderAsset purchaseOrderAsset = mAvailablePurchaseOrders.get(i);
                            if (ArrayUtils.contains(purchaseOrderAsset.getCategoryIds(), categoryInfo.categoryAsset.getId())) {
                                sections.get(i).add(categoryInfo);
                                Debug.v("Category belongs to %s", purchaseOrderAsset.getName());
                                categoryInfo.purchaseOrder = purchaseOrderAsset;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Nested lists are left as they were because headers belong only in the top-level list.
        if (topCategory) {
            categoryInfos.clear();
            // Add the free categories first, then a headed section for each purchase order.
            categoryInfos.addAll(freeCategorySection);
            for (int i = 0; i < sectionSize; i++) {
                ArrayList<CategoryInfo> sectionCategories = sections.get(i);
                if (sectionCategories.size() > 0) {
                    PurchaseOrderAsset purchaseOrderAsset = mAvailablePurchaseOrders.get(i);
                    categoryInfos.add(new CategoryListHeader(purchaseOrderAsset.getName()));
                    categoryInfos.addAll(sections.get(i));
                }
            }
        }
    }


    /**
     * Loads a category's flashcards/answer states recursively.
     * Calculates statistics for a category.
     *
     * @param categoryInfos The categories.
     */
    private void loadCategoryInfoData(CategoryInfoHolder categoryInfoHolder, CategoryInfo allCategoryInfo, CategoryInfo topLevelCategoryInfo, ArrayList<CategoryInfo> categoryInfos, boolean category) {
        Debug.v();

        // Selections covering multiple categories at once.
        StringBuilder purchasedCategorySelection = new StringBuilder();
        StringBuilder totalCategorySelection = new StringBuilder();

        if (category) {
            if (topLevelCategoryInfo.purchased) {
                // The top-level category joins the purchased selection only if it is itself
                // purchased, and it always joins the total selection.
                purchasedCategorySelection.append("category_id").append("=").append(topLevelCategoryInfo.categoryAsset.getId());
            }
            totalCategorySelection.append("category_id").append("=").append(topLevelCategoryInfo.categoryAsset.getId());

            // The top-level category counts as a quiz only when it has no children. Subcategories
            // in the loop below are counted without that check.
            if (mGetQuizStats && !topLevelCategoryInfo.categoryAsset.getHasChildren()) {
                categoryInfoHolder.quizTotal++;
                topLevelCategoryInfo.quizTotal++;

                if (topLevelCategoryInfo.purchased) {
                    topLevelCategoryInfo.quizFreeTotal++;
                }

                CategoryState categoryState = topLevelCategoryInfo.categoryAsset.getCategoryState();
                // A quiz counts as completed when its category state's status id equals the
                // predefined completed id.
                if (categoryState != null && categoryState.getCategoryStatusId() == mCategoryStatus.completed) {
                    categoryInfoHolder.quizCompleted++;
                }
            }
        }

        // Splits lists longer than 99. The tail goes to a recursive call with category false, and
        // this call keeps the first 99. With 250 entries this gives batches of 0 to 98, 99 to 197
        // and 198 to 249, each with its own queries. The first batch's selection also holds the
        // top-level id.
        int size = categoryInfos.size();
        if (size > sSQLiteArgsLimit) {
            loadCategoryInfoData(categoryInfoHolder, allCategoryInfo, topLevelCategoryInfo, new ArrayList<>(categoryInfos.subList(sSQLiteArgsLimit, size)), false);
            categoryInfos = new ArrayList<>(categoryInfos.subList(0, sSQLiteArgsLimit));
        }

        // Build the selections and count the quizzes.
        for (CategoryInfo categoryInfo : categoryInfos) {
            // We need to load everything, a main category may contain subcategories.
            if (categoryInfo.subcategoryInfos.size() > 0) {
                // Children are counted in their own call with their own selection. The ids in this
                // batch's selection are only those of the batch's own entries.
                loadCategoryInfoData(categoryInfoHolder, allCategoryInfo, topLevelCategoryInfo, categoryInfo.subcategoryInfos, false);
            }

            // Entries are joined with OR, so the selection matches any of the batch's category
            // ids.
            if (categoryInfo.purchased) {
                if (purchasedCategorySelection.length() > 0) {
                    purchasedCategorySelection.append(" OR ");
                }
                purchasedCategorySelection.append("category_id").append("=").append(categoryInfo.categoryAsset.getId());
            }
            if (totalCategorySelection.length() > 0) {
                totalCategorySelection.append(" OR ");
            }
            totalCategorySelection.append("category_id").append("=").append(categoryInfo.categoryAsset.getId());

            // Each subcategory adds one quiz to both the holder and the top-level category.
            // Purchased ones also add to the top-level category's quizFreeTotal.
            if (mGetQuizStats) {
                categoryInfoHolder.quizTotal++;
                topLevelCategoryInfo.quizTotal++;

                if (categoryInfo.purchased) {
                    topLevelCategoryInfo.quizFreeTotal++;
                }

                CategoryState categoryState = categoryInfo.categoryAsset.getCategoryState();
                if (categoryState != null && categoryState.getCategoryStatusId() == mCategoryStatus.completed) {
                    categoryInfoHolder.quizCompleted++;
                }
            }
        }

        int taggedStatesTotal = 0;
        int taggedStatesPurchased = 0;

        // States are loaded once per batch using the total selection, and that single result feeds
        // the filter, quiz and progress counters.
        if (mGetFilterStats || mMyProgress || mGetQuizStats) {
            StatsHolder statsHolder = new StatsHolder();
            ArrayList<FlashcardState> states = loadStates(totalCategorySelection.toString());

            for (FlashcardState state : states) {
                if (mGetFilterStats) {
                    updateFilterStats(statsHolder, state);
                }

                if (mGetQuizStats || mMyProgress) {
                    // Correct answers count for quizzes and progress, incorrect answers only for
                    // progress. allTime grows in both modes, while the top-level time grows only
                    // for quizzes.
                    if (state.getAnswerStatusId() == mAnswerStatus.correct) {
                        categoryInfoHolder.allCorrect++;
                        topLevelCategoryInfo.correct++;
                    } else if (mMyProgress && state.getAnswerStatusId() == mAnswerStatus.incorrect) {
                        categoryInfoHolder.allIncorrect++;
                        topLevelCategoryInfo.incorrect++;
                    }
                    categoryInfoHolder.allTime += state.getTimeInSeconds();
                }

                if (mGetQuizStats) {
                    topLevelCategoryInfo.time += state.getTimeInSeconds();
                }
            }

            // Only red, yellow and green states count as tagged. A state with any other status id
            // still counts as unanswered in the subtraction below.
            taggedStatesTotal = statsHolder.red + statsHolder.yellow + statsHolder.green;

            categoryInfoHolder.allRedTotal += statsHolder.red;
            categoryInfoHolder.allYellowTotal += statsHolder.yellow;
            categoryInfoHolder.allGreenTotal += statsHolder.green;
            categoryInfoHolder.allSavedTotal += statsHolder.saved;
            categoryInfoHolder.allSavedRedTotal += statsHolder.savedRed;
            categoryInfoHolder.allSavedYellowTotal += statsHolder.savedYellow;
            categoryInfoHolder.allSavedGreenTotal += statsHolder.savedGreen;

            topLevelCategoryInfo.red += statsHolder.red;
            topLevelCategoryInfo.yellow += statsHolder.yellow;
            topLevelCategoryInfo.green += statsHolder.green;
            topLevelCategoryInfo.saved += statsHolder.saved;
            topLevelCategoryInfo.savedRed += statsHolder.savedRed;
            topLevelCategoryInfo.savedYellow += statsHolder.savedYellow;
            topLevelCategoryInfo.savedGreen += statsHolder.savedGreen;

            // allCategoryInfo is null for top-level categories that come before any parent in the
            // list, and those add only to the holder and the top-level category.
            if (allCategoryInfo != null) {
                allCategoryInfo.red += statsHolder.red;
                allCategoryInfo.yellow += statsHolder.yellow;
                allCategoryInfo.green += statsHolder.green;
                allCategoryInfo.saved += statsHolder.saved;
                allCategoryInfo.savedRed += statsHolder.savedRed;
                allCategoryInfo.savedYellow += statsHolder.savedYellow;
                allCategoryInfo.savedGreen += statsHolder.savedGreen;
            }

            // The second query uses the purchased-only selection. When nothing in the batch is
            // purchased the selection is empty, and loadStates returns an empty list without
            // querying.
            if (mGetFilterStats) {
                StatsHolder statsHolderAvail = new StatsHolder();
                states = loadStates(purchasedCategorySelection.toString());

                for (FlashcardState state : states) {
                    updateFilterStats(statsHolderAvail, state);
                }

                taggedStatesPurchased = statsHolderAvail.red + statsHolderAvail.yellow + statsHolderAvail.green;

                categoryInfoHolder.allRedPurchased += statsHolderAvail.red;
                categoryInfoHolder.allYellowPurchased += statsHolderAvail.yellow;
                categoryInfoHolder.allGreenPurchased += statsHolderAvail.green;
                categoryInfoHolder.allSavedPurchased += statsHolderAvail.saved;
                categoryInfoHolder.allSavedRedPurchased += statsHolderAvail.savedRed;
                categoryInfoHolder.allSavedYellowPurchased += statsHolderAvail.savedYellow;
                categoryInfoHolder.allSavedGreenPurchased += statsHolderAvail.savedGreen;

                // Only the red, yellow, green and saved purchased counts are kept per category;
                // the saved-by-colour purchased counts go only to the holder.
                topLevelCategoryInfo.redPurchased += statsHolderAvail.red;
                topLevelCategoryInfo.yellowPurchased += statsHolderAvail.yellow;
                topLevelCategoryInfo.greenPurchased += statsHolderAvail.green;
                topLevelCategoryInfo.savedPurchased += statsHolderAvail.saved;

                if (allCategoryInfo != null) {
                    allCategoryInfo.redPurchased += statsHolderAvail.red;
                    allCategoryInfo.yellowPurchased += statsHolderAvail.yellow;
                    allCategoryInfo.greenPurchased += statsHolderAvail.green;
                    allCategoryInfo.savedPurchased += statsHolderAvail.saved;
                }
            }
        }

        int allUnansweredPurchased = 0;
        // With no purchased categories in the batch, the purchased unanswered count stays 0 and no
        // query is made.
        if (!TextUtils.isEmpty(purchasedCategorySelection.toString())) {
            allUnansweredPurchased = getCategoryInfo(mModelUri, new String[]{"count(*) AS count"}, purchasedCategorySelection.toString()) - taggedStatesPurchased;
        }

        // Unanswered is the number of model rows matching the selection minus the tagged states.
        // For example, 40 rows with 10 red and 5 green give 25.
        int allUnansweredTotal = getCategoryInfo(mModelUri, new String[]{"count(*) AS count"}, totalCategorySelection.toString()) - taggedStatesTotal;

        // For mnemonics the tagged count is added back, so the total is just the raw row count.
        if ("mnemonic_categories".equals(topLevelCategoryInfo.navigationDestination)) {
            allUnansweredTotal += taggedStatesTotal;
        }

        categoryInfoHolder.allUnansweredPurchased += allUnansweredPurchased;
        categoryInfoHolder.allUnansweredTotal += allUnansweredTotal;

        topLevelCategoryInfo.unansweredPurchased += allUnansweredPurchased;
        topLevelCategoryInfo.unansweredTotal += allUnansweredTotal;

        if (allCategoryInfo != null) {
            allCategoryInfo.unansweredPurchased += allUnansweredPurchased;
            allCategoryInfo.unansweredTotal += allUnansweredTotal;
        }
    }


    /**
     * Loads category data.
     */
    private void loadData(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        // Parent category is used to hold the global statistics.
        CategoryInfo categoryHolderCategoryInfo = null;
        // Loads the stats for each main category.
        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            if (categoryInfo instanceof ParentCategoryInfo) {
                categoryHolderCategoryInfo = categoryInfo;
            } else {
                loadCategoryInfoData(categoryInfoHolder, categoryHolderCategoryInfo, categoryInfo, categoryInfo.subcategoryInfos, true);
                sendUpdate();
            }
        }
    }

    /**
     * Retrieves the flashcard states based on selection.
     */
    private ArrayList<FlashcardState> loadStates(String selection) {
        // An empty selection gives an empty list without a query. The cursor is closed once every
        // row has been turned into a FlashcardState.
        ArrayList<FlashcardState> result = new ArrayList<>();
        if (!TextUtils.isEmpty(selection)) {
            Cursor cursor = mContext.getContentResolver().query(mStateUri, null, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(new FlashcardState(cursor));
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Updates the flashcard statistics object based on flashcard state.
     */
    private void updateFilterStats(StatsHolder statsHolder, FlashcardState flashcardState) {
        // Saved counts every bookmarked state, whatever its status. The per-colour saved counts
        // only include bookmarked states whose status is red, yellow or green.
        if (flashcardState.getBookmarked()) {
            statsHolder.saved++;
        }

        if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.red) {
            statsHolder.red++;
            if (flashcardState.getBookmarked()) {
                statsHolder.savedRed++;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.yellow) {
            statsHolder.yellow++;
            if (flashcardState.getBookmarked()) {
                statsHolder.savedYellow++;
            }
        } else if (flashcardState.getFlashcardStatusId() == mFlashcardStatus.green) {
            statsHolder.green++;
            if (flashcardState.getBookmarked()) {
                statsHolder.savedGreen++;
            }
        }
    }


    /**
     * A convenience function used only for getting the category info.
     *
     * @param uri        The query uri.
     * @param projection The query projection.
     * @param selection  The query selection.
     * @return The integer in the first column of the first row, or 0 if there is none.
     */
    private int getCategoryInfo(Uri uri, String[] projection, String selection) {
        // Returns 0 when the context or URI is null, the query returns no cursor, or there is no
        // first row. Otherwise it returns the int in the first column, the count(*) value for the
        // callers in this class.
        int result = 0;
        if (mContext != null && uri != null) {
            Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Holds the flashcard state counters.
     */
    private class StatsHolder {
        /**
         * These counters belong to a single batch's state query and start at zero each time; their
         * totals are then added to the holder and categories.
         */
        int red = 0;
        int yellow = 0;
        int green = 0;
        int saved = 0;
        int savedRed = 0;
        int savedYellow = 0;
        int savedGreen = 0;
    }

}

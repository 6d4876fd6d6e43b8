/*
 * Shows a category list under a header of five filter tags and a quick start button, for a
 * category type with optional parent and subcategory levels. setupInstance packs the inputs into
 * the arguments bundle. onCreate reads them back, and saved state overrides them when present.
 * onResume shows the cached holder, then restarts a CategoriesLoader whose results reach
 * updateView on the main thread. Filter clicks change the holder's state and redraw the header.
 * Item clicks start questions for purchased categories, show an upgrade dialog, or open a deeper
 * CategoriesFragment built by the subclass.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoryListAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.UpgradeDialogFragment;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryListHeader;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract base: subclasses supply the subcategory fragment, default title, header setup, header
 * text and the way questions are started, and may override setupAdapter and
 * getViewedCategoryEventId.
 */
public abstract class CategoriesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These keys are shared by the arguments bundle and the saved-state bundle, so onCreate can
     * read the same fields from either.
     */
    protected static final String ARGS_CATEGORY_INFO = "args_category_info";
    protected static final String ARGS_CATEGORY_TYPE = "args_category_type";
    /**
     * Identifies this fragment's loader so that onCreateLoader and onLoadFinished can pass any
     * other id to the superclass.
     */
    private static final int LOADER_ID = 100;
    protected static final String ARGS_CATEGORY_TITLE = "args_category_title";
    protected static final String ARGS_CATEGORY_PARENT = "args_category_parent";
    /**
     * Stored as an int 1 or 0 rather than a boolean; every reader compares the value to 1.
     */
    protected static final String ARGS_CATEGORY_HAS_PARENT = "args_category_has_parent";
    protected static final String ARGS_IS_TOP_LEVEL = "args_is_top_level";
    protected static final String ARGS_SHOW_AS_LIST = "args_show_as_list";

    protected static final int QUICK_START_MAX_COUNT = 100;
    /**
     * The current list and filter state; loader results replace this object, but updateView
     * carries state and selectedText over to the new one.
     */
    public CategoryInfoHolder mCategoryInfoHolder;
    public CategoryTypeAsset   mCategoryType;
    public Context       mContext;
    public Handler       mHandler;
    public CategoryListAdapter mAdapter;
    public String        mTitle;
    public ParentCategoryInfo  mParentCategoryInfo;
    /**
     * True when a parent entry was inserted at index 0 of the category list, so that slot must be
     * treated as the parent on restore.
     */
    public boolean             mHasParentCategory;
    public boolean             mIsTopLevel;
    public boolean             mShowAsList;
    public View          mHeaderView;

    /**
     * Does nothing when context is null, leaving the fragment without arguments. When
     * allowAllCategory is set and a parent is given, it inserts the parent at index 0 of the
     * caller's holder list, mutating it, and records the flag. For example, a holder with
     * categories [A, B] becomes [Parent, A, B].
     */
    protected static void setupInstance(Context context, NavigationItemAsset navigationItemAsset,
                                        CategoriesFragment fragment, ParentCategoryInfo parentCategoryInfo,
                                        CategoryInfoHolder info, int categoryTypeId, String title,
                                        boolean allowAllCategory, boolean isTopLevel, boolean showAsList) {
        Debug.v(categoryTypeId);
        Bundle args;
        if (context != null) {
            // Resolves the type id to an asset through the content resolver, so the fragment
            // stores the asset itself rather than the id.
            CategoryTypeAsset categoryType = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
            boolean hasParentCategory = false;
            if (allowAllCategory && parentCategoryInfo != null) {
                Debug.v("Adding parent category info.");
                info.categoryInfoList.add(0, parentCategoryInfo);
                hasParentCategory = true;
            }
            args = new Bundle();
            args.putParcelable("key_navigation_item", navigationItemAsset);
            args.putParcelable(ARGS_CATEGORY_PARENT, parentCategoryInfo);
            args.putParcelable(ARGS_CATEGORY_TYPE, categoryType);
            args.putParcelable(ARGS_CATEGORY_INFO, info);
            args.putString(ARGS_CATEGORY_TITLE, title);
            args.putInt(ARGS_CATEGORY_HAS_PARENT, hasParentCategory ? 1 : 0);
            args.putBoolean(ARGS_IS_TOP_LEVEL, isTopLevel);
            args.putBoolean(ARGS_SHOW_AS_LIST, showAsList);
            fragment.setArguments(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mContext = getActivity();
        mHandler = new Handler();

        Bundle args = getArguments();
        if (args != null) {
            Debug.v("bundle");
            mCategoryInfoHolder = args.getParcelable(ARGS_CATEGORY_INFO);
            mCategoryType = args.getParcelable(ARGS_CATEGORY_TYPE);
            mParentCategoryInfo = args.getParcelable(ARGS_CATEGORY_PARENT);
            mTitle = args.getString(ARGS_CATEGORY_TITLE);
            mHasParentCategory = args.getInt(ARGS_CATEGORY_HAS_PARENT, 0) == 1;
            mIsTopLevel = args.getBoolean(ARGS_IS_TOP_LEVEL);
            mShowAsList = args.getBoolean(ARGS_SHOW_AS_LIST);
        }

        if (savedInstanceState != null) {
            Debug.v("savedInstanceState");
            mCategoryInfoHolder = savedInstanceState.getParcelable(ARGS_CATEGORY_INFO);
            mCategoryType = savedInstanceState.getParcelable(ARGS_CATEGORY_TYPE);
            mParentCategoryInfo = savedInstanceState.getParcelable(ARGS_CATEGORY_PARENT);
            mTitle = savedInstanceState.getString(ARGS_CATEGORY_TITLE);
            mHasParentCategory = savedInstanceState.getInt(ARGS_CATEGORY_HAS_PARENT, 0) == 1;
            mIsTopLevel = savedInstanceState.getBoolean(ARGS_IS_TOP_LEVEL);
            mShowAsList = savedInstanceState.getBoolean(ARGS_SHOW_AS_LIST);
            // Put the restored parent info back in the first slot of the list.
            if (mCategoryInfoHolder != null && mHasParentCategory) {
                // Uses set rather than add because the restored list already holds an entry in
                // slot 0; this keeps the list length unchanged and puts the separately restored
                // parent object in that slot.
                mCategoryInfoHolder.categoryInfoList.set(0, mParentCategoryInfo);
            }
        }

        if (mCategoryInfoHolder == null) {
            // Nothing passed in or restored, so start with an empty holder.
            mCategoryInfoHolder = new CategoryInfoHolder(0, mContext.getString(R.string.unanswered));
            // Pre-populate category info so at least users can see what categories they can select.
            if (mCategoryType != null) {
                // Loads the categories of this single type; the last argument is true when the
                // navigation destination is a quiz.
                ArrayList<CategoryAsset> categories = AssetHelper.loadCategories(mContext.getContentResolver(),
                        new CategoryTypeAsset[]{mCategoryType}, "0", NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()));
                for (CategoryAsset category : categories) {
                    mCategoryInfoHolder.categoryInfoList.add(new CategoryInfo(category));
                }
            }
        }

        // Subclasses may override setupAdapter; it runs only after mCategoryInfoHolder is
        // guaranteed non-null.
        mAdapter = setupAdapter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        // The header is added before setAdapter, and it occupies list position 0, which is why
        // onItemClick subtracts one from the position.
        mView = inflater.inflate(R.layout.fragment_categories_list, container, false);
        ListView listView = (ListView) mView.findViewById(R.id.category_list);
        listView.setOnItemClickListener(this);

        mHeaderView = createHeader(inflater);
        mHeaderView.findViewById(R.id.btn_filter_unanswered).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_filter_dontknow).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_filter_somewhatknow).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_filter_know).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_filter_bookmark).setOnClickListener(this);
        // The quick start button gets its listener only here; onClick routes its id to
        // quickStartQuestions and all other ids to the filter update.
        mHeaderView.findViewById(R.id.btn_quick_start).setOnClickListener(this);

        listView.addHeaderView(mHeaderView);
        listView.setAdapter(mAdapter);
        return mView;
    }

    /**
     * Called once from onCreate; later data reaches the same adapter through setCategoryInfo in
     * updateView.
     */
    protected CategoryListAdapter setupAdapter() {
        return new CategoryListAdapter(mContext, mNavigationItemAsset, mCategoryInfoHolder, mCategoryType);
    }

    private View createHeader(LayoutInflater inflater) {
        Debug.v();
        // Inflated with no parent because ListView.addHeaderView supplies the layout params. The
        // subclass's setupHeader then gets the tag group, the description view and the quick start
        // button to customize.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_category_list_header, null, false);
        View tagHolder = header.findViewById(R.id.tags);
        setUpFilters(tagHolder);
        View tagTextView = header.findViewById(R.id.tags_description);
        View quickStartButton = header.findViewById(R.id.btn_quick_start);
        setupHeader(tagHolder, tagTextView, quickStartButton);
        return header;
    }

    /**
     * Attaches the click listener to each filter tag.
     *
     * @param tagHolder The holding view.
     */
    private void setUpFilters(View tagHolder) {
        Debug.v();
        View tagView;
        // Unanswered
        tagView = tagHolder.findViewById(R.id.btn_filter_unanswered);
        tagView.setOnClickListener(this);

        // Red
        tagView = tagHolder.findViewById(R.id.btn_filter_dontknow);
        tagView.setOnClickListener(this);

        // Yellow
        tagView = tagHolder.findViewById(R.id.btn_filter_somewhatknow);
        tagView.setOnClickListener(this);

        // Green
        tagView = tagHolder.findViewById(R.id.btn_filter_know);
        tagView.setOnClickListener(this);

        // Saved
        tagView = tagHolder.findViewById(R.id.btn_filter_bookmark);
        tagView.setOnClickListener(this);
    }

    /**
     * Sets the header text provided by getHeaderText() on the given view.
     *
     * @param textView           The text that will display the correct information depending on source.
     * @param categoryInfoHolder The source of information.
     */
    private void updateHeaderFilterText(TextView textView, CategoryInfoHolder categoryInfoHolder) {
        // Does nothing if either argument is null, so callers need not check that the description
        // view exists.
        Debug.v();
        if (textView != null && categoryInfoHolder != null) {
            Spanned text = getHeaderText(categoryInfoHolder);
            textView.setText(text);
        }
    }

    /**
     * Returns an empty string when context is null, otherwise the subclass's default title.
     */
    private String getDefaultTitle(Context context) {
        String title = new String();
        if (context != null) {
            title = getDefaultScreenTitle(context);
        }
        return title;
    }

    /**
     * Refreshes the adapter, five tag counts, the selected tag, the description and the quick
     * start button. Callers are onResume, filter clicks, the loader callback and onLoadFinished.
     * It returns early once the activity is gone or finishing, because a late loader result could
     * otherwise touch a dead view.
     */
    private void updateView(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();
        // Preserve view state when async task finishes.
        if (getActivity() == null || getActivity().isFinishing()) {
            return; // Activity is no longer around if these calls are made. We will return for safety.
        }
        // Captured before the holder is replaced, because loader results carry their own state;
        // copying it back keeps the user's chosen filter across reloads.
        String selectedText = mCategoryInfoHolder.selectedText;
        int state = mCategoryInfoHolder.state;
        mCategoryInfoHolder = categoryInfoHolder;
        mCategoryInfoHolder.selectedText = selectedText;
        mCategoryInfoHolder.state = state;
        // Update category items.
        if (mAdapter != null) {
            mAdapter.setCategoryInfo(mCategoryInfoHolder);
        }

        if (mCategoryInfoHolder != null) {
            // Update filter count.
            // All must be purchased for we will not show unpurchased aggregate totals.
            TextView tagView;
            // Only the purchased totals are shown, per the holder's all*Purchased fields.
            tagView = (TextView) mHeaderView.findViewById(R.id.tag_text_unanswered);
            tagView.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            tagView = (TextView) mHeaderView.findViewById(R.id.tag_text_dont_know);
            tagView.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            tagView = (TextView) mHeaderView.findViewById(R.id.tag_text_somewhat_know);
            tagView.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            tagView = (TextView) mHeaderView.findViewById(R.id.tag_text_know);
            tagView.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            tagView = (TextView) mHeaderView.findViewById(R.id.tag_text_bookmark);
            tagView.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // Update buttons state.
            ViewGroup group = (ViewGroup) mHeaderView.findViewById(R.id.tags);
            // Clears selection on every tag. Each child of the tags group is expected to be a
            // ViewGroup whose first child is the FrameLayout button, so the casts depend on that
            // layout shape.
            int size = group.getChildCount();
            FrameLayout buttonLayout = null;
            for (int i = 0; i < size; i++) {
                buttonLayout = (FrameLayout) ((ViewGroup) group.getChildAt(i)).getChildAt(0);
                buttonLayout.setSelected(false);
            }

            // The state picks both the highlighted tag and the quick start count: 0 unanswered, 1
            // don't know, 2 somewhat know, 3 know, 4 bookmark. For example, state 2 with
            // allYellowPurchased of 7 highlights the somewhat-know tag and gives a count of 7.
            int quickStartCount = 0;
            switch (mCategoryInfoHolder.state) {
                case 0:
                    buttonLayout = (FrameLayout) mHeaderView.findViewById(R.id.btn_filter_unanswered);
                    quickStartCount = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case 1:
                    buttonLayout = (FrameLayout) mHeaderView.findViewById(R.id.btn_filter_dontknow);
                    quickStartCount += mCategoryInfoHolder.allRedPurchased;
                    break;
                case 2:
                    buttonLayout = (FrameLayout) mHeaderView.findViewById(R.id.btn_filter_somewhatknow);
                    quickStartCount += mCategoryInfoHolder.allYellowPurchased;
                    break;
                case 3:
                    buttonLayout = (FrameLayout) mHeaderView.findViewById(R.id.btn_filter_know);
                    quickStartCount += mCategoryInfoHolder.allGreenPurchased;
                    break;
                case 4:
                    buttonLayout = (FrameLayout) mHeaderView.findViewById(R.id.btn_filter_bookmark);
                    quickStartCount += mCategoryInfoHolder.allSavedPurchased;
                    break;
                default:
                    break;
            }

            if (buttonLayout != null) {
                buttonLayout.setSelected(true);
            }

            tagView = (TextView) mHeaderView.findViewById(R.id.tags_description);
            updateHeaderFilterText(tagView, mCategoryInfoHolder);

            // Update button label and state.
            // All must be purchased for we will not show unpurchased aggregate totals.
            if (mCategoryType != null) {
                // Falls back to the generic question strings when the type has no singular or
                // plural display name.
                String singularName = TextUtils.isEmpty(mCategoryType.getDisplayNameSingular()) ? getString(R.string.question) : mCategoryType.getDisplayNameSingular();
                String pluralName = TextUtils.isEmpty(mCategoryType.getDisplayNamePlural()) ? getString(R.string.questions) : mCategoryType.getDisplayNamePlural();
                Button quickStartButton = (Button) mHeaderView.findViewById(R.id.btn_quick_start);
                // Disabled when the selected filter has nothing purchased to start. A count of 1
                // uses the singular name, and any other count, including 0, uses the plural.
                quickStartButton.setEnabled(quickStartCount > 0);
                // Pairs with setClickable(false) in quickStartQuestions, which blocks double taps
                // until the next refresh.
                quickStartButton.setClickable(true);  // Resets to enabled when view state is restored.
                quickStartButton.setText(getString(R.string.quick_start_count_questions, quickStartCount,
                        quickStartCount == 1 ? singularName : pluralName));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        if (mParentCategoryInfo != null) {
            mTitle = mParentCategoryInfo.categoryAsset.getName();
        }
        if (mTitle == null) {
            // Fall back to the default screen title.
            mTitle = getDefaultTitle(mContext);
        }
        setToolbarTitle(mTitle);
        updateView(mCategoryInfoHolder);
        // Load category details in another thread and get notified when details are available.
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        // Call start on the loader.
        Loader loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        Loader loader = mLoaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.cancelLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();
        if (mCategoryInfoHolder != null) {
            outState.putParcelable(ARGS_CATEGORY_INFO, mCategoryInfoHolder);
        }
        if (mCategoryType != null) {
            outState.putParcelable(ARGS_CATEGORY_TYPE, mCategoryType);
        }
        if (mParentCategoryInfo != null) {
            outState.putParcelable(ARGS_CATEGORY_PARENT, mParentCategoryInfo);
        }
        if (mTitle != null) {
            outState.putString(ARGS_CATEGORY_TITLE, mTitle);
        }
        outState.putInt(ARGS_CATEGORY_HAS_PARENT, mHasParentCategory ? 1 : 0);
        outState.putBoolean(ARGS_IS_TOP_LEVEL, mIsTopLevel);
        outState.putBoolean(ARGS_SHOW_AS_LIST, mShowAsList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        // Adjust category item tags based on filter state.
        switch (v.getId()) {
            case R.id.btn_quick_start:
                quickStartQuestions(v);
                break;
            default:
                updateFilterInfo(v.getId());
                updateView(mCategoryInfoHolder);
                break;
        }
    }


    /**
     * A purchased category starts itself plus its purchased descendants; an unpurchased one shows
     * the upgrade path instead. Null does nothing.
     */
    private void startCategoryQuestions(CategoryInfo categoryInfo) {
        Debug.v();
        if (categoryInfo != null) {
            if (categoryInfo.purchased) {
                ArrayList<CategoryAsset> categories = getCategoriesToStart(categoryInfo);
                startContent(categories);
            } else {
                showUpgradePopup(categoryInfo);
            }
        }
    }

    /**
     * Gathers every purchased category in the current list, including the parent entry in slot 0
     * if present, and hands the gathered list to the subclass.
     */
    private void quickStartQuestions(View view) {
        Debug.v();
        if (view != null) {
            // Disable quick start button to prevent users from hitting it while quick start is active (to prevent accidental double-clicking).
            // This button will be re-enabled in updateView().
            view.setClickable(false);
        }

        ArrayList<CategoryAsset> categories = getCategoriesToStart(mCategoryInfoHolder.categoryInfoList);
        startContent(categories);

        // Analytics.
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_quick_start_button_pressed);
    }

    /**
     * Skips unpurchased entries entirely, so their descendants are never visited even if some are
     * purchased.
     */
    private ArrayList<CategoryAsset> getCategoriesToStart(ArrayList<CategoryInfo> categoryInfolist) {
        ArrayList<CategoryAsset> allCategoryAssets = new ArrayList<>();
        for (CategoryInfo categoryInfo : categoryInfolist) {
            if (categoryInfo.purchased) {
                allCategoryAssets.addAll(getCategoriesToStart(categoryInfo));
            }
        }
        return allCategoryAssets;
    }

    /**
     * Adds the category itself if purchased, then recurses through the list overload; recursion
     * stops at an empty subcategory list. For example, purchased A with subcategories B
     * (purchased) and C (not) yields [A, B].
     */
    private ArrayList<CategoryAsset> getCategoriesToStart(CategoryInfo categoryInfo) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        if (categoryInfo.purchased) {
            categoryAssets.add(categoryInfo.categoryAsset);
        }
        // Recurse in subcategories.
        categoryAssets.addAll(getCategoriesToStart(categoryInfo.subcategoryInfos));
        return categoryAssets;
    }

    /**
     * The dialog appears only when the category has a purchase order, and it is added with
     * commitAllowingStateLoss so the commit does not throw after state is saved. The upgrade event
     * is tracked in every case, with the order id property only when an order exists.
     */
    private void showUpgradePopup(@NonNull CategoryInfo categoryInfo) {
        Debug.v(categoryInfo);
        HashMap<String, String> props = new HashMap<>();
        if (categoryInfo.purchaseOrder != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager
                        .beginTransaction()
                        .add(UpgradeDialogFragment.newInstance(mNavigationItemAsset, categoryInfo.purchaseOrder), UpgradeDialogFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
            props.put(getString(R.string.property_purchase_order_id), String.valueOf(categoryInfo.purchaseOrder.getId()));
        }

        // Analytics.
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_tapped_on_upgrade, props);
    }

    /**
     * Logs the active filter and the category count, then delegates to the subclass.
     */
    private void startContent(ArrayList<CategoryAsset> categoryAssets) {
        Debug.v("filter: %s, categories: %s", mCategoryInfoHolder.state, categoryAssets == null ? "null" : categoryAssets.size());
        startQuestions(categoryAssets);
    }

    /**
     * Maps each filter button to a label and to the state number that updateView switches on. The
     * analytics event fires even for an unmatched id, which leaves the state and label as they
     * were.
     */
    private void updateFilterInfo(int buttonId) {
        Debug.v();
        // Analytics.
        Analytics analytics = Analytics.getInstance();
        analytics.trackEvent(R.string.event_selected_category_tag_filter);

        // Update state information.
        switch (buttonId) {
            case R.id.btn_filter_unanswered:
                mCategoryInfoHolder.selectedText = getString(R.string.unanswered);
                mCategoryInfoHolder.state = 0;
                break;
            case R.id.btn_filter_dontknow:
                mCategoryInfoHolder.selectedText = getString(R.string.does_not_know);
                mCategoryInfoHolder.state = 1;
                break;
            case R.id.btn_filter_somewhatknow:
                mCategoryInfoHolder.selectedText = getString(R.string.somewhat_known);
                mCategoryInfoHolder.state = 2;
                break;
            case R.id.btn_filter_know:
                mCategoryInfoHolder.selectedText = getString(R.string.known);
                mCategoryInfoHolder.state = 3;
                break;
            case R.id.btn_filter_bookmark:
                mCategoryInfoHolder.selectedText = getString(R.string.favorites);
                mCategoryInfoHolder.state = 4;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Debug.v(position);
        if (position > 0) {
            CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position - 1);
            if (categoryInfo instanceof ParentCategoryInfo) {
                // Open all questions within the category and subcategories.
                startCategoryQuestions(categoryInfo);
            } else if (categoryInfo.subcategoryInfos.size() == 0) {
                // Open questions from this category.
                startCategoryQuestions(categoryInfo);
            } else {
                // Get all subcategory items.
                CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder(mCategoryInfoHolder.state, mCategoryInfoHolder.selectedText);
                // The subcategory info does not know about purchase status on the created CategoryInfo objects.
                for (CategoryInfo parseItem : categoryInfo.subcategoryInfos) {
                    Debug.v("Category item: %s", parseItem.categoryAsset);
                    if (!(parseItem instanceof CategoryListHeader)) {
                        // Fresh CategoryInfo objects are built from the asset alone, so purchase
                        // status on the new entries comes later from the loader in the new
                        // fragment.
                        categoryInfoHolder.categoryInfoList.add(new CategoryInfo(parseItem.categoryAsset));
                    }
                }

                // Open next level category page.
                CategoriesFragment fragment = createSubcategoryInstance(mContext, mNavigationItemAsset,
                        new ParentCategoryInfo(categoryInfo), categoryInfoHolder, mCategoryType.getId(), null);
                FragmentFactory.commitFragment(mFragmentManager, fragment);
            }

            // The event fires only when a subclass returns an id other than -1, with the clicked
            // category's id as a property.
            int eventId = getViewedCategoryEventId();
            if (eventId != -1) {
                HashMap<String, String> props = new HashMap<>();
                props.put(getString(R.string.property_category_id), String.valueOf(categoryInfo.categoryAsset.getId()));
                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(eventId, props);
            }
        }
    }

    /**
     * The default of -1 turns off the viewed-category event in onItemClick.
     */
    protected int getViewedCategoryEventId() {
        return -1;
    }

    /**
     * Starts ViewPagerFragment with appropriate data.
     */
    protected <T extends BaseAsset> void startViewPager(@NonNull ArrayList<T> items,
                                                        @Nullable String extraString,
                                                        @Nullable ProgressMeterData data) {
        Debug.v("title: %s", extraString);
        // The extra string is stored on the shared navigation item before the pager is shown. The
        // cast works because mContext was taken from getActivity in onCreate.
        mNavigationItemAsset.setExtraString(extraString);
        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, items, data);
    }

    /**
     * Used by onItemClick to build the next level down; typeId comes from the current category
     * type, so deeper levels keep the same type.
     */
    protected abstract CategoriesFragment createSubcategoryInstance(Context context, NavigationItemAsset navigationItem,
                                                                    ParentCategoryInfo parent, CategoryInfoHolder categoryInfoHolder, int typeId, String title);

    protected abstract String getDefaultScreenTitle(Context context);

    protected abstract void setupHeader(View tagHolder, View tagTextView, View quickStartButton);

    protected abstract Spanned getHeaderText(CategoryInfoHolder categoryInfoHolder);

    /**
     * Receives every category gathered for a tap or quick start; the list may be empty when
     * nothing is purchased.
     */
    protected abstract void startQuestions(ArrayList<CategoryAsset> category);

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
        Loader loader;
        switch (id) {
            case LOADER_ID:
                //build the loader
                CategoriesLoader categoriesLoader = new CategoriesLoader(mContext, mNavigationItemAsset,
                        new CategoryTypeAsset[]{mCategoryType}, mCategoryInfoHolder, new Callback() {
                    @Override
                    public void handleResult(final Object result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Debug.v("Received updated data.");
                                updateView((CategoryInfoHolder) result);
                            }
                        });
                    }
                });
                loader = categoriesLoader;
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_ID:
                if (result instanceof CategoryInfoHolder) {
                    updateView((CategoryInfoHolder) result);
                }
                break;
            default:
                super.onLoadFinished(loader, result);
                break;
        }
    }
}

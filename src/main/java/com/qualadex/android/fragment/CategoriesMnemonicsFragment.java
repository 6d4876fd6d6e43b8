/*
 * Lets the user browse mnemonic categories and then view the mnemonics of the ones they pick.
 * startQuestions gathers the mnemonics of the selected categories and packs them into the
 * arguments of a new instance of this same fragment, with list mode switched on. That instance's
 * onCreate hands the list and title to the adapter, so the adapter switches to showing mnemonics,
 * and tapping a row opens a pager at that row. At top level, a SearchView sends each text change
 * to the adapter. The query is saved with the instance state, restored into mSavedQuery, and
 * replayed into the search view once in setupHeader.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CategoriesMnemonicsListAdapter;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;

public class CategoriesMnemonicsFragment extends CategoriesFragment implements SearchView.OnQueryTextListener {

    private static final String ARGS_MNEMONIC_LIST = "args_mnemonic_list";
    private static final String ARGS_SEARCH_QUERY = "args_search_query";
    private static final String ARGS_LIST_TITLE = "args_list_title";

    /**
     * Holds a restored query until setupHeader puts it back into the search view; an empty string
     * means nothing is waiting.
     */
    private String mSavedQuery = "";

    /**
     * Convenience overload for a screen with no parent category and no info holder.
     */
    public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset, int categoryType, String screenTitle, boolean isTopLevel, boolean showAsList) {
        return newInstance(context, navigationItemAsset, null, null, categoryType, screenTitle, isTopLevel, showAsList);
    }

    public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset, ParentCategoryInfo parentCategoryInfo, CategoryInfoHolder categoryInfoHolder, int categoryType, String screenTitle, boolean isTopLevel, boolean showAsList) {
        Debug.v();

        CategoriesMnemonicsFragment fragment = new CategoriesMnemonicsFragment();

        setupInstance(context, navigationItemAsset, fragment, parentCategoryInfo, categoryInfoHolder, categoryType, screenTitle, true, isTopLevel, showAsList);

        return fragment;
    }

    /**
     * Does nothing for this screen.
     */
    @Override
    public void updateView(int type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Check for args.
        Bundle args = getArguments();
        if (args != null) {
            // The list is present only when startQuestions built this instance; the title is then
            // read from the same bundle. The cast holds because setupAdapter returns this adapter
            // type.
            ArrayList<MnemonicAsset> mnemonicsList = args.getParcelableArrayList(ARGS_MNEMONIC_LIST);
            if (mnemonicsList != null) {
                mTitle = args.getString(ARGS_LIST_TITLE);
                ((CategoriesMnemonicsListAdapter) mAdapter).setMnemonicsList(mnemonicsList);
            }
        }

        // Check for restore state.
        if (savedInstanceState != null) {
            String savedQuery = savedInstanceState.getString(ARGS_SEARCH_QUERY);
            // A missing or empty saved query leaves mSavedQuery as "", so setupHeader has nothing
            // to replay.
            if (!TextUtils.isEmpty(savedQuery)) {
                mSavedQuery = savedQuery;
            }
            // A saved title overrides the one from the arguments, and it may be null if none was
            // saved.
            mTitle = savedInstanceState.getString(ARGS_LIST_TITLE);
        }
    }

    @Override
    protected CategoriesMnemonicsListAdapter setupAdapter() {
        return new CategoriesMnemonicsListAdapter(mContext, mNavigationItemAsset, mCategoryInfoHolder, mCategoryType, mShowAsList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The query is read from the adapter, which receives every text change, so the filter in
        // effect is what gets saved.
        outState.putString(ARGS_SEARCH_QUERY, ((CategoriesMnemonicsListAdapter) mAdapter).getSearchQuery());
        outState.putString(ARGS_LIST_TITLE, mTitle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected CategoriesFragment createSubcategoryInstance(Context context, NavigationItemAsset navigationItemAsset, ParentCategoryInfo parentCategoryInfo, CategoryInfoHolder categoryInfoHolder, int categoryType, String screenTitle) {
        // Subcategory screens are never top level and never in list mode, so they get no search
        // view.
        return CategoriesMnemonicsFragment.newInstance(context, navigationItemAsset, parentCategoryInfo, categoryInfoHolder, categoryType, screenTitle, false, false);
    }

    @Override
    protected String getDefaultScreenTitle(Context context) {
        return context.getString(R.string.mnemonics);
    }

    @Override
    protected void setupHeader(View headerView, View headerViewDescription, View goButton) {
        // This screen has no text header or go button, so every header part is hidden.
        headerView.setVisibility(View.GONE);
        headerViewDescription.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);

        if (mIsTopLevel) {
            SearchView searchView = (SearchView) mView.findViewById(R.id.search);
            //noinspection ConstantConditions
            searchView.setOnQueryTextListener(this);
            searchView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mSavedQuery)) {
                // Setting the text without submitting still makes SearchView fire
                // onQueryTextChange, which re-applies the filter to the adapter. Clearing the
                // field afterwards stops a later header rebuild from overwriting what the user has
                // typed since.
                searchView.setQuery(mSavedQuery, false);
                mSavedQuery = "";
            }
        }
    }

    @Override
    protected Spanned getHeaderText(CategoryInfoHolder categoryInfoHolder) {
        // NOTE: This isn't used for Mnemonics, text header isn't included.
        return null;
    }

    @Override
    protected void startQuestions(ArrayList<CategoryAsset> selectedCategoryAssets) {
        Debug.v();

        // Collect the mnemonics of the selected categories.
        ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>();
        // The first selected category names the resulting list.
        CategoryAsset firstCategory = null;
        if (selectedCategoryAssets != null) {
            for (CategoryAsset categoryAsset : selectedCategoryAssets) {
                if (firstCategory == null) {
                    firstCategory = categoryAsset;
                }
                // Mnemonics are looked up by the category id in string form, and each category's
                // results are appended in selection order.
                mnemonicAssets.addAll(AssetHelper.loadMnemonics(mContext.getContentResolver(), String.valueOf(categoryAsset.getId())));
            }
        }

        Debug.v("Total mnemonics: %d", mnemonicAssets.size());

        // firstCategory is null only if nothing was selected, and then the list is also empty.
        // Selected categories that have no mnemonics still produce the warning.
        if (mnemonicAssets.size() == 0 || firstCategory == null) {
            Snackbar.make(
                    mView,
                    getString(R.string.must_select_category),
                    Snackbar.LENGTH_LONG
            ).show();
        } else {
            // For example, selecting categories A (3 mnemonics) and B (2 mnemonics) opens a new
            // instance with a 5-item list titled A.
            CategoriesMnemonicsFragment categoriesMnemonicsFragment = new CategoriesMnemonicsFragment();
            Bundle args = new Bundle();
            args.putParcelable("key_navigation_item", mNavigationItemAsset);
            args.putString(ARGS_LIST_TITLE, firstCategory.getName());
            args.putParcelableArrayList(ARGS_MNEMONIC_LIST, mnemonicAssets);
            // Uses plain string keys rather than this class's constants; the list-mode flag makes
            // the new instance show mnemonics instead of categories.
            args.putBoolean("args_show_as_list", true);
            categoriesMnemonicsFragment.setArguments(args);

            FragmentFactory.commitFragment(mFragmentManager, categoriesMnemonicsFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();

        // The toolbar title is replaced only in mnemonic-list mode; category mode keeps the title
        // set elsewhere.
        if (((CategoriesMnemonicsListAdapter) mAdapter).shouldShowAsMnemonicsList()) {
            setToolbarTitle(mTitle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Debug.v("position: %d", position);
        // In category mode a tap drills down as usual.
        if (!((CategoriesMnemonicsListAdapter) mAdapter).shouldShowAsMnemonicsList()) {
            super.onItemClick(parent, view, position, id);
        } else {
            mSavedQuery = "";
            // The adapter's list is copied so the pager gets its own list object.
            ArrayList<MnemonicAsset> mnemonicAssets = new ArrayList<>(((CategoriesMnemonicsListAdapter) mAdapter).getMnemonicsList());
            // The progress meter counts every mnemonic in the list and uses the unanswered status.
            ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mnemonicAssets.size(), FlashcardStatus.getInstance(mContext).unanswered);
            // The offset is one less than the tapped position: position 1 gives offset 0 and
            // position 4 gives offset 3.
            progressMeterData.setOffset(position - 1);
            startViewPager(mnemonicAssets, mTitle, progressMeterData);
        }
    }

    @Override
    protected int getViewedCategoryEventId() {
        return R.string.event_viewed_mnemonic_category;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v("Submitted query: %s", query);
        // Returning false leaves submission to SearchView's default handling; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v("Changed query: %s", newText);
        // Filters on every keystroke; a null text leaves the current filter in place.
        if (newText != null) {
            ((CategoriesMnemonicsListAdapter) mAdapter).setSearchQuery(newText);
        }
        return false;
    }
}

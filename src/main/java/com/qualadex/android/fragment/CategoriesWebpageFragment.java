/*
 * Category list whose selection opens web pages instead of questions. startQuestions gathers the
 * web pages of every chosen category into one list and hands it to the pager with no title and no
 * progress meter. All header views are hidden, getHeaderText returns null and updateView has
 * nothing to refresh. Subcategories are built as web page fragments too, with topLevel false.
 */
package com.qualadex.android.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.WebPageAsset;

import java.util.ArrayList;

public class CategoriesWebpageFragment extends CategoriesFragment {
	/**
	 * Short form for an entry screen: it passes null parent info and null counts, and forwards
	 * isRootCategory as topLevel.
	 */
	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                             int categoryType, String parentCategoryIdsStr,
	                                             boolean isRootCategory) {
		return newInstance(context, navigationItemAsset, null, null, categoryType, parentCategoryIdsStr,
				isRootCategory);
	}

	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                             ParentCategoryInfo parentCategoryInfo,
	                                             CategoryInfoHolder categoryInfoHolder,
	                                             int categoryTypeId, String parentCategoryIdsStr, boolean topLevel) {
		Debug.v();

		final CategoriesWebpageFragment fragment = new CategoriesWebpageFragment();
		setupInstance(context, navigationItemAsset, fragment, parentCategoryInfo, categoryInfoHolder, categoryTypeId,
				parentCategoryIdsStr, true, topLevel, false);
		return fragment;
	}

    @Override
    protected CategoriesFragment createSubcategoryInstance(Context context, NavigationItemAsset navigationItemAsset,
                                                           ParentCategoryInfo parentCategoryInfo,
                                                           CategoryInfoHolder categoryInfoHolder, int categoryTypeId,
                                                           String parentCategoryIdsStr) {
        return newInstance(context, navigationItemAsset, parentCategoryInfo, categoryInfoHolder,
				categoryTypeId, parentCategoryIdsStr, false);
    }


    @Override
    protected String getDefaultScreenTitle(Context context) {
        return context.getString(R.string.menu);
    }

    @Override
    protected void setupHeader(View headerTags, View headerTagsDescription, View headerQuickStart) {
        // Unlike the quiz screen, this one also hides the tag description view.
        headerTags.setVisibility(View.GONE);
        headerTagsDescription.setVisibility(View.GONE);
        headerQuickStart.setVisibility(View.GONE);
    }

	@Override
	protected Spanned getHeaderText(CategoryInfoHolder categoryInfoHolder) {
		return null;
	}

	@Override
	public void updateView(int changedTypeId) {
		// Nothing to update.
	}

	/**
	 * Pages keep category order, then page order within each category. Null or empty input, or
	 * categories that hold no pages, leave the list empty and show a snackbar instead of the
	 * pager.
	 */
	@Override
	protected void startQuestions(ArrayList<CategoryAsset> categoryAssets) {
		Debug.v();

		final ContentResolver resolver = mContext.getContentResolver();

        // Get web pages for each passed in category and merge.
		final ArrayList<WebPageAsset> webPageAssets = new ArrayList<>();
		if (categoryAssets != null) {
            for (CategoryAsset categoryAsset : categoryAssets) {
                // Loads one category's pages by its id as a string. The result goes straight into
                // addAll, so it must not be null.
                final ArrayList<WebPageAsset> categoryWebPages = AssetHelper.loadWebPages(resolver,
                        String.valueOf(categoryAsset.getId()));
                webPageAssets.addAll(categoryWebPages);
            }
		}

		Debug.v("Total web pages: %s", webPageAssets.size());
		if (webPageAssets.size() == 0) {
			Snackbar.make(mView, getString(R.string.must_select_category), Snackbar.LENGTH_LONG).show();
		} else {
			// Passes null for both the pager title and the progress data.
			startViewPager(webPageAssets, null, null);
		}
	}
}

/*
 * Terminology variant of the category list: it reuses the multiple-choice category behaviour and
 * changes only construction, the title, the viewed-category analytics event and the header. The
 * header's quick start button shows only on screens without parent category info, and only when a
 * product variable does not ask to hide it.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProductVarAsset;

public class CategoriesTerminologyFragment extends CategoriesMultipleChoiceFragment {
	/**
	 * Short form for entry screens: it passes null parent info and null counts, and always passes
	 * topLevel false.
	 */
	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navItemAsset, int categoryType,
	                                             String nodeIdsStr) {
		return newInstance(context, navItemAsset, null, null, categoryType, nodeIdsStr, false);
	}

	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                             ParentCategoryInfo parentCategoryInfo,
	                                             CategoryInfoHolder categoryInfoHolder, int categoryTypeId,
	                                             String nodeIds, boolean topLevel) {
        Debug.v();

		final CategoriesTerminologyFragment fragment = new CategoriesTerminologyFragment();
		setupInstance(context, navigationItemAsset, fragment, parentCategoryInfo, categoryInfoHolder,
				categoryTypeId, nodeIds, true, topLevel, false);
		return fragment;
	}

	/**
	 * Child screens stay terminology fragments and always get topLevel false.
	 */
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
		return context.getString(R.string.terminology);
	}

	@Override
	protected int getViewedCategoryEventId() {
		return R.string.event_viewed_terminology_category;
	}

	@Override
	protected void setupHeader(View headerTags, View headerTagsDescription, View headerQuickStart) {
		Debug.v();

		// Check for ProductVar telling us to hide the quick start button.
		boolean hideQuickStartButton = false;
		// The product variable is looked up by a key from string resources. Boolean.valueOf
		// returns true only for "true" in any letter case, so a missing variable or any other
		// value leaves hideQuickStartButton false.
		final ProductVarAsset hideQuickStartButtonProductVar = AssetHelper.loadProductVar(
				mContext.getContentResolver(), getString(R.string.terminology_quick_start_button_hide));
		if (hideQuickStartButtonProductVar != null) {
			hideQuickStartButton = Boolean.valueOf(hideQuickStartButtonProductVar.getValue());
		}

        // Toggle quick start button visibility.
		if (hideQuickStartButton || mParentCategoryInfo != null) {
			headerQuickStart.setVisibility(View.GONE);
		} else {
			headerQuickStart.setVisibility(View.VISIBLE);
		}
	}
}

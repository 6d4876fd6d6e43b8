/*
 * Shows the results of a finished quiz for one category, with a header of category info above a
 * list of its flashcards. onCreate reads the category from the content resolver and then starts
 * two loaders keyed by the constants below. onCreateLoader builds both loaders from that category,
 * and onLoadFinished stores each result and passes it to updateView, which pushes it into the
 * adapter. Each finished category load forces the flashcard loader to run again. mCategory must be
 * set before any loader is created or the fragment is destroyed, because both read its id.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.QuizReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.FlashcardIdsLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizReviewFragment extends BaseFragment {
	/**
	 * newInstance writes this key and onCreate reads it back with getInt, which yields 0 if the
	 * key is absent.
	 */
	public static final String ARGS_CATEGORY_ID = "args_category_id";

	/**
	 * onCreateLoader and onLoadFinished switch on these ids, and any other id is passed to the
	 * base class.
	 */
	public static final int LOADER_FLASHCARD_IDS = 101;
	public static final int LOADER_CATEGORY = 102;

	private RecyclerView mRecyclerView;
	private QuizReviewAdapter mAdapter;
	private CategoryAsset mCategory;
	private CategoryInfoHolder mCategoryInfoHolder;

	/**
	 * Flashcards in the restored shuffled order; null until the first flashcard load finishes.
	 */
	private ArrayList<FlashcardAsset> mFlashcards;

	public static QuizReviewFragment newInstance(@NonNull NavigationItemAsset navigationItem, int categoryId) {
        Debug.v("category id: %d", categoryId);

		Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItem);

		args.putInt(ARGS_CATEGORY_ID, categoryId);

		QuizReviewFragment fragment = new QuizReviewFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

		int categoryId = getArguments().getInt(ARGS_CATEGORY_ID);
		// Loaded before the loaders are started because onCreateLoader reads mCategory's id and
		// category type.
		mCategory = AssetHelper.loadCategory(mContext.getContentResolver(), String.valueOf(categoryId), true, false);

		// Created in onCreate so onCreateView can attach the same adapter each time the view is
		// rebuilt.
		mAdapter = new QuizReviewAdapter(mContext);

		mLoaderManager = getLoaderManager();
		mLoaderManager.initLoader(LOADER_FLASHCARD_IDS, null, this);
		mLoaderManager.initLoader(LOADER_CATEGORY, null, this);

		// Force the category loader to reload
		Loader categoryLoader = mLoaderManager.getLoader(LOADER_CATEGORY);
		// initLoader reuses an existing loader for the id, so forceLoad starts a fresh query even
		// when one has already run.
		if (categoryLoader != null) {
			categoryLoader.forceLoad();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_progress, container, false);

		mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setAdapter(mAdapter);

        setToolbarTitle(getString(R.string.quiz_results));

		return mView;
	}

	@Override
	public void onDestroy() {
        Analytics analytics = Analytics.getInstance();

        HashMap<String, String> properties = new HashMap<>();
        // Reads mCategory from onCreate; the event carries only the category id as a string.
        properties.put(getString(R.string.property_quiz_category_id), String.valueOf(mCategory.getId()));
        analytics.trackEvent(R.string.event_reviewed_quiz, properties);

		super.onDestroy();
	}

	@Override
	public void updateView(int loaderId) {
        Debug.v();
		switch (loaderId) {
			case LOADER_FLASHCARD_IDS: {
                if (mAdapter != null) {
                    mAdapter.updateList(mFlashcards);
                    // Exposes the adapter's item count to accessibility, e.g. "List length: 12"
                    // when getItemCount returns 12.
                    mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());
                }
				break;
			}
			case LOADER_CATEGORY: {
                if (mAdapter != null) {
                    mAdapter.updateHeader(mCategoryInfoHolder);
                }
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();
		Loader loader = null;
		switch (id) {
			case LOADER_FLASHCARD_IDS: {
				loader = new FlashcardIdsLoader(mContext, String.valueOf(mCategory.getId()));
				break;
			}
			case LOADER_CATEGORY: {
				// Add current category to holder
				CategoryInfoHolder holder = new CategoryInfoHolder(0, null);
				holder.categoryInfoList.add(new CategoryInfo(mCategory));

				loader = new CategoriesLoader(mContext, mNavigationItemAsset,
						new CategoryTypeAsset[]{mCategory.getCategoryType()}, holder, null);
				break;
			}
			default: {
				loader =  super.onCreateLoader(id, args);
				break;
			}
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
        Debug.v();
		// A null result is ignored, which leaves the previous list or header in place.
		if (data != null) {
			switch (loader.getId()) {
				case LOADER_FLASHCARD_IDS: {
					// Reorders the loaded cards to match the shuffle saved for this category id
					// before they reach the adapter.
					mFlashcards = Utils.restoreShuffledCardsOrder(mContext, mCategory.getId(), (ArrayList<FlashcardAsset>) data);
					updateView(LOADER_FLASHCARD_IDS);
					break;
				}
				case LOADER_CATEGORY: {
					mCategoryInfoHolder = (CategoryInfoHolder) data;
					updateView(LOADER_CATEGORY);

					// Each category result triggers a fresh flashcard load, so the list is
					// refreshed after the header; combined with the forceLoad in onCreate, the
					// flashcard loader runs again after every category result.
					Loader flashcardIdsLoader = mLoaderManager.getLoader(LOADER_FLASHCARD_IDS);
					if (flashcardIdsLoader != null) {
						flashcardIdsLoader.forceLoad();
					}
					break;
				}
				default:
					super.onLoadFinished(loader, data);
					break;
			}
		}
	}
}

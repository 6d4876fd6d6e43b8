/*
 * Shows the user's progress across categories as a list, optionally narrowed to the children of
 * one category passed in the arguments. In onCreate it gathers category types and categories from
 * two fixed navigation destinations into one shared CategoryInfoHolder, builds the adapter on that
 * holder, and starts a CategoriesLoader that is handed the same holder and type list. When the
 * loader finishes, the holder it returns replaces the field and is pushed into the adapter header
 * through updateView.
 */
package com.qualadex.android.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ProgressFragment extends BaseFragment {
    private static final String ARGS_CATEGORY_INFO = "args_category_info";

    private static final int LOADER_PROGRESS = 100;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private ProgressAdapter mAdapter;
    private CategoryInfo mCategoryInfo;
    private CategoryInfoHolder mCategoryInfoHolder;

    private LoaderManager mLoaderManager;

    private ArrayList<CategoryTypeAsset> mCategoryTypes = new ArrayList<>();

    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CategoryInfo categoryInfo) {
        Debug.v(categoryInfo);
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        args.putParcelable(ARGS_CATEGORY_INFO, categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_viewed_my_progress);

        // Read in args
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument leaves mCategoryInfo null, which means the whole progress view
            // rather than one category's children.
            mCategoryInfo = bundle.getParcelable(ARGS_CATEGORY_INFO);
        }
        
        // The holder starts with 0 and the "unanswered" label; the loader later receives this same
        // instance to work on.
        mCategoryInfoHolder = new CategoryInfoHolder(0, mContext.getString(R.string.unanswered));

        List<String> navigationDestinations = new ArrayList<>();
        navigationDestinations.add("flashcard_categories");
        navigationDestinations.add("mnemonic_categories");

        // Categories from both destinations go into one holder list, flashcard entries first and
        // then mnemonic entries, each tagged with the destination it came from.
        for (String navigationDestination : navigationDestinations) {
            ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadCategoryTypes(mContext.getContentResolver(), navigationDestination);
            Debug.v("Category types: %s", categoryTypeAssets);

            // Categories are fetched under parent id "0" when no category was passed, and under
            // the passed category's own id otherwise; for example, a category with id 12 gives
            // "12".
            ArrayList<CategoryAsset> categoryAssets = AssetHelper.loadCategories(mContext.getContentResolver(), categoryTypeAssets, mCategoryInfo == null ? "0" : String.valueOf(mCategoryInfo.categoryAsset.getId()), true);
            for (CategoryAsset categoryAsset : categoryAssets) {
                Debug.v("Category asset id: %d, name: %s", categoryAsset.getId(), categoryAsset.getName());
                CategoryInfo info = new CategoryInfo(categoryAsset);
                info.navigationDestination = navigationDestination;
                mCategoryInfoHolder.categoryInfoList.add(info);
            }
            // The types are collected before initLoader runs, because onCreateLoader hands this
            // list to the loader.
            mCategoryTypes.addAll(categoryTypeAssets);
        }

        mAdapter = new ProgressAdapter(mContext, mFragmentManager, mNavigationItemAsset, mCategoryInfoHolder, mCategoryInfo);
        
        mLoaderManager = getLoaderManager();
        // initLoader creates the loader through onCreateLoader only if none exists for this id, so
        // a recreated fragment reattaches to the existing loader.
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_progress, container, false);

        mLayoutManager = new LinearLayoutManager(mContext);

        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // forceLoad reruns the loader even if it already holds a result, so progress is
        // recalculated each time the options menu is built. The null check covers the case where
        // no loader exists for this id.
        Loader<Object> loader = mLoaderManager.getLoader(LOADER_PROGRESS);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update action bar title
        setToolbarTitle(mCategoryInfo != null ? mCategoryInfo.categoryAsset.getName() : getString(R.string.my_progress));
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        Debug.v();
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);

        if (mAdapter != null) {
            // The header is given the latest holder, which may be the instance returned by the
            // loader rather than the one the adapter was built with.
            mAdapter.updateHeader(mCategoryInfoHolder);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader;
        switch(id) {
            case LOADER_PROGRESS:
                // The loader gets the same type list and holder objects that onCreate filled. The
                // last argument is null.
                loader = new CategoriesLoader(mContext, mNavigationItemAsset, mCategoryTypes, mCategoryInfoHolder, null); 
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }
        
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v(data);

        switch (loader.getId()) {
            case LOADER_PROGRESS:
                // A result that is not a CategoryInfoHolder keeps the previous holder, but the
                // view is still refreshed.
                if (data instanceof CategoryInfoHolder) {
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                }
                
                updateView(loader.getId());
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}

package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryAsset;

/**
 * A loader used for loading a CategoryAsset from the database.
 */
public class CategoryAssetLoader extends AsyncTaskLoader<CategoryAsset> {
    // The context used for loading the assets.
    private Context mContext;
    // The category id loaded.
    private String mCategoryId;
    // The join type flag.
    private boolean mJoinType;
    // The join state flag.
    private boolean mJoinState;


    /**
     * A default constructor which accepts the arguments.
     */
    public CategoryAssetLoader(@NonNull Context content, @NonNull String categoryId, boolean joinType, boolean joinState) {
        super(content);
        Debug.v("categoryId: %s, joinType: %b, joinState: %b", categoryId, joinType, joinState);

        // The context is kept only to reach its content resolver at load time.
        mContext = content;
        mCategoryId = categoryId;
        mJoinType = joinType;
        mJoinState = joinState;
    }


    @Override
    public CategoryAsset loadInBackground() {
        Debug.v();

        // Both flags are passed to AssetHelper.loadCategory unchanged, and its result is returned
        // as is.
        return AssetHelper.loadCategory(mContext.getContentResolver(), mCategoryId, mJoinType, mJoinState);
    }

}

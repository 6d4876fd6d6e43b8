/*
 * Background loader for the flashcard assets of one category: the category id given at
 * construction is passed to AssetHelper.loadFlashcards, which runs on the loader's worker thread.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;

public class FlashcardIdsLoader extends AsyncTaskLoader<ArrayList<FlashcardAsset>> {

    private Context mContext;
    private String mCategoryId;

    public FlashcardIdsLoader(@NonNull Context content, @NonNull String categoryId) {
        super(content);
        Debug.v("categoryId: %s", categoryId);
        mContext = content;
        mCategoryId = categoryId;
    }

    @Override
    public ArrayList<FlashcardAsset> loadInBackground() {
        Debug.v();
        // The category id is fixed per instance, so a different category needs a new loader.
        return AssetHelper.loadFlashcards(mContext.getContentResolver(), mCategoryId);
    }
}

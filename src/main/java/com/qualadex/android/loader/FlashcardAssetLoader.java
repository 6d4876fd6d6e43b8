/*
 * Background loader for one flashcard asset, identified by flashcard id and category id; the three
 * constructor arguments are kept in fields and passed unchanged to AssetHelper.loadFlashcard on
 * the loader's worker thread.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;

public class FlashcardAssetLoader extends AsyncTaskLoader<FlashcardAsset> {

    private Context mContext;

    private String mFlashcardId;
    private String mCategoryId;
    /**
     * Only forwarded to the asset query; this class attaches no meaning of its own to it.
     */
    private boolean mJoinState;

    public FlashcardAssetLoader(@NonNull Context content, @NonNull String flashcardId, @NonNull String categoryId, boolean joinState) {
        super(content);
        Debug.v("flashcardId: %s, categoryId: %s, joinState: %b", flashcardId, categoryId, joinState);
        mContext = content;
        mFlashcardId = flashcardId;
        mCategoryId = categoryId;
        mJoinState = joinState;
    }

    @Override
    public FlashcardAsset loadInBackground() {
        Debug.v();
        return AssetHelper.loadFlashcard(mContext.getContentResolver(), mFlashcardId, mCategoryId, mJoinState);
    }
}

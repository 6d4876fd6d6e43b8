/*
 * Background loader for a single study strategy asset, looked up through the content resolver by
 * the id given at construction.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.StudyStrategyAsset;

public class StudyStrategyAssetLoader extends AsyncTaskLoader<StudyStrategyAsset> {

    private Context mContext;
    private String mStudyStrategyId;

    public StudyStrategyAssetLoader(@NonNull Context context, String studyStrategyId) {
        super(context);
        mContext = context;
        // Unlike the context, the id carries no @NonNull annotation; it is stored and forwarded
        // unchanged.
        mStudyStrategyId = studyStrategyId;
    }

    @Override
    public StudyStrategyAsset loadInBackground() {
        return AssetHelper.loadStudyStrategy(mContext.getContentResolver(), mStudyStrategyId);
    }
}

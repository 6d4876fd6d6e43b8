/*
 * Background loader that fetches the study strategy asset list through
 * AssetHelper.loadStudyStrategies; it takes no filter, only a context for the content resolver.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.StudyStrategyAsset;

import java.util.ArrayList;

public class StudyStrategyIdsLoader extends AsyncTaskLoader<ArrayList<StudyStrategyAsset>> {

    private Context mContext;

    public StudyStrategyIdsLoader(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public ArrayList<StudyStrategyAsset> loadInBackground() {
        // Runs on the loader's worker thread, so the query stays off the UI thread.
        return AssetHelper.loadStudyStrategies(mContext.getContentResolver());
    }
}

/*
 * Background loader that fetches the exam strategy asset list through
 * AssetHelper.loadExamStrategies, using the content resolver of the context given at construction.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.ExamStrategyAsset;

import java.util.ArrayList;

public class ExamStrategyIdsLoader extends AsyncTaskLoader<ArrayList<ExamStrategyAsset>> {

    private Context mContext;

    public ExamStrategyIdsLoader(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public ArrayList<ExamStrategyAsset> loadInBackground() {
        // Runs on the loader's worker thread, so the query stays off the UI thread.
        return AssetHelper.loadExamStrategies(mContext.getContentResolver());
    }
}

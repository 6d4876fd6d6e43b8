package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.ExamStrategyAsset;

/**
 * Loads the exam strategy model from the database.
 */
public class ExamStrategyAssetLoader extends AsyncTaskLoader<ExamStrategyAsset> {
    // The exam strategy id.
    private String mExamStrategyId;
    // The context used for loading the models.
    private Context mContext;


    /**
     * Default constructor which accepts an exam strategy id argument.
     */
    public ExamStrategyAssetLoader(@NonNull Context context, String examStrategyId) {
        super(context);
        mContext = context;
        mExamStrategyId = examStrategyId;
    }


    @Override
    public ExamStrategyAsset loadInBackground() {
        // The id is passed on unchecked. Unlike the context, the constructor does not annotate it
        // as non-null.
        return AssetHelper.loadExamStrategy(mContext.getContentResolver(), mExamStrategyId);
    }

}

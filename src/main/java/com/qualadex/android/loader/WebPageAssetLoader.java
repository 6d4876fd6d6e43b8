/*
 * Background loader for one web page asset, looked up by the id given at construction.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.WebPageAsset;

public class WebPageAssetLoader extends AsyncTaskLoader<BaseAsset> {

    private Context mContext;
    private String mWebPageId;

    public WebPageAssetLoader(@NonNull Context content, @NonNull String webPageId) {
        super(content);
        Debug.v("webPageId: %s", webPageId);
        mContext = content;
        mWebPageId = webPageId;
    }

    /**
     * The override narrows the return type to WebPageAsset, which Java allows for a subtype;
     * callbacks still receive it typed as BaseAsset, the loader's declared result type.
     */
    @Override
    public WebPageAsset loadInBackground() {
        Debug.v();
        return AssetHelper.loadWebPage(mContext.getContentResolver(), mWebPageId);
    }
}

/*
 * Background loader for a single mnemonic asset, looked up through the content resolver by the id
 * given at construction.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.MnemonicAsset;

public class MnemonicAssetLoader extends AsyncTaskLoader<MnemonicAsset> {

    private Context mContext;

    private String mMnemonicId;

    public MnemonicAssetLoader(@NonNull Context context, @NonNull String mnemonicId) {
        super(context);
        Debug.v("mnemonic id: %s", mnemonicId);
        mContext = context;
        mMnemonicId = mnemonicId;
    }

    @Override
    public MnemonicAsset loadInBackground() {
        // The id is fixed per instance, so each reload queries the same mnemonic again.
        return AssetHelper.loadMnemonic(mContext.getContentResolver(), mMnemonicId);
    }
}

package com.qualadex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.ResponseAssetDeserializer;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Turns API responses into models, and saves states through the content provider without
 * blocking the main thread.
 */
public class AssetFactory {

    /** Singleton instance. */
    private static AssetFactory sInstance;

    private final Context mContext;

    private AssetFactory(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the object instance, creating it first if needed.
     *
     * @param context Context for the object. Only its application context is kept.
     */
    public synchronized static AssetFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AssetFactory(context);
        }
        return sInstance;
    }

    /**
     * Parses a {"records": [...]} response into models of the given class. Only @Expose fields
     * are read. A single object under "records" gives a one-element list.
     *
     * @param assetClass Model class of the records.
     * @param json Response body.
     * @return The models, or null when the body is empty or cannot be parsed.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Asset> List<T> createAssetsFromResponse(@NonNull Class<T> assetClass, @Nullable String json) {
        Type listType = new TypeToken<List<Asset>>() {}.getType();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(listType, new ResponseAssetDeserializer(assetClass))
                .create();

        try {
            return (List<T>) gson.fromJson(json, listType);
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // A body that is not an object, or has no "records" member, is reported as no result.
            Debug.e("Unable to parse %s records: %s", assetClass.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Saves the state with AssetHelper.saveState, for the active user. Called on the main thread,
     * the save runs as a background task; tasks run one at a time in the order they were started,
     * so a later state of the same row is written last. Called on any other thread, it saves at
     * once.
     *
     * @param baseState State to save.
     */
    public void startStateTask(@NonNull final BaseState baseState) {
        Debug.v(baseState);

        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    AssetHelper.saveState(mContext, baseState);
                    return null;
                }
            }.execute();
        } else {
            AssetHelper.saveState(mContext, baseState);
        }
    }
}

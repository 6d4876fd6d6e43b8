/*
 * Turns a list of image assets into bitmaps off the UI thread, starting as soon as the loader is
 * started. For each asset it first tries a stored copy when one exists and the asset allows it: a
 * bundled app asset for paths starting with "images/", otherwise a file read from external
 * storage. If nothing decoded, it downloads the URL synchronously with Picasso. Results follow the
 * order of mImages, and an entry may be null when every source failed.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.model.ImageAsset;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads a ArrayList<Bitmap> in an async method (not blocking the UI).
 */
public class BitmapLoader extends AsyncTaskLoader<ArrayList<Bitmap>> {

    // Members =========================================================================================================

    public Context mContext;
    /**
     * When mImages is null, loadInBackground returns null rather than an empty list.
     */
    public ArrayList<ImageAsset> mImages;

    // Constructors ====================================================================================================

    public BitmapLoader(Context context, ArrayList<ImageAsset> images) {
        super(context);
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    protected void onStartLoading() {
        // This forces a fresh load each time the loader starts, without reusing a previous result,
        // so every start decodes or downloads all images again.
        forceLoad();
    }

    @Override
    public ArrayList<Bitmap> loadInBackground() {
        ArrayList<Bitmap> results = null;
        if (mImages != null) {
            results = new ArrayList<Bitmap>();
            for (int i = 0; i < mImages.size(); i++) {
                try {

                    // Get imageAsset object
                    ImageAsset imageAsset = mImages.get(i);

                    // Get the bitmap path if it exists in storage & determine if image should be loaded from storage
                    Bitmap bitmap = null;
                    // bitmapPath is null when no stored copy is found, and loading from storage
                    // also needs the asset's own flag to be set.
                    String bitmapPath = Utils.getBitmapPathIfExists(mContext, imageAsset.getUrl());
                    boolean loadFromStorage = (bitmapPath != null && imageAsset.isLoadFromStorage());
                    if (loadFromStorage) {

                        // Debug
                        Debug.v("Loading image: %s (%s)", bitmapPath, imageAsset.getUrl());

                        // Load from local system
                        if (bitmapPath.startsWith("images/")) {

                            // Load from asset manager
                            Debug.v("Retrieving from internal storage");
                            InputStream inputStream = null;
                            try {
                                // If opening fails, the error is printed and the stream stays
                                // null, so bitmap stays null and the download fallback runs.
                                inputStream = mContext.getAssets().open(bitmapPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (inputStream != null) {
                                try {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                } finally {
                                    try {
                                        // The stream is closed in finally, so it is released even
                                        // if decoding throws.
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {

                            // Make sure the external storage is available
                            if (Utils.canReadFromExternalStorage()) {

                                // Attempt to retrieve the bitmap from external storage.
                                Debug.v("Retrieving from external storage");
                                // If external storage cannot be read, bitmap stays null and the
                                // image is downloaded instead.
                                bitmap = BitmapFactory.decodeFile(bitmapPath);

                            }
                        }
                    }

                    // If bitmap is null, try to get from web
                    if (bitmap == null) {

                        // Picasso's get() blocks until the image arrives, which is allowed here on
                        // the loader's worker thread. Any exception leaves bitmap null, and that
                        // null is still added to the results.
                        Debug.v("Downloading image");

                        // Try to download bitmap
                        try {
                            // Load image using Picasso
                            bitmap = Picasso.with(mContext).load(imageAsset.getUrl()).get();
                        } catch (Exception e) {
                            Debug.v("Unable to download image");
                        }
                    }

                    // Add bitmap
                    results.add(bitmap);

                } catch (OutOfMemoryError o) {
                    // An OutOfMemoryError skips the add, so that asset gets no entry and the later
                    // results sit one position earlier than their assets in mImages.
                    o.printStackTrace();
                }
            }
        }
        return results;
    }
}

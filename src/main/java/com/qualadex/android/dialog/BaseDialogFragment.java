package com.qualadex.android.dialog;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.BitmapLoader;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * This is the base fragment for case study and image zoom dialogs.
 */
public abstract class BaseDialogFragment extends SuperDialogFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<Bitmap>>, View.OnClickListener {

    /**
     * Key under which subclasses store their fragment arguments; loader arguments use KEY_IMAGE
     * instead.
     */
    protected static final String KEY_ASSETS = "key_assets";
    protected static final String KEY_IMAGE = "key_image";

    // LOADER LIST
    protected static final int BITMAP_LOADER = 110;

    /**
     * Set only by displayContent with a non-empty list. A thumbnail's tag is an index into this
     * list, so it must stay in step with the bitmap list passed to setThumbnails.
     */
    protected ArrayList<ImageAsset> mImages;

    protected LoaderManager mLoaderManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Initialize the loaders
        mLoaderManager = ((Activity) mContext).getLoaderManager();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Destroying the loader stops a later dialog's initLoader from reusing this loader and
        // ignoring its new image list.
        mLoaderManager.destroyLoader(BITMAP_LOADER);
    }

    /**
     * This method is called by children behaviour OnClick listeners after catching listener calls
     * by common views and implementing specific functionality
     *
     * @param view view with which user interacts
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            dismiss();
        } else if (view instanceof ImageView) {
            // Only thumbnails built in setThumbnails carry an Integer tag, so clicks on other
            // image views, such as the main image, do nothing.
            if (view.getTag() != null && view.getTag().getClass().equals(Integer.class)) {
                // Get the selected image
                ArrayList<ImageAsset> image = new ArrayList<>();
                // The loader is restarted with just this one image. A one-item result never
                // rebuilds the thumbnails, so the strip stays as it was.
                image.add(mImages.get((int) view.getTag()));

                // Replace the main image
                Bundle args = new Bundle();
                args.putParcelableArrayList(KEY_IMAGE, image);

                // restartLoader drops the running loader and its arguments; initLoader would keep
                // the old image list.
                mLoaderManager.restartLoader(BITMAP_LOADER, args, this);
            }
        }
    }

    /**
     * For finishing layout setup by children classes before setting up content
     * (typically image fetchers and buttons)
     */
    protected void finishLayoutSetup() {
        Debug.v();

        // Setup case closing listener
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);

        // Config dialog style
        this.setCancelable(true);
        // Transparent, so only the inflated layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * For displaying the case or images after setting up dialog graphics
     *
     * @param content case content string
     * @param images  list of case images
     */
    protected void displayContent(String content, ArrayList<ImageAsset> images) {
        // Sanity checks
        if (content != null) {
            // Get the content view
            ContentSmartView text = (ContentSmartView) mDialogLayout.findViewById(R.id.content);
            if (text != null) {
                // Display the case content
                text.setText(content);
            }
        }
        // A null or empty list leaves mImages unchanged and starts no loader, so no image or error
        // placeholder appears.
        if (images != null && images.size() > 0) {
            mImages = images;
            if (images.size() == 1) {
                // Display a single image
                mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
            }

            // Asynchronously download and display the images
            Bundle args = new Bundle();
            args.putParcelableArrayList(KEY_IMAGE, images);

            // If a loader with this id already exists, initLoader reuses it and ignores args until
            // onDismiss destroys it.
            mLoaderManager.initLoader(BITMAP_LOADER, args, this);
        }
    }

    /**
     * Handles the list of downloaded bitmaps to display thumbnails
     *
     * @param bitmaps array of downloaded bitmaps
     */
    private void handleImages(ArrayList<Bitmap> bitmaps) {
        // Set the main image
        ImageView imageView = (ImageView) mDialogLayout.findViewById(R.id.main_image);
        // Index 0 is always the main image. A null or empty result, or a null first bitmap, shows
        // the broken-image placeholder instead.
        if (bitmaps != null && imageView != null && bitmaps.size() != 0 && bitmaps.get(0) != null) {
            imageView.setImageBitmap(bitmaps.get(0));
            if (bitmaps.size() > 1) {
                // Set thumbnails since we have more than 1 image
                setThumbnails(bitmaps);
            }
        } else {
            displayImageDownloadError();
        }
    }

    /**
     * Replace child views of thumbnails view with event listeners and setup default state
     *
     * @param bitmaps array of downloaded bitmaps
     */
    private void setThumbnails(ArrayList<Bitmap> bitmaps) {
        // Layout components
        LinearLayout thumbnailsLayout = (LinearLayout) mDialogLayout
                .findViewById(R.id.thumbnails_parent);
        // Cleared first so a later load result does not append duplicate thumbnails.
        thumbnailsLayout.removeAllViews();
        // The thumbnail width is this padding and its height is height * padding / width, using
        // integer division. For example, a 200x100 bitmap with padding 80 becomes 80x40.
        int padding = getResources().getDimensionPixelSize(R.dimen.image_overlay_padding);
        int margin = getResources().getDimensionPixelSize(R.dimen.dialog_thumbnail_padding);

        // Child view initialization
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parameters.setMargins(margin, margin, margin, margin);

        ImageView imageView;
        Bitmap bmp;
        for (int i = 0; i < bitmaps.size(); i++) {
            bmp = bitmaps.get(i);

            // Set the attributes
            imageView = new ImageView(mContext);
            imageView.setOnClickListener(this);
            // The tag is the bitmap's position, which onClick uses as an index into mImages.
            imageView.setTag(i);

            // Resize the image
            if (bmp != null) {
                try {
                    bmp = ThumbnailUtils.extractThumbnail(
                            bmp, padding, bmp.getHeight() * padding / bmp.getWidth());

                    // Set the image bitmap
                    imageView.setImageBitmap(bmp);

                    // Add the image to the layout
                    thumbnailsLayout.addView(imageView, parameters);
                } catch (OutOfMemoryError error) {
                    // Running out of memory drops only this thumbnail; the loop carries on with
                    // the rest.
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Displays a broken image placeholder instead of the default image
     */
    protected void displayImageDownloadError() {
        Debug.v("Displaying download error");

        // This can run from onCreateLoader, so it checks that the layout exists.
        if (mDialogLayout != null) {
            mDialogLayout.findViewById(R.id.missing_image).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the arguments are missing or cannot be used.
     */
    protected abstract void handleBadAsset();

    @Override
    public Loader<ArrayList<Bitmap>> onCreateLoader(int id, Bundle args) {
        Debug.v("Creating loader: %d", id);
        Loader<ArrayList<Bitmap>> loader;

        switch (id) {
            case BITMAP_LOADER:
                ArrayList<ImageAsset> images = args.getParcelableArrayList(KEY_IMAGE);
                loader = new BitmapLoader(mContext, images);
                break;
            default:
                // An unknown loader id shows the error placeholder and returns no loader.
                displayImageDownloadError();
                loader = null;
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Bitmap>> loader, ArrayList<Bitmap> bitmaps) {
        Debug.v("Load finished: %d", loader.getId());

        switch (loader.getId()) {
            case BITMAP_LOADER:
                handleImages(bitmaps);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Bitmap>> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }
}

package com.qualadex.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.ImageAsset;

import java.util.ArrayList;

/**
 * This class is for the purpose of displaying only images from the list of {@link ImageAsset}-s.
 */
public class ImagesDialogFragment extends BaseDialogFragment {

    /**
     * Constructor for easy creation
     *
     * @param images list of images to show fullscreen
     * @return configured instance of the dialog to show
     */
    public static ImagesDialogFragment newInstance(ArrayList<ImageAsset> images) {
        Debug.v(images);

        ImagesDialogFragment imageDialogFragment = new ImagesDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_ASSETS, images);
        imageDialogFragment.setArguments(bundle);

        return imageDialogFragment;
    }

    /**
     * For initializing the layout and starting the loading of the images
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        Debug.v("ImagesDialogFragment setup");

        // Only the shared base setup is needed; this dialog has no text content.
        mDialogLayout = inflater.inflate(R.layout.fragment_image_overlay, null, false);

        finishLayoutSetup();

        // Set the specific attributes
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ImageAsset> images = bundle.getParcelableArrayList(KEY_ASSETS);
            // A null list shows the error placeholder. An empty list shows nothing, because
            // displayContent ignores it.
            if (images != null) {
                displayContent(null, images);
            } else {
                handleBadAsset();
            }
        } else {
            handleBadAsset();
        }

        return mDialogLayout;
    }

    @Override
    protected void handleBadAsset() {
        // An image-only dialog has no text to fall back to, so a bad asset just shows the
        // broken-image placeholder.
        displayImageDownloadError();
    }
}

/*
 * Shows a flashcard image as the background of a drawing view so the user can draw over it, then
 * clear the strokes or save them. newInstance packs the flashcard state and an edit flag into the
 * arguments, and onCreate reads them back. onCreateView wires the three buttons, turns off the
 * editing controls when the flag is false, and loads the image through Picasso. Saving writes the
 * drawing to the flashcard's local image location and passes that location to the parent container
 * fragment. It also clears Picasso's cached copy of that file, and every save closes the dialog
 * whether or not it worked.
 */
package com.qualadex.android.dialog;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.fragment.FlashcardContainerFragment;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.ui.DrawView;
import com.squareup.picasso.Picasso;

/**
 * Dialog that lets the user draw over a flashcard image
 */
public class DrawDialogFragment extends SuperDialogFragment implements View.OnClickListener {
    private DrawView mDrawView;
    private ImageView mCloseButton;
    private TextView mClearButton;
    private Button mSaveButton;

    private static final String FLASHCARD_STATE = "flashcard_state";
    /**
     * Set only in onCreate from the arguments; onCreateView and the save branch both read it.
     */
    private FlashcardState mFlashcardState;

    private static final String EDIT_ENABLED = "edit_enabled";
    /**
     * Stays false when no arguments are present, which leaves drawing, clear and save disabled.
     */
    private boolean mEditEnabled;

    /**
     * Storing both values in the arguments bundle lets the framework restore them when it
     * recreates the fragment.
     */
    public static DrawDialogFragment newInstance(@NonNull FlashcardState flashcardState, boolean editEnabled) {
        DrawDialogFragment drawDialogFragment = new DrawDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(FLASHCARD_STATE, flashcardState);
        bundle.putBoolean(EDIT_ENABLED, editEnabled);
        drawDialogFragment.setArguments(bundle);

        return drawDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mFlashcardState = arguments.getParcelable(FLASHCARD_STATE);
            mEditEnabled = arguments.getBoolean(EDIT_ENABLED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogLayout = inflater.inflate(R.layout.fragment_scratchpad, container, false);

        mDrawView = (DrawView)mDialogLayout.findViewById(R.id.draw_view);

        mCloseButton = (ImageView)mDialogLayout.findViewById(R.id.btn_close);
        mCloseButton.setOnClickListener(this);

        mClearButton = (TextView)mDialogLayout.findViewById(R.id.clear);
        mClearButton.setOnClickListener(this);

        mSaveButton = (Button)mDialogLayout.findViewById(R.id.save);
        mSaveButton.setOnClickListener(this);

        // Controlled edit mode
        if (!mEditEnabled) {
            mDrawView.setDrawingEnabled(false);
            mClearButton.setEnabled(false);
            mSaveButton.setEnabled(false);
        }

        // Uses the remote image URL first and falls back to the local one when the remote URL is
        // null or empty.
        String imageUrl = mFlashcardState.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = mFlashcardState.getLocalImageUrl();
        }

        // When a bitmap file already exists for the URL, that file is loaded instead, as "file:"
        // followed by its path.
        String path = Utils.getBitmapPathIfExists(mContext, imageUrl);
        if (path != null) {
            imageUrl = "file:" + path;
        }

        // In the Picasso call below, a height of 0 scales the image to the screen width in pixels
        // and keeps its aspect ratio.
        Debug.v("Loading imageUrl: %s", imageUrl);

        // Create the background image
        Picasso.with(mContext)
                .load(imageUrl)
                .resize(getResources().getDisplayMetrics().widthPixels, 0)
                .into(mDrawView);

        // Use a non-opaque window background
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return mDialogLayout;
    }

    @Override
    public void onClick(View view) {
        Debug.v(view);

        switch (view.getId())
        {
            case R.id.btn_close:
                // Unlike dismiss, this does not throw if the activity's state has already been
                // saved.
                dismissAllowingStateLoss();
                break;

            case R.id.clear:
                mDrawView.clear();
                break;

            case R.id.save:
                // Becomes true only when the drawing is written and the parent is a
                // FlashcardContainerFragment.
                boolean success = false;

                String imageUrl = mFlashcardState.getLocalImageUrl();
                // The drawing is saved to the local image URL even when the background came from
                // the remote URL.
                if (mDrawView.saveDrawing(imageUrl)) {
                    // Update the concept view
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof FlashcardContainerFragment) {
                        ((FlashcardContainerFragment)fragment).updateFlashcardDrawingUrl(imageUrl);

                        // Invalidate Picasso cache
                        String path = Utils.getBitmapPathIfExists(mContext, imageUrl);
                        // Clears the same "file:" key used when loading, so the next load reads
                        // the new drawing from disk.
                        if (!TextUtils.isEmpty(path)) {
                            Picasso.with(mContext).invalidate("file:" + path);
                        }

                        success = true;
                    }
                }

                // This one message covers a failed write and also the case where the parent is not
                // the container fragment.
                if (!success) {
                    ((BaseActivity)mContext).showMessage(R.string.cannot_write_external_storage);
                }

                // The dialog closes after every save attempt, whether it succeeded or failed.
                dismissAllowingStateLoss();
                break;
        }
    }
}

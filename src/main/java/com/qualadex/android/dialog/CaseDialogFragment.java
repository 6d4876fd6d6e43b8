package com.qualadex.android.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.ImageAsset;

import java.util.ArrayList;

/**
 * Floating fragment to overlay content over flashcard activities that allows the user to view
 * case studies.
 */
public class CaseDialogFragment extends BaseDialogFragment {

    // Last position keys
    private static final String KEY_FLASHCARD_ID = "KEY_FLASHCARD_ID";
    /**
     * Stored in the default shared preferences, so one saved state is shared by every case dialog.
     * Changing a key name loses the saved state.
     */
    private final String KEY_FLASHCARD_LAST_ID = "FLASHCARD_LAST_ID";
    private final String KEY_LAST_ORIENTATION = "CASE_LAST_ORIENTATION";
    private final String KEY_CASE_CONTENT_HEIGHT = "CASE_CONTENT_HEIGHT";
    private final String KEY_CASE_SCROLL_POSITION = "CASE_SCROLL_POSITION";

    /**
     * Scrolling from 0 up to this many pixels fades the gradient in; beyond it, the gradient is
     * fully opaque.
     */
    private int maxGradientHeight; // The max height of the gradient (0 to this value = gradients)
    private int mCurrentFlashcardId;

    // Animations
    private View closeButtonContainer;

    // Views
    private View mCaseGradient;
    private ScrollView mScrollView;
    private LinearLayout mContentLayout;
    private Button mCloseButton;

    /**
     * Constructor for easy creation
     *
     * @param kase case to display
     * @param flashCardId id of the flashcard the case belongs to
     * @return configured instance of the dialog to show
     */
    public static CaseDialogFragment newInstance(CaseAsset kase, int flashCardId) {
        Debug.v(kase);

        CaseDialogFragment caseDialogFragment = new CaseDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ASSETS, kase);
        bundle.putInt(KEY_FLASHCARD_ID, flashCardId);
        caseDialogFragment.setArguments(bundle);

        return caseDialogFragment;
    }

    /**
     * Initializes the dialog fragment layout and content
     *
     * @param inflater layout inflater
     * @param viewGroup  layout parent
     * @param savedInstance saved content values
     * @return Displayed layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        Debug.v("CaseDialogFragment setup");

        // Initialize layout
        mDialogLayout = inflater.inflate(R.layout.fragment_case_overlay, null ,false);

        // Setup scroll view and case content
        maxGradientHeight = (int) this.getResources().getDimension(R.dimen.dialog_gradient_height);
        mScrollView = (ScrollView) mDialogLayout.findViewById(R.id.content_scroller);
        mContentLayout = (LinearLayout) mDialogLayout.findViewById(R.id.content_layout);
        mCaseGradient = mDialogLayout.findViewById(R.id.case_gradient);

        // Prepare for animations
        closeButtonContainer = mDialogLayout.findViewById(R.id.close_button_container);
        mCloseButton = (Button) mDialogLayout.findViewById(R.id.btn_close);

        // These calls use the views found above, so they must come after those lookups.
        setupScrollViewListener();
        this.animationCreate();
        finishLayoutSetup();

        // Set the specific attributes
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Retrieve flashcard ID
            mCurrentFlashcardId = bundle.getInt(KEY_FLASHCARD_ID);

            // Fetch case asset from local database for most up to date version
            CaseAsset kase = bundle.getParcelable(KEY_ASSETS);
            // The case in the arguments supplies only the id. The reload may return null, which
            // leaves content null and images empty.
            kase = AssetHelper.loadCase(mContext.getContentResolver(), String.valueOf(kase.getId()));

            String content = null;
            ArrayList<ImageAsset> images = new ArrayList<>();
            if (kase != null) {
                // Get the content
                content = kase.getRawContent();
                if (content != null) {
                    // Raw content has its embedded images resolved; otherwise the plain content is
                    // used.
                    content = Utils.findEmbeddedImages(mContext, content).toString();
                } else {
                    content = kase.getContent();
                }

                // Get the images
                images = kase.getImages();
            }

            // Restore previous case overlay state
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            int currentOrientation = mContext.getResources().getConfiguration().orientation;
            // Restore only for the same flashcard in the same orientation, because the saved
            // height and scroll offset depend on the layout.
            if ((mCurrentFlashcardId == sharedPreferences.getInt(KEY_FLASHCARD_LAST_ID, -1))
                    && (currentOrientation == sharedPreferences.getInt(KEY_LAST_ORIENTATION, -1))) {
                // Restore scrollview height
                int restoredScrollViewHeight = sharedPreferences.getInt(KEY_CASE_CONTENT_HEIGHT, 0);
                // The saved height gives the content enough room for the saved scroll offset to be
                // reached before images load.
                mContentLayout.setMinimumHeight(restoredScrollViewHeight);

                // Restore scrollview scroll position once the view is laid out
                final int restoredScrollPosition = sharedPreferences.getInt(KEY_CASE_SCROLL_POSITION, 0);
                // Posted so the scroll runs after the pending layout pass.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.setScrollY(restoredScrollPosition);
                    }
                });
            }

            // An empty image list means a text-only layout with no image views.
            if (images.size() == 0) {
                // Text only case, no image layout
                setSimpleCaseLayout();
            }

            // Display the content and images
            if (TextUtils.isEmpty(content)) {
                Debug.v();
                // Null or empty content is replaced by the error text, so something is always
                // shown.
                content = getString(R.string.case_unable_to_load);
            }

            displayContent(content, images);
        } else {
            handleBadAsset();
        }

        return mDialogLayout;
    }

    @Override
    public void onPause() {
        // Save current case content state
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(KEY_FLASHCARD_LAST_ID, mCurrentFlashcardId);
        editor.putInt(KEY_LAST_ORIENTATION, mContext.getResources().getConfiguration().orientation);
        // Read back in onCreateView as the minimum content height, so the scroll position can be
        // restored.
        editor.putInt(KEY_CASE_CONTENT_HEIGHT, mContentLayout.getHeight());
        editor.putInt(KEY_CASE_SCROLL_POSITION, mScrollView.getScrollY());
        editor.apply();

        super.onPause();
    }

    /**
     * Sets the default case layout as well as showing that the case was not able to load
     */
    @Override
    protected void handleBadAsset() {
        setSimpleCaseLayout();
        // Passing null images means no loader starts.
        displayContent(getString(R.string.case_unable_to_load), null);
    }

    /**
     * Sets or re-sets the layout as well as visibility of views
     */
    private void setSimpleCaseLayout() {
        // Hide the image views
        if (mDialogLayout != null) {
            mDialogLayout.findViewById(R.id.main_image).setVisibility(View.GONE);
            mDialogLayout.findViewById(R.id.thumbnails_parent_parent).setVisibility(View.GONE);
        }
    }

    /**
     * To respond to button presses when overlay is active by closing the overlay
     *
     * @param view view with which the user interacted
     */
    @Override
    public void onClick(View view) {
        Debug.v();

        if(view.getId() == R.id.btn_close) {
            // The actual dismiss happens in the animation's onAnimationEnd.
            animationClose(); // Also closes dialog
        } else {
            super.onClick(view);
        }
    }

    /**
     * Sets up simple opening animations and layout configurations to flashcard case overlay
     */
    protected void animationCreate() {
        Debug.v();

        // Base animation
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.simple_up_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {

            // Layout parameters
            FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
            FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

            @Override
            public void onAnimationStart(Animation animation) {
                // Disable scrollbars during the animation
                mScrollView.setVerticalScrollBarEnabled(false);

                // Setup parameters for content fitting
                int contentOverhang = mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
                if (contentOverhang == 0) {
                    // Content is scrolled to the bottom, keep it clear of the close button
                    scrollViewParams.bottomMargin = mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;
                    mScrollView.setLayoutParams(scrollViewParams);
                    // Posted so fullScroll runs after the new margin has been laid out.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN); // Ensure scrollview is properly anchored
                        }
                    });
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enable scrollbar and reset parameters (common operation + basic text only case)
                mScrollView.setVerticalScrollBarEnabled(true);
                // Applied in every case when the animation ends, including text-only cases and
                // cases not scrolled to the bottom.
                scrollViewParams.bottomMargin = mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;
                mScrollView.setLayoutParams(scrollViewParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Animate the button container and trigger events
        closeButtonContainer.startAnimation(animation);
    }

    /**
     * Implements simple closing animations for flashcard case overlay
     */
    protected void animationClose() {
        Debug.v();

        // Base animation
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.simple_down_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Layout parameters
                FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mCloseButton.getLayoutParams();
                FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();

                // Disable scrollbars during the animation
                mScrollView.setVerticalScrollBarEnabled(false);

                // Setup parameters for content fitting
                int contentOverhang = mContentLayout.getBottom() - (mScrollView.getHeight() + mScrollView.getScrollY());
                int bottomMargin = mCloseButton.getHeight() + buttonParams.bottomMargin + buttonParams.topMargin;

                // Ensure scrollview is properly anchored
                scrollViewParams.bottomMargin = Math.max(bottomMargin - contentOverhang, 0);
                mScrollView.setLayoutParams(scrollViewParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Debug.v();
                // Dismissing here runs BaseDialogFragment.onDismiss, which destroys the bitmap
                // loader.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Animate the button container and trigger events
        closeButtonContainer.startAnimation(animation);
    }

    /**
     * Sets up a scrollview listener to introduce a scrim gradient as the case content is scrolled by
     * users.
     */
    protected void setupScrollViewListener() {
        Debug.v();

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollPosition = mScrollView.getScrollY();

                if (scrollPosition == 0) {
                    mCaseGradient.setAlpha(0);
                } else if (scrollPosition < maxGradientHeight) {
                    // The alpha rises linearly. For example, a scroll of 30 with a maximum of 60
                    // gives 0.5.
                    mCaseGradient.setAlpha((float) scrollPosition / maxGradientHeight);
                } else {
                    mCaseGradient.setAlpha(1);
                }
            }
        });
    }
}

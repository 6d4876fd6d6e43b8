/*
 * Renders the question side of a terminology card inside TerminologyContainerFragment. The view is
 * inflated with a camera distance scaled by screen density and a minimum height of 40% of the
 * screen height, recomputed when the configuration changes. The whole question container is the
 * tap target: a tap asks the parent container to flip to the answer side with an unanswered
 * status, so no tag is recorded. The question text is refilled from mFlashcardAsset on every
 * resume, and both numeric answer renderers do nothing.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

public class TerminologyFrontFragment extends BaseFlashcardFragment {

    //=============================================================================================
    // Factory Methods
    // ============================================================================================

    public static TerminologyFrontFragment newInstance(FlashcardAsset flashcard,
                                                       CategoryAsset category,
                                                       boolean hasPrevious,
                                                       boolean hasNext) {
        Debug.v(flashcard);

        TerminologyFrontFragment flashcardFragment = new TerminologyFrontFragment();

        // Setup the Bundle with the key/value pairs that will be used to access the arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_nav_previous", hasPrevious);
        bundle.putBoolean("key_nav_next", hasNext);
        // Stored as parcelables so both assets come back with the fragment on re-creation.
        bundle.putParcelable("key_flashcard", flashcard);
        bundle.putParcelable("key_category", category);
        flashcardFragment.setArguments(bundle);

        return flashcardFragment;
    }

    //=============================================================================================
    // Lifecycle Methods
    // ============================================================================================

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_terminology_front, container, false);

        final float scale = mContext.getResources().getDisplayMetrics().density;
        // density × CAMERA_DISTANCE, e.g. 2.0 × 4000 = 8000, keeps the flip perspective the same
        // in dp on every screen.
        mView.setCameraDistance(scale * TerminologyContainerFragment.CAMERA_DISTANCE);

        setupQuestionContainer();

        // Set the "question" to non-clickable since it's a click-through question.
        mQuestionView.setClickable(false);

        // Set a listener on the question container so the whole thing is clickable.
        mQuestionContainer.setOnClickListener(this);

        // Set fragment to min height.
        setMinimumCardHeight();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Uses the same id as the container's flashcard loader, so the question text is refilled
        // on each resume.
        updateView(101);
    }

    //=============================================================================================
    // Public Methods
    // ============================================================================================

    /**
     * Disabled for terminology.
     */
    @Override
    public void renderAnswersAsNumericEntry() {

    }

    /**
     * Disabled for terminology.
     */
    @Override
    public void renderAnswersAsFractionalNumericEntry() {

    }

    /**
     * Setup minimum height for the Terminology fragment.
     */
    public void setMinimumCardHeight() {
        Debug.v();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The result is truncated to an int, e.g. 0.4 × 1280 px = 512 px. heightPixels follows the
        // orientation, which is why onConfigurationChanged computes it again.
        int minimumHeight = (int) (metrics.heightPixels * TerminologyContainerFragment.MIN_CARD_HEIGHT);
        mQuestionContainer.setMinimumHeight(minimumHeight);
    }

    //=============================================================================================
    // Callback Methods
    // ============================================================================================

    @Override
    public void updateView(int loaderId) {
        Debug.v(loaderId);

        switch (loaderId) {
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                // While the flashcard is null, any earlier text is left in place.
                if (mFlashcardAsset != null) {
                    String text = mFlashcardAsset.getQuestion();
                    mQuestionView.setText(text);
                    // The content description is the id, "::" and the text, e.g. an id of 42 gives
                    // "42::" followed by the question.
                    mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + text);
                }
                break;

            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;

            default:
                break;
        }

        // The scratchpad button is refreshed for every loader id, including unknown ones.
        renderScratchpadButton();
    }

    @Override
    public void onClick(View v) {
        Debug.v();

        int id = v.getId();
        switch (id) {
            case R.id.question_container:
                // The cast requires the parent to be a TerminologyContainerFragment; any other
                // parent throws ClassCastException.
                TerminologyContainerFragment fragment = (TerminologyContainerFragment) getParentFragment();
                int unanswered = FlashcardStatus.getInstance(mContext).unanswered;
                // Show answer side with unanswered flashcard status.
                fragment.flip(true, unanswered);
                break;

            default:
                // Taps on other views go to the superclass handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // Recompute the minimum height for the new configuration.
        setMinimumCardHeight();
    }
}

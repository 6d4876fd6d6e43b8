/*
 * Renders the back of a terminology flashcard, showing the first answer's raw content along with
 * mnemonic, scratchpad and red/yellow/green rating buttons. Tapping the card, or pressing a rating
 * button, hands control to the parent TerminologyContainerFragment's flip method with a status
 * value from FlashcardStatus. Numeric-entry rendering is left empty, and the card's minimum height
 * is recomputed on creation and on configuration change.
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
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;

public class TerminologyBackFragment extends BaseFlashcardFragment {

    /**
     * Fields
     */

    private static final String KEY_FLASHCARD = "key_flashcard";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_NAV_PREVIOUS = "key_nav_previous";
    private static final String KEY_NAV_NEXT = "key_nav_next";

    /**
     * Constructors
     */

    public static TerminologyBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, boolean hasNavPrevious, boolean hasNavNext) {
        Debug.v(flashcardAsset);
        TerminologyBackFragment fragment = new TerminologyBackFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_NAV_PREVIOUS, hasNavPrevious);
        args.putBoolean(KEY_NAV_NEXT, hasNavNext);
        args.putParcelable(KEY_FLASHCARD, flashcardAsset);
        args.putParcelable(KEY_CATEGORY, categoryAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Lifecycle
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_terminology_back, container, false);
        // The camera distance is scaled by display density so that the perspective of the flip
        // rotation does not depend on screen density.
        mView.setCameraDistance(4000 * mContext.getResources().getDisplayMetrics().density);
        setupQuestionContainer();
        // Making the question view non-clickable lets taps fall through to the container, whose
        // listener flips the card.
        mQuestionView.setClickable(false);
        mQuestionContainer.setOnClickListener(this);
        renderTagButtons();
        setMinimumCardHeight();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Id 101 fills in the answer text. Id 0 matches no case and only reaches the scratchpad
        // button refresh, which 101 also performs.
        updateView(101);
        updateView(0);
    }

    /**
     * UI
     */

    @Override
    public void renderAnswersAsNumericEntry() {
        // No numeric entry...
    }

    @Override
    public void renderAnswersAsFractionalNumericEntry() {
        // No fractional numeric entry...
    }

    /**
     * The minimum height is 40% of the screen height minus the navigation_bar_height dimension.
     * For example, a 1920 px screen gives 768, and if that dimension is 126 px the result is 642.
     */
    public void setMinimumCardHeight() {
        Debug.v();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int minimumHeight = (int) (displayMetrics.heightPixels * 0.4);
        int deviceHeightOffset = mContext.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        mQuestionContainer.setMinimumHeight(minimumHeight - deviceHeightOffset);
    }

    @Override
    public void updateView(int dataId) {
        Debug.v(dataId);
        switch (dataId) {
            case 101:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    // The text stays empty when the card has no answers; otherwise only the first
                    // answer is shown.
                    String value = "";
                    if (mFlashcardAsset.getAnswers().size() > 0) {
                        value = ((AnswerAsset) mFlashcardAsset.getAnswers().get(0)).getRawContent();
                    }
                    mQuestionView.setText(value);
                    renderMnemonicButton(true);
                }
                break;
        }
        renderScratchpadButton();
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.question_container:
                // Back --> Front
                flip(true, FlashcardStatus.getInstance(mContext).unanswered);
                break;
            case R.id.btn_view_mnemonics:
                Debug.v("View mnemonics");
                showMnemonics(mFlashcardAsset.getMnemonics());
                break;
            case R.id.btn_red:
                Debug.v("Click Red");
                // Mark card as red.
                flip(false, FlashcardStatus.getInstance(mContext).red);
                break;
            case R.id.btn_yellow:
                Debug.v("Click Yellow");
                // Mark card as yellow.
                flip(false, FlashcardStatus.getInstance(mContext).yellow);
                break;
            case R.id.btn_green:
                Debug.v("Click Green");
                // Mark card as green.
                flip(false, FlashcardStatus.getInstance(mContext).green);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Callbacks
     */

    private void flip(boolean animate, int status) {
        // Casts the parent, so this fragment must be hosted inside a TerminologyContainerFragment.
        Debug.v("status: %d", status);
        ((TerminologyContainerFragment) getParentFragment()).flip(animate, status);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
        // Screen height in pixels changes with rotation, so the minimum card height is recomputed
        // here.
        setMinimumCardHeight();
    }

}

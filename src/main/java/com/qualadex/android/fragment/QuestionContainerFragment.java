/*
 * Drives one question page in a pager of flashcards, holding the front or back face in a child
 * container. Loader 101 delivers the flashcard and then starts loader 102 for its category. The
 * page times how long it is visible to the user. If the card is still unanswered when it goes off
 * screen, its state is reset. Flipping records the time, the answer status and the analytics.
 * Unflipping tags the card's status, recolours its pager page and, when there is a next card,
 * reloads the content and restarts from the front face with the timer at zero.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionContainerFragment extends FlashcardContainerFragment {
    /**
     * A value of 0 means the timer is stopped. mTimeElapsed adds up milliseconds across every
     * visible stretch and is cleared when the next card is loaded.
     */
    private long mTimeStart = 0;
    private long mTimeElapsed = 0;
    
    /**
     * The values are stored in the arguments Bundle, which Android keeps when it recreates the
     * fragment; the flashcard goes under "key_id".
     */
    public static QuestionContainerFragment newInstance(int index, NavigationItemAsset navigationItemAsset, FlashcardAsset flashcardAsset, int categoryTypeId, String navigationDestination, boolean hasNavPrevious, boolean hasNavNext, boolean usesAnswerChoiceLetters) {
        Debug.v("index: %d, categoryTypeId: %d, navigationDestination: %s, hasNavPrevious: %b, hasNavNext: %b, usesAnswerChoiceLetters: %b, flashcardAsset: %s", index, categoryTypeId, navigationDestination, hasNavPrevious, hasNavNext, usesAnswerChoiceLetters, flashcardAsset);
        QuestionContainerFragment questionFragment = new QuestionContainerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", flashcardAsset);
        args.putParcelable("key_navigation_item", navigationItemAsset);
        args.putInt("key_category_type_id", categoryTypeId);
        args.putString("key_navigation_destination", navigationDestination);
        args.putBoolean("key_nav_previous", hasNavPrevious);
        args.putBoolean("key_nav_next", hasNavNext);
        args.putInt("key_index", index);
        args.putBoolean("key_uses_answer_choice_letters", usesAnswerChoiceLetters);
        questionFragment.setArguments(args);
        return questionFragment;
    }
  
    // Constructors
    public QuestionContainerFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_container, container, false);

        // Show the front or the back of the card
        if (mChildFragmentManager != null) {
            BaseFlashcardFragment fragment;
            // Quiz review always opens on the back. Other destinations show the back only when
            // mFlipped is set, for example when the view is rebuilt after a flip.
            if ("quiz_review".equals(mNavigationDestination) || mFlipped) {
                fragment = FlashcardBackFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset, mCategoryTypeId, mNavigationDestination, bHasPrevious, bHasNext, mUsesAnswerChoiceLetters);
            } else {
                fragment = FlashcardFrontFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset, mCategoryTypeId, mNavigationDestination, bHasPrevious, bHasNext, mUsesAnswerChoiceLetters);
            }
            // commitAllowingStateLoss lets the swap go through even after state has been saved, at
            // the cost of the swap possibly not being restored.
            mChildFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        }
        
        return mView;
    }
    
    private void resetFlashcard() {
        Debug.v();

        // Only flashcard destinations are reset; quiz answers are left untouched.
        boolean resetState = NavigationDestination.isFlashcard(mNavigationDestination);
        if (mAsset != null && resetState) {
            // Hold onto existing values before resetting state
            boolean isBookmarked = false;
            String drawingUrl = null;
            FlashcardState flashcardState = ((FlashcardAsset) mAsset).getFlashcardState();
            if (flashcardState != null) {
                isBookmarked = flashcardState.getBookmarked();
                drawingUrl = flashcardState.getImageUrl();
            }

            AssetHelper.resetFlashcardState(mContext, (FlashcardAsset)mAsset, false);

            // Restore values that shouldn't be reset
            flashcardState = ((FlashcardAsset) mAsset).getFlashcardState();
            flashcardState.setBookmarked(isBookmarked);
            flashcardState.setImageUrl(drawingUrl);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        Debug.v(mAsset);

        // startTimer records nothing unless the page is user-visible, so resuming an off-screen
        // pager page adds no time.
        startTimer();
    }
    
    @Override
    public void onPause() {
        super.onPause();

        Debug.v();

        stopTimer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Debug.v("isVisibleToUser: %b, flashcardAsset: %s", isVisibleToUser, mAsset);

        // Pagers call this when a page scrolls into or out of view, so timing follows what the
        // user actually sees.
        if (isVisibleToUser) {
            startTimer();
        } else {
            stopTimer();

            if (mAsset != null) {
                FlashcardState flashcardState = ((FlashcardAsset)mAsset).getFlashcardState();
                // Only a card left unanswered is reset, so moving away and back gives a clean card
                // while answered cards keep their result.
                if (flashcardState != null && flashcardState.getAnswerStatusId() == AnswerStatus.getInstance(mContext).unanswered) {
                    // Reset flashcard state
                    resetFlashcard();

                    // Reset user data on front fragment
                    updateView(101);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Debug.v();

        // Quizzes hide the mark-importance action; this relies on the menu containing that item.
        if (NavigationDestination.isQuiz(mNavigationDestination)) {
            MenuItem markImportantItem = menu.findItem(R.id.action_mark_importance);
            markImportantItem.setVisible(false);
        }
    }
    
    /**
     * A second call without a stop in between overwrites the start time. For example, a start at
     * 5,000 ms followed by another at 8,000 ms counts only from 8,000.
     */
    private void startTimer() {
        Debug.v();

        if (getUserVisibleHint()) {
            mTimeStart = System.currentTimeMillis();
        }
    }
    
    private void stopTimer() {
        Debug.v();

        // Zeroing mTimeStart makes repeated stops do nothing. For example, a start at 10,000 ms
        // and a stop at 25,500 ms adds 15,500 to mTimeElapsed.
        if (mTimeStart > 0) {
            mTimeElapsed += System.currentTimeMillis() - mTimeStart;
            mTimeStart = 0;
        }
    }
    
    private void updateFlashcardStats() {
        Debug.v();

        // The timer is stopped first so the stretch still running is included in the total.
        stopTimer();
        if (mAsset != null) {
            boolean correct = Utils.isAnsweredCorrectly((FlashcardAsset)mAsset);

            Debug.v("Time: %d, Answer status: %s", mTimeElapsed, correct ? "correct" : "incorrect");

            ArrayList<AnswerAsset> answers = ((FlashcardAsset)mAsset).getAnswers();
            int[] selectedAnswerIds = Utils.createSelectedAnswersIds(answers);
            // Elapsed time is passed in whole seconds, truncated, so 15,500 ms becomes 15. The
            // status is either correct or incorrect, never unanswered.
            AssetHelper.updateFlashcardState(mContext, (FlashcardAsset)mAsset, null, correct ? mAnswerStatus.correct : mAnswerStatus.incorrect, selectedAnswerIds, null, null, (int)(mTimeElapsed / 1000), null);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, data);

        switch (loaderId) {
            case 101: // Flashcard asset
                if (data instanceof FlashcardAsset) {
                    mAsset = (BaseAsset) data;

                    addAnalyticsProperty(R.string.property_question_id, String.valueOf(mAsset.getId()));

                    // If fragment is first loading up, then reset the answer state
                    if (!mFlipped) {
                        resetFlashcard();
                    }

                    // The category loader only starts once a flashcard has arrived, so loader 102
                    // always follows loader 101.
                    mLoaderManager.initLoader(102, null, this);
                }
                break;
            case 102: // Category name
                if (data instanceof CategoryAsset) {
                    mCategoryAsset = (CategoryAsset)data;

                    addAnalyticsProperty(R.string.property_question_category, mCategoryAsset.getName());
                    // Quiz review reports the category id under the quiz property, and every other
                    // destination under the question property.
                    addAnalyticsProperty(NavigationDestination.isQuizReview(mNavigationDestination) ? R.string.property_quiz_category_id : R.string.property_question_category_id, String.valueOf(mCategoryAsset.getId()));

                    updateActionBar();
                }
                break;
            default:
                // Do nothing
                break;
        }
        // The view refreshes for every loader id, including unknown ones and results of an
        // unexpected type.
        updateView(loaderId);
    }

    @Override
    protected void sendAnalytics() {
        Debug.v();

        // Correct answers is same for all flashcard types
        StringBuilder correctAnswers = new StringBuilder("[");
        StringBuilder chosenAnswers;
        StringBuilder chosenAnswerIds;
        ArrayList<AnswerAsset> answers;

        for (AnswerAsset answer : ((FlashcardAsset)mAsset).getAnswers()) {
            if (answer.getCorrect()) {
                if (correctAnswers.length() > 1) {
                    correctAnswers.append(",");
                }
                correctAnswers.append("\"").append(answer.getRawContent()).append("\"");
            }
        }

        correctAnswers.append("]");

        switch (((FlashcardAsset)mAsset).getQuestionType()) {
            case "Numeric Entry":
            case "Fractional Numeric Entry":
                // Chosen answers is same for these types
                if (((FlashcardAsset)mAsset).getAnswers().size() == 1) {
                    addAnalyticsProperty(R.string.property_correct_answers, correctAnswers.toString());
                    addAnalyticsProperty(R.string.property_chosen_answers, ((FlashcardAsset)mAsset).getFlashcardState().getRawAnswerData());
                }
                break;
            case "Single Correct SATA":
            case "Multiple Choice":
            case "Blank Text Completion":
                chosenAnswers = new StringBuilder("[");
                chosenAnswerIds = new StringBuilder("[");
                answers = ((FlashcardAsset)mAsset).getAnswers();

                for (AnswerAsset answer : answers) {
                    if (answer.isSelected()) {
                        // Both builders grow together, so checking the length of chosenAnswers is
                        // enough to place commas in the id list too. For example, selected ids 3
                        // and 7 give [3,7].
                        if (chosenAnswers.length() > 1) {
                            chosenAnswers.append(",");
                            chosenAnswerIds.append(",");
                        }
                        chosenAnswers.append("\"").append(answer.getRawContent()).append("\"");
                        chosenAnswerIds.append(answer.getId());
                    }
                }

                chosenAnswers.append("]");
                chosenAnswerIds.append("]");

                addAnalyticsProperty(R.string.property_correct_answers, correctAnswers.toString());
                addAnalyticsProperty(R.string.property_chosen_answers, chosenAnswers.toString());
                addAnalyticsProperty(R.string.property_selected_answer_ids, chosenAnswerIds.toString());
                // Question types not listed here add no answer properties; only the correctness
                // flag below is sent.
                break;
        }

        addAnalyticsProperty(R.string.property_answer_was, Utils.isAnsweredCorrectly((FlashcardAsset)mAsset) ? "correct" : "incorrect");

        // Quiz destinations send the quiz event and any other destination the terminology event,
        // but a flashcard destination overrides both with the practice event. Only the flashcard
        // case increments the profile counter.
        int eventId = NavigationDestination.isQuiz(mNavigationDestination) ? R.string.event_answered_quiz_question : R.string.event_viewed_terminology_rationale;
        if (NavigationDestination.isFlashcard(mNavigationDestination)) {
            eventId = R.string.event_answered_practice_question;

            // Increment the number of practice question answered
            Analytics.getInstance().incrementProfileProperty(R.string.property_answered_practice_questions, 1);
        }
        Analytics.getInstance().trackEvent(eventId, mAnalyticsProperties);
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
    }
    
    public void flip() {
        Debug.v();

        // The callbacks, stats and analytics run for every destination. Only the face swap below
        // is limited to practice.
        mPagerNavigationCallbacks.flashcardFlip((FlashcardAsset)mAsset, mCategoryAsset);
        
        // Tally flashcard time and answer status
        updateFlashcardStats();
        sendAnalytics();

        // Flipping to the back only happens in practice
        if (mChildFragmentManager != null && NavigationDestination.isFlashcard(mNavigationDestination)) {
            mFlipped = true;

            // The four animators are the enter and exit animations for this swap followed by the
            // pop enter and pop exit animations.
            mChildFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.animator.card_flip_right_in,
                            R.animator.card_flip_right_out,
                            R.animator.card_flip_left_in,
                            R.animator.card_flip_left_out)
                    .replace(R.id.container, FlashcardBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset, mCategoryTypeId, mNavigationDestination, bHasPrevious, bHasNext, mUsesAnswerChoiceLetters))
                    .commitAllowingStateLoss();
        }
    }
    
    public void unflip(int flashcardStatus) {
        Debug.v("flashcard asset: %s, flashcard status: %d", mAsset, flashcardStatus);
    
        // The flag is cleared before reloading, so the next card loaded through loader 101 gets
        // its answer state reset.
        mFlipped = false;
        // Update corresponding page color
        mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatus);
        updateFlashcardStatus(flashcardStatus);
        final int eventId = NavigationDestination.isFlashcard(mNavigationDestination) ? R.string.event_tagged_practice_question : R.string.event_tagged_terminology;
        Analytics.getInstance().trackEvent(eventId, mAnalyticsProperties);

        // Reload the content when there is a next card
        if (bHasNext && mChildFragmentManager != null) {
            // Any exception is logged and the rest of the block is skipped, so the back face stays
            // shown and the timer is not restarted.
            try {
                reloadContent();

                // Time the next card from zero
                mTimeElapsed = 0;
                startTimer();

                // Reset back to front fragment
                mChildFragmentManager.beginTransaction()
                        .replace(R.id.container, FlashcardFrontFragment.newInstance((FlashcardAsset)mAsset, mCategoryAsset, mCategoryTypeId, mNavigationDestination, bHasPrevious, bHasNext, mUsesAnswerChoiceLetters))
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    public void updateFlashcardRawDataEntry(@NonNull String answer) {
        // Only the raw answer text is passed and every other argument is null. sendAnalytics later
        // reports this text as the chosen answer for numeric types.
        AssetHelper.updateFlashcardState(mContext, (FlashcardAsset)mAsset, null, null, null, answer, null, null, null);
    }
}

/*
 * Shows a sequence of assets in a pager and keeps a progress counter and progress bar in step with
 * the current page. onCreate picks a strategy loader when one applies, restores or builds the
 * progress meter data, and positions the pager. The card fragments then drive navigation through
 * the PagerNavigationCallbacks methods: flips and colour choices update streaks, category state
 * and the progress data, then move to the next card. Reaching the end either closes the screen,
 * starts a shuffled flashcard run, or opens the quiz review. A completed-question counter is kept
 * in shared preferences between onPause and onResume, and it triggers the rating dialog at fixed
 * totals.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.ExamStrategyIdsLoader;
import com.qualadex.android.loader.StudyStrategyIdsLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on pager, adapter, asset list, current index and navigation item fields inherited from
 * BasePagerActivity, and uses them after super.onCreate has run.
 */
public class ViewPagerActivity
    extends BasePagerActivity
    implements LoaderManager.LoaderCallbacks, PagerNavigationCallbacks {

    // Loaders
    private static final int LOADER_EXAM_STRATEGIES = 100;
    /**
     * Loader ids are only compared in onCreateLoader and onLoadFinished, so any two distinct
     * values work here.
     */
    private static final int LOADER_STUDY_STRATEGIES = 101;
    // Misc
    private static final int PAGE_LIMIT = 2; // 5 pages = current, 2 left, and 2 right
    /**
     * The rating dialog appears only when the persisted counter equals exactly one of these
     * totals, not on every count above them.
     */
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_250 = 250;
    private static final int RATE_DIALOG_ANSWERED_QUESTIONS_75 = 75;

    /**
     * Carries the start offset and the red/yellow/green tallies. It is saved under "key_extras0"
     * so that a recreated activity resumes on the same page.
     */
    protected ProgressMeterData mProgressMeterData;
    protected FlashcardStatus mFlashcardStatus;
    protected ProgressMeter mProgressMeter;
    protected TextView mProgressIndex;

    /**
     * Filled only for mnemonic categories; it feeds continueStudying once the mnemonic run ends.
     */
    protected ArrayList<FlashcardAsset> mFlashcardAssetsToStart;
    /**
     * Key 0 holds the running streak across all categories, and the other keys are category ids.
     * Ids are only stored when above 0, so they never collide with key 0.
     */
    protected SparseIntArray mStreakMap = new SparseIntArray();
    protected boolean mShowStudyNowButton;
    protected SharedPreferences mSharedPreferences;
    protected boolean mUsesAnswerChoiceLetters;
    /**
     * Loaded in onResume and written in onPause, so the count builds up across sessions.
     */
    protected int mCompletedQuestions;
    private AlertDialog mRateDialog;

    private static final String KEY_COMPLETED_QUESTIONS = "completedQuestions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // Exam and study strategy destinations change this id. Any other destination keeps -1, and
        // onCreateLoader maps -1 to no loader, so it returns null.
        int loaderIdToStart = -1;

        if(NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
            // load the exam strategy ids
            loaderIdToStart = LOADER_EXAM_STRATEGIES;
        } else if(NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
            // load the study strategy ids
            loaderIdToStart = LOADER_STUDY_STRATEGIES;
        } else if(NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            findViewById(R.id.coordinator_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black_10_transparent));
        }
        getLoaderManager().initLoader(loaderIdToStart, null, this);

        // Must be assigned before onResume reads the completed-question count from it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mFlashcardStatus = FlashcardStatus.getInstance(mContext);

        // get progress meter info from intent extras
        Bundle intentExtras = getIntent().getBundleExtra("key_intent_extra");
        // The intent extra is read first. A non-null saved state then replaces it, so a rotation
        // restores the offset recorded in onSaveInstanceState rather than the launch value.
        if (intentExtras != null) {
            mProgressMeterData = intentExtras.getParcelable("key_extras0");
        }
        Debug.v(mProgressMeterData);
        if (savedInstanceState != null) {
            mProgressMeterData = savedInstanceState.getParcelable("key_extras0");
            Debug.v(mProgressMeterData);
        }

        // create a new progress meter data if there is no saved progress meter data
        if (mProgressMeterData == null) {
            // The fallback meter is sized to the loaded assets, with every entry set to the
            // unanswered status. Strategy screens whose assets are still loading get a size of 0.
            int size = 0;
            if (mAssets != null) {
                size = mAssets.size();
            }
            mProgressMeterData = new ProgressMeterData(mContext, size, FlashcardStatus.getInstance(mContext).unanswered);
        }

        // now view is ready
        mProgressIndex = (TextView) findViewById(R.id.progress_number);
        mProgressMeter = (ProgressMeter) findViewById(R.id.bar);

        // Quizzes and other untagged screens use a single accent colour starting at 0, because
        // their bar shows position rather than status tallies.
        if(!usesTags()) {
            mProgressMeter.setColors(mContext, new int[] { ContextCompat.getColor(mContext, R.color.color_accent_one) }, new float[] { 0f });
        }

        // set initial model index
        mCurrentIndex = mProgressMeterData == null ? 0 : mProgressMeterData.getOffset();
        Debug.v("index: %d", mCurrentIndex);
        // Jumps straight to the restored page without animation before the first progress update.
        mPager.setCurrentItem(mCurrentIndex, false);

        // setup paging limit when the user first loads a quiz
        if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) && !NavigationDestination.isQuizReview(mNavigationItemAsset.getNavigationDestination())) {
            // limit paging to the right
            mPager.setPagingRightLimited(true);
        }

        // we call this line in order to fix the current number of cards
        updateProgress();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    @Override
    protected int getOffscreenPageLimit() {
        return PAGE_LIMIT;
    }

    /**
     * Builds the adapter before the pager uses it. As side effects it sets mShowStudyNowButton for
     * mnemonic categories or mUsesAnswerChoiceLetters for flashcards and quizzes, and the adapter
     * constructor captures both values.
     */
    @Override
    public BasePagerAdapter setupAdapter() {
        Debug.v();

        if ("mnemonic_categories".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Mnemonic Categories - get flashcard assets
            mFlashcardAssetsToStart = new ArrayList<>();
            // Prevents loading the same category twice. For example, mnemonics in categories 3, 3
            // and 5 lead to two loads, one for 3 and one for 5.
            ArrayList<Integer> foundIds = new ArrayList<>();
            if (mAssets != null) {
                // Loop through mnemonic assets to load associated flashcards
                for (Asset asset : mAssets) {
                    if (asset instanceof MnemonicAsset) {
                        MnemonicAsset mnemonicAsset = (MnemonicAsset) asset;
                        int categoryId = mnemonicAsset.getCategoryId();
                        if (!foundIds.contains(categoryId)) {
                            // Load associated flashcards for this mnemonic
                            Debug.v("Loading flashcards for category id: %d", categoryId);
                            foundIds.add(categoryId);
                            List<FlashcardAsset> categoryFlashcardAssets = AssetHelper.loadFlashcardsForMnemonicCategoryId(getContentResolver(), categoryId);
                            mFlashcardAssetsToStart.addAll(categoryFlashcardAssets);
                        }
                    }
                }
            }
            int flashcardsToStart = mFlashcardAssetsToStart.size();
            Debug.v("Flashcards to start size: %d", flashcardsToStart);
            // The study-now button appears only when at least one flashcard was found for the
            // listed mnemonic categories.
            mShowStudyNowButton = mFlashcardAssetsToStart.size() > 0;

        } else if (NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination()) ||
                NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
            // Flashcards & Quizzes - get answer letter product var
            ProductVarAsset answerChoicesLetterPV = AssetHelper.loadProductVar(getContentResolver(), getString(R.string.uses_answer_choice_letters));
            // If the product var is missing, the flag stays false.
            if (answerChoicesLetterPV != null) {
                mUsesAnswerChoiceLetters = answerChoicesLetterPV.getBooleanValue();
            }
            Debug.v("usesAnswerChoiceLetters: %b", mUsesAnswerChoiceLetters);
        }

        BasePagerAdapter adapter = new AssetPagerAdapter(
                mContext,
                mFragmentManager,
                mNavigationItemAsset,
                mShowStudyNowButton,
                mUsesAnswerChoiceLetters);
        // For strategy screens the assets can still be null here; onLoadFinished supplies them
        // later.
        if (mAssets != null) {
            // Set the models for the adapter
            adapter.setAssets(mAssets);
        }
        return adapter;
    }

    /**
     * Flashcard and terminology screens rate cards by colour, so their bars show status tallies
     * and a flip locks swiping until a colour is chosen.
     */
    private boolean usesTags() {
        return NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination()) ||
                NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v(mNavigationItemAsset);

        mCompletedQuestions = mSharedPreferences.getInt(KEY_COMPLETED_QUESTIONS, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Uses a synchronous commit, so the count is stored before the activity may be destroyed.
        mSharedPreferences.edit().putInt(KEY_COMPLETED_QUESTIONS, mCompletedQuestions).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();

        // Records the current page as the offset, and onCreate reads it back through getOffset.
        mProgressMeterData.setOffset(mCurrentIndex);
        outState.putParcelable("key_extras0", mProgressMeterData);
    }

    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);

        updateProgress();
    }

    //region View Helper Functions

    private void updateProgress() {
        Debug.v();

        // The counter is 1-based. With 10 assets on index 0 it reads "1 of 10", and an empty list
        // reads "0 of 0".
        if(mAssets != null) {
            int totalAssets = mAssets.size();
            int currentIndex = 0;
            if (totalAssets != 0) {
                currentIndex = mCurrentIndex + 1;
            }

            // set progress meter data
            Debug.v("%d of %d", currentIndex, totalAssets);

            if(mProgressIndex != null) {
                mProgressIndex.setText(getString(R.string.number_of_number, currentIndex, totalAssets));
            }

            if(mProgressMeter != null) {
                // update the progress bar. This requires a Context for theming
                if(usesTags()) {
                    // Tagged screens draw the red/yellow/green counts from the meter data. Other
                    // screens draw the 1-based position out of the total.
                    mProgressMeter.updateProgressBar(mContext, true, totalAssets, mProgressMeterData.getRed(), mProgressMeterData.getYellow(), mProgressMeterData.getGreen());
                } else {
                    mProgressMeter.updateProgressBar(mContext, true, totalAssets, currentIndex);
                }
            }
        }
    }

    //endregion

    //region Callback Functions

    // Navigation

    @Override
    public void modelNext() {
        Debug.v();

        finishCard();
    }

    @Override
    public void modelPrevious() {
        Debug.v();

        previousCard();
    }

    // Flashcards

    @Override
    public void flashcardFlip(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v();

        updateStreak(flashcardAsset, categoryAsset);
        if(usesTags()) {
            // disable paging when cards flipped
            mPager.setPagingEnabled(false);
        } else if(NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
            finishQuizCard(categoryAsset);
        }
    }

    @Override
    public void flashcardColor(int index, int flashcardStatusId) {
        Debug.v();

        if(mProgressMeterData != null) {
            mProgressMeterData.setStatus(mContext, index, flashcardStatusId);
        }

        mPager.setPagingEnabled(true);

        if(!NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            // update total completed questions; used in app rating dialog
            updateCompletedQuestions();
        }
        // When the rating dialog is up, the card is finished once the dialog closes.
        if (mRateDialog != null && mRateDialog.isShowing()) {
            mRateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishCard();
                }
            });
        } else {
            finishCard();
        }
    }

    @Override
    public void enableSwiping() {
        Debug.v();

        mPager.setPagingEnabled(true);
    }

    @Override
    public void disableSwiping() {
        Debug.v();

        mPager.setPagingEnabled(false);
    }

    //endregion

    //region Rate This App Dialogs

    private void updateCompletedQuestions() {
        Debug.v();

        // For example, a stored count of 74 becomes 75 on the next coloured card and opens the
        // dialog; 76 does not.
        mCompletedQuestions++;
        if (mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_75 || mCompletedQuestions == RATE_DIALOG_ANSWERED_QUESTIONS_250) {
            showRateMeDialog();
        }
    }

    private void showRateMeDialog() {
        Debug.v();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Cancelable is false, so only one of the three buttons can close the dialog. That is what
        // runs the dismiss listener set in flashcardColor.
        AlertDialog rateCustomerDialog = builder.setTitle(Html.fromHtml(getString(R.string.dialog_rate_app_title, App.getInstance(mContext).getProductName())))
            .setMessage(R.string.dialog_rate_app_message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_rate_app_button1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // PLAY rate intent
                    startActivity(Utils.getRateIntent(mContext));
                    dialog.dismiss();

                    Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);
                }
            })
            .setNeutralButton(R.string.dialog_rate_app_button2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // EMAIL support intent
                    Utils.sendSupportEmail((Activity) mContext, null, getString(R.string.rate_app_feedback_body));
                    dialog.dismiss();

                    Analytics.getInstance().trackEvent(R.string.event_compose_question_improvement);
                }
            })
            .setNegativeButton(R.string.dialog_rate_app_button3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
        // Kept so flashcardColor can tell whether the dialog is still on screen.
        mRateDialog = rateCustomerDialog;
        rateCustomerDialog.show();
    }

    //endregion

    //region Model Navigation

    private void updateStreak(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v();

        // Update category state on flashcard completion
        Integer lastCurrentIndex = null;
        Integer timesSeenFlashcardCorrectOrder = null;
        // Only cards with a positive category id update streaks and category state; other cards
        // leave both unchanged.
        if (flashcardAsset != null && flashcardAsset.getCategoryId() > 0) {
            int categoryStatus;
            // Categories can be marked "in progress" if user has done work but has not completed a category
            if (mAdapter.hasNext(mAdapter.getCount(), mPager.getCurrentItem())) {
                // Card isn't last card so mark as "in progress"
                categoryStatus = CategoryStatus.getInstance(mContext).inProgress;
            } else {
                // Card is last card so mark as "completed"
                categoryStatus = CategoryStatus.getInstance(mContext).completed;
            }
            // In a quiz, the stored index is one past the furthest page reached. A right limit of
            // 4 is stored as 5.
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                // The pagingRightLimit is an index but we want to actually store the currentIndex which is 1 greater
                lastCurrentIndex = mPager.getPagingRightLimit() + 1;
            }
            boolean answeredCorrectly = Utils.isAnsweredCorrectly(flashcardAsset);
            if (answeredCorrectly) {
                int categoryId = flashcardAsset.getCategoryId();
                // SparseIntArray returns 0 for a missing key, so the first correct answer gives 1.
                int longestStreak = mStreakMap.get(0) + 1;
                // Track for category id in map
                timesSeenFlashcardCorrectOrder = mStreakMap.get(categoryId) + 1;
                mStreakMap.put(categoryId, timesSeenFlashcardCorrectOrder);
                // Quizzes keep per-category counts but never change the overall streak or the
                // stored longest streak.
                if (!NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                    // Track for everything in map
                    mStreakMap.put(0, longestStreak);
                    int storedLongestStreak = AssetHelper.getLongestStreak(mContext);
                    // The stored record is rewritten only when the current run beats it.
                    if (storedLongestStreak < longestStreak) {
                        // Update longest streak
                        AssetHelper.updateUserState(this, longestStreak);
                    }
                }
            } else {
                // answered incorrectly, clear the entire streak map
                mStreakMap.clear();
            }
            // Runs for correct and incorrect answers alike. On a wrong answer the times-seen value
            // stays null, and outside quizzes the last index stays null.
            AssetHelper.updateCategoryState(mContext, categoryAsset, categoryStatus, lastCurrentIndex, timesSeenFlashcardCorrectOrder);
        }
    }

    /**
     * Shared end step for colour choices and modelNext. It moves forward if it can, and otherwise
     * closes the screen.
     */
    private void finishCard() {
        Debug.v();

        // re-enable swipe
        mPager.setPagingEnabled(true);
        boolean nextCard = nextCard();
        if (!nextCard) {
            // The mnemonic run opens the flashcard screen first, then this activity finishes
            // either way.
            if (mShowStudyNowButton) {
                // Ended the flow and needs next button, continue studying
                continueStudying();
            }
            // No more cards, close this screen
            finish();
        }
    }

    private void continueStudying() {
        Debug.v();

        // The new meter is sized to the collected flashcards, all unanswered, so the flashcard
        // screen starts with an empty tally.
        int flashcardsToStart = mFlashcardAssetsToStart.size();
        Debug.v("Total flashcards: %d", flashcardsToStart);
        ProgressMeterData flashcardProgressMeterData = new ProgressMeterData(
                mContext,
                flashcardsToStart,
                FlashcardStatus.getInstance(mContext).unanswered
        );

        // Randomize flashcards and navigate to new screen
        Utils.randomizeFlashcards(mFlashcardAssetsToStart);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("flashcard_categories");
        // Carries the current screen's extra string over to the flashcard screen.
        navigationItemAsset.setExtraString(mNavigationItemAsset.getExtraString());

        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, mFlashcardAssetsToStart, flashcardProgressMeterData);
    }

    /**
     * Called only from flashcardFlip on quiz screens, so a quiz moves on as soon as an answer is
     * revealed. It opens the summary after the last card.
     */
    private void finishQuizCard(CategoryAsset categoryAsset) {
        Debug.v();

        boolean nextCard = nextCard();
        if (!nextCard) {
            // looks like we are at the end of the quiz.
            showQuizSummary(categoryAsset);
        }
    }

    private boolean nextCard() {
        Debug.v();

        boolean nextCard = false;
        // Advances only when the adapter reports a page after the current index, so on the last
        // card it returns false and leaves the index unchanged.
        if (mAdapter != null && mAdapter.hasNext(mAssets.size(), mCurrentIndex) && mPager != null) {
            nextCard = true;
            mPager.setCurrentItem(++mCurrentIndex, true);
            // Raises the swipe limit to the newly reached page. With a limit of 3, moving from 3
            // to 4 sets it to 4 and keeps earlier cards reachable.
            if (mPager.getCurrentItem() > mPager.getPagingRightLimit()) {
                // We have gone beyond the current paging limit, so set a new one
                mPager.setPagingRightLimit(mCurrentIndex);
            }
        }
        return nextCard;
    }

    private void previousCard() {
        Debug.v();

        if (mPager != null) {
            // Move to the previous model
            mPager.setCurrentItem(--mCurrentIndex, true);
        }
    }

    private void showQuizSummary(@NonNull final CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);

        // Track completion analytics event
        HashMap<String, String> analytics = new HashMap<>();
        // Records which quiz category was completed before the review screen is shown.
        analytics.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_completed_quiz, analytics);

        // Navigate to quiz review screen
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("quiz_review");
        // The review screen is given the category id, and this activity then finishes so that back
        // navigation skips the quiz.
        navigationItemAsset.setExtraInt(categoryAsset.getId());
        FragmentFactory.setFragment(this, navigationItemAsset);
        finish();
    }

    //endregion

    //region LoaderCallbacks

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v("Loader id: %d", id);

        Loader loader = null;
        switch (id) {
            case LOADER_EXAM_STRATEGIES:
                loader = new ExamStrategyIdsLoader(this);
                break;
            case LOADER_STUDY_STRATEGIES:
                loader = new StudyStrategyIdsLoader(this);
                break;
        }
        if (loader != null) {
            // Starts loading at once. Without this call, no result would be delivered to
            // onLoadFinished.
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("Loader id: %d", loaderId);

        switch (loaderId) {
            case LOADER_EXAM_STRATEGIES:
            case LOADER_STUDY_STRATEGIES:
                // Both strategy loaders return an asset list that replaces the current one.
                mAssets = (ArrayList<Asset>) data;
                mAdapter.setAssets(mAssets);
                // Re-applies the restored index now that the adapter has pages, then refreshes the
                // counter for the new total.
                mPager.setCurrentItem(mCurrentIndex);
                updateProgress();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing holds loader data apart from mAssets, so a reset needs no cleanup.
        Debug.v("Loader reset: %d", loader.getId());
    }

    //endregion
}

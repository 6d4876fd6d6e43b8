/*
 * Shows one terminology flashcard as a card that can be flipped: the question side
 * (TerminologyFrontFragment) or the answer side (TerminologyBackFragment) is swapped into
 * R.id.container by the child fragment manager, and mFlipped records which side is up (true means
 * the back). flip is the single entry point for switching sides. When it is given a status other
 * than unanswered, it also saves the tag, tracks it and recolors the pager page. Every child
 * back-stack change schedules showTips on mHandler, which may add a one-time hint over the card
 * and schedule hideTip to remove it. Loader 101 fetches the flashcard and then starts loader 102
 * for its category.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

public class TerminologyContainerFragment extends FlashcardContainerFragment {

    //=============================================================================================
    // Constants
    // ============================================================================================

    public static final int CAMERA_DISTANCE = 4000;

    /**
     * Fraction of the screen height used as the question container's minimum height, e.g. 0.4 ×
     * 1920 px = 768 px.
     */
    public static final double MIN_CARD_HEIGHT = 0.4;

    /**
     * Milliseconds from a child back-stack change until showTips runs.
     */
    private static final long TIP_DELAY_SHOT_TIME = 2000;

    /**
     * Milliseconds a tip stays up before hideTip removes it.
     */
    private static final long TIP_DELAY_HIDE_TIME = 4500;

    //=============================================================================================
    // Fields
    // ============================================================================================

    private Handler mHandler;

    /**
     * Posted by the back-stack listener; cancelled in flip and onDestroy.
     */
    private Runnable mRunnableShowTip = new Runnable() {
        @Override
        public void run() {
            showTips();
        }
    };

    /**
     * Posted by showTips after a tip is added; cancelled only in onDestroy.
     */
    private Runnable mRunnableHideTip = new Runnable() {
        @Override
        public void run() {
            hideTip();
        }
    };

    /**
     * Holds one boolean per card side, keyed by the side's class simple name; a true or missing
     * value means that side's tip has not been shown yet.
     */
    private SharedPreferences mSharedPreferences;

    //=============================================================================================
    // Factory Methods
    // ============================================================================================

    public static TerminologyContainerFragment newInstance(int index,
                                                           NavigationItemAsset navigationItemAsset,
                                                           FlashcardAsset flashcardAsset,
                                                           int categoryTypeId,
                                                           boolean hasPrevious,
                                                           boolean hasNext) {
        Debug.v("index: %d, categoryTypeId: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s",
                index, categoryTypeId, hasPrevious, hasNext, flashcardAsset);

        // Instantiate fragment.
        TerminologyContainerFragment containerFragment = new TerminologyContainerFragment();

        // Create and set bundle.
        Bundle bundle = new Bundle();
        // The flashcard, navigation item, category type, neighbour flags and pager position travel
        // as arguments, so they survive re-creation of the fragment.
        bundle.putParcelable("key_id", flashcardAsset);
        bundle.putParcelable("key_navigation_item", navigationItemAsset);
        bundle.putInt("key_category_type_id", categoryTypeId);
        bundle.putBoolean("key_nav_previous", hasPrevious);
        bundle.putBoolean("key_nav_next", hasNext);
        bundle.putInt("key_index", index);
        containerFragment.setArguments(bundle);

        return containerFragment;
    }

    //=============================================================================================
    // Lifecycle Methods
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Created on the thread running onCreate, so the posted tip runnables run on the main
        // thread.
        mHandler = new Handler();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Each side swap and each tip commits to the back stack and so reschedules showTips; the
        // tip's own commit re-enters showTips without effect because its preference flag is
        // already false.
        mChildFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Debug.v();

                mHandler.postDelayed(mRunnableShowTip, TIP_DELAY_SHOT_TIME);
            }
        });

    }

    private void hideTip() {
        Debug.v();

        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.card_view);
            // The tip sits on the back stack, so if Back has already popped it, nothing is removed
            // here.
            if (fragment instanceof TipsDialog) {
                // commitAllowingStateLoss lets this delayed removal run even after the state has
                // been saved, when a plain commit would throw.
                mChildFragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The suppression covers the synchronous commit() below, which writes the flag before the tip
     * appears.
     */
    @SuppressLint("ApplySharedPref")
    private void showTips() {
        Debug.v();

        if (mChildFragmentManager != null) {

            // A page that is not visible in the pager shows no tip, and its flag stays untouched
            // for a later visit.
            boolean visible = getUserVisibleHint();
            Debug.v("visible: %b", visible);

            if (visible) {
                Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
                if (fragment instanceof TerminologyFrontFragment) {
                    Debug.v();
                    String key = TerminologyFrontFragment.class.getSimpleName();
                    // The default of true gives a side seen for the first time its tip; the flag
                    // is cleared before the tip is shown, so it appears only once while these
                    // preferences persist.
                    boolean shown = mSharedPreferences.getBoolean(key, true);
                    if (shown) {
                        mSharedPreferences.edit().putBoolean(key, false).commit();
                        showTip(R.drawable.ic_tips_hand_click,
                                R.string.tips_tap_to_see_the_other_side);
                        // The tip is removed 4500 ms after it is added.
                        mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
                    }
                } else if (fragment instanceof TerminologyBackFragment) {
                    Debug.v();
                    String key = TerminologyBackFragment.class.getSimpleName();
                    boolean shown = mSharedPreferences.getBoolean(key, true);
                    if (shown) {
                        mSharedPreferences.edit().putBoolean(key, false).commit();
                        showTip(R.drawable.ic_tips_tag, R.string.tips_select_a_tag_to_continue);
                        mHandler.postDelayed(mRunnableHideTip, TIP_DELAY_HIDE_TIME);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v(savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);

        // flip shows the side opposite to mFlipped, so inverting it first redisplays the side
        // mFlipped records: the initial false becomes true, and flip then shows the front without
        // animation.
        mFlipped = !mFlipped;
        // Passing unanswered makes flip only swap sides, with no status update.
        int statusId = FlashcardStatus.getInstance(mContext).unanswered;
        flip(false, statusId);

        return mView;
    }

    private void showTip(int drawableResId, int textResId) {
        Debug.v();

        TipsDialog dialog = TipsDialog.newInstance(drawableResId, textResId);
        // The tip is added over the card in R.id.card_view instead of replacing a side, and it
        // goes on the back stack so Back dismisses it.
        FragmentTransaction tx = mChildFragmentManager.beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        tx.add(R.id.card_view, dialog)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();

        // Stores which side is up, under key_flipped, next to the superclass state.
        outState.putBoolean("key_flipped", mFlipped);
    }

    @Override
    public void onDestroy() {
        // Dropping both pending runnables stops showTips and hideTip from running against a
        // destroyed fragment.
        mHandler.removeCallbacks(mRunnableShowTip);
        mHandler.removeCallbacks(mRunnableHideTip);
        super.onDestroy();
    }

    /**
     * Flip the Terminology card back if it goes off the screen while still unanswered.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.v("isVisibleToUser: %b, flashcardAsset: %s", isVisibleToUser, mAsset);

        // Acts only when the page leaves the screen with the back side up; a card that has already
        // been tagged keeps its back side.
        if (!isVisibleToUser && mAsset != null && mFlipped) {
            int unanswered = FlashcardStatus.getInstance(mContext).unanswered;
            FlashcardState flashcardState = ((FlashcardAsset) mAsset).getFlashcardState();
            // A missing state counts as unanswered.
            if (flashcardState == null || flashcardState.getFlashcardStatusId() == unanswered) {
                // Flips without animation, and passing unanswered means no status is changed.
                flip(false, unanswered);
            }
        }
    }

    //=============================================================================================
    // Callback Methods
    // ============================================================================================

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v("loader: %d, data: %s", loaderId, data);

        switch (loaderId) {
            // Loader 101 delivers the flashcard, and loader 102 for its category starts only after
            // that, so the category never loads without a flashcard.
            case 101:
                // Cast data appropriately.
                if (data instanceof FlashcardAsset) {
                    mAsset = (BaseAsset) data;

                    // Add analytics property based on the loaded asset.
                    addAnalyticsProperty(R.string.property_terminology_id,
                            String.valueOf(mAsset.getId()));

                    // Ensure the category asset is also loaded.
                    mLoaderManager.initLoader(102, null, this);
                }

                // updateView runs even when data is not a FlashcardAsset, e.g. null.
                updateView(loaderId);
                break;

            case 102:
                // Cast data appropriately.
                if (data instanceof CategoryAsset) {
                    mCategoryAsset = (CategoryAsset) data;

                    // Add analytics property based on the loaded category.
                    addAnalyticsProperty(R.string.property_terminology_category_id,
                            String.valueOf(mCategoryAsset.getId()));

                    // Update action bar with the loaded category.
                    updateActionBar();
                }

                updateView(loaderId);
                break;

            default:
                // Loader ids other than 101 and 102 are left to the superclass.
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only logs; card taps are handled by the child fragments.
        Debug.v(v.getId());
    }

    //=============================================================================================
    // Public Methods
    // ============================================================================================

    public void flip(boolean isAnimated, int flashcardStatusId) {
        Debug.v(mFlipped);

        // Cancels a pending tip so it is not shown for the side being replaced; the commit below
        // schedules a new one through the back-stack listener.
        mHandler.removeCallbacks(mRunnableShowTip);

        // true means the back is up, so the card turns to the front, and the other way round.
        if (mFlipped) {
            showFront(isAnimated);
        } else {
            showBack(isAnimated);
        }

        FlashcardStatus fs = FlashcardStatus.getInstance(mContext);

        int currentStatus = fs.unanswered;
        // Any status other than unanswered counts as a tag choice. flip(true, unanswered) from the
        // front only turns the card, while a tag id from the back also saves the status, logs
        // event_tagged_terminology and recolors page mIndex.
        if (currentStatus != flashcardStatusId) {
            updateFlashcardStatus(flashcardStatusId);
            Analytics.getInstance().trackEvent(R.string.event_tagged_terminology,
                    mAnalyticsProperties);
            mPagerNavigationCallbacks.flashcardColor(mIndex, flashcardStatusId);
        }
    }

    //=============================================================================================
    // Private Methods
    // ============================================================================================

    private void showFront(boolean isAnimated) {
        Debug.v();

        // Set before the null check, so mFlipped changes even when no transaction is made.
        mFlipped = false;

        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // The front allows paging to other cards; showBack turns paging off until the card
            // returns to the front.
            mPagerNavigationCallbacks.enableSwiping();

            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            if (isAnimated) {
                // The four animators are enter, exit, pop-enter and pop-exit; showBack uses the
                // mirror-image set.
                ft.setCustomAnimations(R.animator.card_flip_right_in,
                        R.animator.card_flip_right_out,
                        R.animator.card_flip_left_in,
                        R.animator.card_flip_left_out);
            }
            // A new front fragment is built from the current mAsset and mCategoryAsset on each
            // flip, so it reflects whatever the loaders have delivered so far.
            ft.replace(R.id.container,
                    TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                    bHasPrevious, bHasNext), "front");
            // Each flip goes onto the back stack, which also fires the listener that schedules the
            // tip.
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    private void showBack(boolean isAnimated) {
        // Mirror of showFront, with tag "back".
        mFlipped = true;

        if (mChildFragmentManager != null && mPagerNavigationCallbacks != null) {
            // Paging stays off while the answer side is up.
            mPagerNavigationCallbacks.disableSwiping();

            FragmentTransaction ft = mChildFragmentManager.beginTransaction();
            if (isAnimated) {
                ft.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out,
                        R.animator.card_flip_right_in, R.animator.card_flip_right_out);
            }
            ft.replace(R.id.container,
                    TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset,
                    bHasPrevious, bHasNext), "back");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }
}

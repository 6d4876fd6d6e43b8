/*
 * Turns a BaseFragment into one page of a pager. onCreate first lets BaseFragment set mContext,
 * then reads this page's position, asset and navigation flags from the arguments. Previous and
 * next clicks are passed to the host activity through PagerNavigationCallbacks. After each move,
 * an analytics event is tracked whose name depends on the navigation destination, using properties
 * gathered with addAnalyticsProperty. Visibility is decided by the host's current index rather
 * than by the hint the framework sets.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;

import java.util.HashMap;

/**
 * Base fragment for pages shown inside a pager activity.
 */
public abstract class BasePagerLoaderFragment extends BaseFragment {

    /**
     * Set only when the host activity implements PagerNavigationCallbacks; otherwise it stays
     * null, and previousModel and nextModel need it to be set.
     */
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;
    protected BaseAsset mAsset;
    protected int mIndex;
    protected boolean mUsesAnswerChoiceLetters;
    protected int mCategoryTypeId;
    protected String mNavigationDestination;
    protected boolean bHasPrevious;
    protected boolean bHasNext;
    protected boolean bShowStudyNowButton;

    /**
     * Keys are resolved resource strings, not ids; the same map is sent with every previous or
     * next event.
     */
    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because BaseFragment.onCreate assigns the mContext used in the check
        // below.
        super.onCreate(savedInstanceState);
        Debug.v();
        if (mContext instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) mContext;
        }
        Debug.v("PagerNavigationCallbacks: %s", mPagerNavigationCallbacks);
        Bundle args = getArguments();
        // Keys missing from the arguments leave the defaults: 0 for the ints, false for the flags
        // and null for the asset and destination.
        if (args != null) {
            mAsset = args.getParcelable(KEY_ID);
            mCategoryTypeId = args.getInt("key_category_type_id");
            mNavigationDestination = args.getString("key_navigation_destination");
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
            bShowStudyNowButton = args.getBoolean("key_show_study_button");
            mIndex = args.getInt("key_index");
            mUsesAnswerChoiceLetters = args.getBoolean("key_uses_answer_choice_letters");
        }
        Debug.v("index: %d, asset: %s, categoryTypeId: %d, navigationDestination: %s, hasPrevious: %b, hasNext: %b, showStudyNowButton: %b, usesAnswerChoiceLetters: %b",
                mIndex, mAsset, mCategoryTypeId, mNavigationDestination, bHasPrevious, bHasNext, bShowStudyNowButton, mUsesAnswerChoiceLetters);
    }

    @Override
    public boolean getUserVisibleHint () {
        boolean visible;
        // Inside a BasePagerActivity, the page counts as visible only when the activity's current
        // index equals mIndex (current 2 and mIndex 2 gives true, current 3 gives false), whatever
        // setUserVisibleHint was given.
        if (mContext instanceof BasePagerActivity) {
            BasePagerActivity basePagerActivity = (BasePagerActivity) mContext;
            visible = basePagerActivity.getCurrentIndex() == mIndex;
        } else {
            visible = super.getUserVisibleHint();
        }
        return visible;
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        switch (v.getId()) {
            case R.id.btn_previous:
                Debug.v("Click Previous");
                previousModel();
                break;
            // The lbl_flip view acts as the next control here.
            case R.id.lbl_flip:
                Debug.v("Click Next");
                nextModel();
                break;
        }
    }

    public void previousModel() {
        // Moves the pager first, then tracks; only the first destination check that matches sends
        // an event, and an unmatched destination sends none.
        mPagerNavigationCallbacks.modelPrevious();
        if (NavigationDestination.isFlashcard(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_previous_practice_question, mAnalyticsProperties);
        } else if (NavigationDestination.isTerminology(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_previous_terminology, mAnalyticsProperties);
        } else if (NavigationDestination.isMnemonic(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_previous_mnemonic, mAnalyticsProperties);
        } else if (NavigationDestination.isWebPage(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_tapped_previous_web_page, mAnalyticsProperties);
        }
    }

    public void nextModel() {
        // Only flashcard and terminology destinations track a skip event; other destinations still
        // move but record nothing.
        mPagerNavigationCallbacks.modelNext();
        if (NavigationDestination.isFlashcard(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_skipped_practice_question, mAnalyticsProperties);
        } else if (NavigationDestination.isTerminology(mNavigationDestination)) {
            Analytics.getInstance().trackEvent(R.string.event_skipped_terminology, mAnalyticsProperties);
        }
    }

    public void addAnalyticsProperty(int key, String value) {
        // Before onCreate mContext is null and the property is dropped; a repeated key overwrites
        // the earlier value.
        if (mContext != null) {
            mAnalyticsProperties.put(mContext.getApplicationContext().getString(key), value);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void sendAnalytics() {

    }
}

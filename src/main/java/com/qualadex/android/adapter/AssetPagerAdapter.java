/*
 * Builds one pager page per asset and picks the fragment class from the runtime type of the asset
 * at that position. The asset list and the page count come from BasePagerAdapter. Its hasPrevious
 * and hasNext supply each page's navigation flags, and the shared navigation item is handed to
 * every fragment. Two flags set at construction reach only certain page kinds: the study button
 * goes to mnemonic pages and the answer-letter setting goes to question pages.
 */
package com.qualadex.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.ExamStrategiesFragment;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.StudyStrategiesFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.WebPageAsset;

public class AssetPagerAdapter extends BasePagerAdapter {
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";
    public static final String KEY_SHOW_STUDY_BUTTON = "key_show_study_button";

    /**
     * Passed only to mnemonic pages; it is false when the adapter is built through the
     * three-argument constructor.
     */
    private boolean mShowStudyNowButton;
    /**
     * Passed only to question pages, never to terminology pages or the other page kinds.
     */
    private boolean mUsesAnswerChoiceLetters;

    public AssetPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                             @NonNull NavigationItemAsset navigationItemAsset) {
        // Delegates with both page flags off, so mnemonic pages get no study button and question
        // pages get no answer letters.
        this(context, fragmentManager, navigationItemAsset, false, false);
        Debug.v();
    }

    public AssetPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                             @NonNull NavigationItemAsset navigationItemAsset, boolean showStudyNowButton,
                             boolean usesAnswerChoiceLetters) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
        mShowStudyNowButton = showStudyNowButton;
        mUsesAnswerChoiceLetters = usesAnswerChoiceLetters;
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        // Stays null when the asset is none of the five handled types, so no fragment is returned
        // for that position.
        Fragment fragment = null;

        // Indexes the list held by the base class, so position must be below getCount(), which is
        // that list's size.
        Asset asset = getAssets().get(position);
        if (asset instanceof FlashcardAsset) {
            // A flashcard can appear on two kinds of screen, and the navigation destination
            // decides whether it shows as a term or as a question.
            if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
                // hasNext is given getCount() so the last page reports no next page: with 5
                // assets, position 4 gives 4 + 1 < 5, which is false.
                fragment = TerminologyContainerFragment.newInstance(position, mNavigationItemAsset,
                        (FlashcardAsset) asset, mNavigationItemAsset.getResourceId(),
                        hasPrevious(position), hasNext(getCount(), position));
            }
            else {
                fragment = QuestionContainerFragment.newInstance(position, mNavigationItemAsset,
                        (FlashcardAsset) asset, mNavigationItemAsset.getResourceId(),
                        mNavigationItemAsset.getNavigationDestination(),
                        hasPrevious(position), hasNext(getCount(), position),
                        mUsesAnswerChoiceLetters);
            }
        }
        else if(asset instanceof MnemonicAsset) {
            fragment = MnemonicsFragment.newInstance(mNavigationItemAsset, (MnemonicAsset) asset,
                    position, hasPrevious(position), hasNext(getCount(), position),
                    mShowStudyNowButton);
        }
        else if(asset instanceof WebPageAsset) {
            fragment = WebPageFragment.newInstance(mNavigationItemAsset, (WebPageAsset) asset,
                    position, hasPrevious(position), hasNext(getCount(), position));
        }
        else if(asset instanceof ExamStrategyAsset) {
            // Unlike the other page kinds, exam and study strategy pages receive no position
            // index.
            fragment = ExamStrategiesFragment.newInstance(mNavigationItemAsset, (ExamStrategyAsset) asset,
                    hasPrevious(position), hasNext(getCount(), position));
        }
        else if(asset instanceof StudyStrategyAsset) {
            fragment = StudyStrategiesFragment.newInstance(mNavigationItemAsset, (StudyStrategyAsset) asset,
                    hasPrevious(position), hasNext(getCount(), position));
        }

        return fragment;
    }
}

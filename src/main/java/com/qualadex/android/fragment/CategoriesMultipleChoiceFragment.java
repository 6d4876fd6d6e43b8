/*
 * Lets the user browse practice-question categories and launch a shuffled set of flashcards from
 * the ones selected. The header shows the current filter, and a quick-start button that a product
 * variable or being in a subcategory can hide. startQuestions reads the filter state from
 * mCategoryInfoHolder and loads, for each selected category, the cards with the matching status or
 * the saved cards. It then shuffles them, keeps at most 100, and opens a pager with a progress
 * meter for that status.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.Locale;

public class CategoriesMultipleChoiceFragment extends CategoriesFragment {

    public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset, int categoryType, String screenTitle) {
        // Even this short overload passes false for top level.
        return newInstance(context, navigationItemAsset, null, null, categoryType, screenTitle, false);
    }

    public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset, ParentCategoryInfo parentCategoryInfo, CategoryInfoHolder categoryInfoHolder, int categoryType, String screenTitle, boolean isTopLevel) {
        Debug.v();

        CategoriesMultipleChoiceFragment fragment = new CategoriesMultipleChoiceFragment();

        // Passes false for list mode, so this screen always shows categories in its normal layout.
        setupInstance(context, navigationItemAsset, fragment, parentCategoryInfo, categoryInfoHolder, categoryType, screenTitle, true, isTopLevel, false);

        return fragment;
    }

    @Override
    protected CategoriesFragment createSubcategoryInstance(Context context, NavigationItemAsset navigationItemAsset, ParentCategoryInfo parentCategoryInfo, CategoryInfoHolder categoryInfoHolder, int categoryType, String screenTitle) {
        return CategoriesMultipleChoiceFragment.newInstance(context, navigationItemAsset, parentCategoryInfo, categoryInfoHolder, categoryType, screenTitle, false);
    }

    @Override
    protected String getDefaultScreenTitle(Context context) {
        return context.getString(R.string.practice_questions);
    }

    @Override
    protected void setupHeader(View headerView, View headerViewDescription, View goButton) {
        Debug.v();

        boolean buttonHidden = false;

        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(
                mContext.getContentResolver(),
                getString(R.string.practice_questions_quick_start_button_hide)
        );

        if (productVarAsset != null) {
            // Boolean.valueOf yields true only for the text "true" in any letter case, so any
            // other value keeps the button shown.
            buttonHidden = Boolean.valueOf(productVarAsset.getValue());
        }

        // For example, with no product variable and no parent category the button is visible,
        // while any subcategory screen hides it.
        goButton.setVisibility(buttonHidden || mParentCategoryInfo != null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected Spanned getHeaderText(CategoryInfoHolder categoryInfoHolder) {
        // Reads the field rather than the parameter, and puts the selected filter text in bold
        // after "Filter - ".
        return Html.fromHtml(String.format(Locale.getDefault(), "Filter - <b>%s</b>", mCategoryInfoHolder.selectedText));
    }

    @Override
    protected void startQuestions(ArrayList<CategoryAsset> selectedCategoryAssets) {
        Debug.v();

        // Collect the flashcards of the selected categories for the current filter state.
        int flashcardState = FlashcardStatus.getInstance(mContext).unanswered;
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        if (selectedCategoryAssets != null) {
            for (CategoryAsset categoryAsset : selectedCategoryAssets) {
                // States 0 to 3 load cards with the unanswered, red, yellow or green status, and
                // state 4 loads saved cards. Only the unanswered case passes true as the last
                // argument. The state is the same for every category, so flashcardState ends with
                // one value. An unmatched state adds nothing, which leads to the warning below.
                switch (mCategoryInfoHolder.state) {
                    case 0:
                        flashcardState = FlashcardStatus.getInstance(mContext).unanswered;
                        flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, String.valueOf(categoryAsset.getId()), String.valueOf(flashcardState), true));
                        break;
                    case 1:
                        flashcardState = FlashcardStatus.getInstance(mContext).red;
                        flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, String.valueOf(categoryAsset.getId()), String.valueOf(flashcardState), false));
                        break;
                    case 2:
                        flashcardState = FlashcardStatus.getInstance(mContext).yellow;
                        flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, String.valueOf(categoryAsset.getId()), String.valueOf(flashcardState), false));
                        break;
                    case 3:
                        flashcardState = FlashcardStatus.getInstance(mContext).green;
                        flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(mContext, String.valueOf(categoryAsset.getId()), String.valueOf(flashcardState), false));
                        break;
                    case 4:
                        flashcardState = FlashcardStatus.getInstance(mContext).unanswered;
                        // Saved cards are counted against the unanswered status in the progress
                        // meter.
                        flashcardAssets.addAll(AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(mContext.getContentResolver(), String.valueOf(categoryAsset.getId())));
                        break;
                }
            }
        }

        // At most this many cards are launched at once.
        int maxFlashcards = 100;
        int totalFlashcards = flashcardAssets.size();
        Debug.v("Total flashcards: %d", totalFlashcards);

        // Covers both an empty selection and selected categories that have no cards in the chosen
        // state.
        if (totalFlashcards == 0) {
            Snackbar.make(
                    mView,
                    getString(R.string.must_select_category),
                    Snackbar.LENGTH_LONG
            ).show();
        } else {
            // Shuffling happens before the cut-off, so an oversized pool gives a random subset
            // rather than the first categories' cards.
            Utils.randomizeFlashcards(flashcardAssets);

            ArrayList<FlashcardAsset> randomizedAssets = new ArrayList<>();

            // For example, 250 cards are shuffled and the first 100 are launched, while 40 cards
            // lower the limit to 40 and all of them are launched.
            if (totalFlashcards > maxFlashcards) {
                Debug.v("Too many cards. Launching only first %d", maxFlashcards);
            } else {
                maxFlashcards = totalFlashcards;
            }

            // The meter is sized to the number of cards launched, not to the pool.
            ProgressMeterData progressMeterData = new ProgressMeterData(mContext, maxFlashcards, flashcardState);

            FlashcardAsset flashcardAsset;
            for (int i = 0; i < maxFlashcards; i++) {
                flashcardAsset = flashcardAssets.get(i);
                randomizedAssets.add(flashcardAsset);
            }

            Debug.v("cards: " + randomizedAssets.size() + ", unanswered: " + progressMeterData.getUnanswered() + ", green: " + progressMeterData.getGreen() + ", yellow: " + progressMeterData.getYellow() + ", red: " + progressMeterData.getRed());
            Debug.v("Starting viewpager");

            // No title is passed for the pager.
            startViewPager(randomizedAssets, null, progressMeterData);
        }
    }

    @Override
    protected int getViewedCategoryEventId() {
        return R.string.event_viewed_question_category;
    }

    /**
     * Does nothing for this screen.
     */
    @Override
    public void updateView(int type) {}
}

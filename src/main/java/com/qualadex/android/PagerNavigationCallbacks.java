package com.qualadex.android;

import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * Defines the callbacks that can be called for specific actions.
 */
public interface PagerNavigationCallbacks {

    /**
     * Move to the appropriate flashcard color, text, etc.
     *
     * @param theme the theme id
     * @param position the overall flashcard position
     */
    void flashcardColor(int theme, int position);

    /**
     * Flip flashcard and update options menu.
     *
     * @param flashcard the flashcard model
     * @param category the category model
     */
    void flashcardFlip(FlashcardAsset flashcard, CategoryAsset category);

    /**
     * Move to the next card in the model.
     */
    void modelNext();

    /**
     * Move to the previous card in the model.
     */
    void modelPrevious();

    void disableSwiping();
    void enableSwiping();
}

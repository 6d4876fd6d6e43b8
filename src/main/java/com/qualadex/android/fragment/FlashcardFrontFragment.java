package com.qualadex.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.ui.CompoundMathButton;

import java.util.ArrayList;

public class FlashcardFrontFragment extends BaseFlashcardFragment implements CompoundMathButton.OnSelectedChangedListener {

    private ImageButton buttonPrevious;
    private ImageButton buttonNext;
    private Button buttonFlip;

    private EditText numerator;
    private EditText denominator;

    /**
     * Everything goes into the arguments Bundle so it survives the system recreating the fragment.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset, int categoryTypeId, String navigationDestination, boolean hasPrevious, boolean hasNext, boolean usesAnswerChoiceLetters) {
        Debug.v(flashcardAsset);

        FlashcardFrontFragment fragment = new FlashcardFrontFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("key_nav_previous", hasPrevious);
        arguments.putBoolean("key_nav_next", hasNext);
        arguments.putParcelable("key_flashcard", flashcardAsset);
        arguments.putParcelable("key_category", categoryAsset);
        arguments.putInt("key_category_type_id", categoryTypeId);
        arguments.putString("key_navigation_destination", navigationDestination);
        arguments.putBoolean("key_uses_answer_choice_letters", usesAnswerChoiceLetters);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log default rationale view state (off).
        Fragment parentFragment = getParentFragment();
        // The default "rationale viewed = false" is recorded only under a
        // QuestionContainerFragment parent; other parents record nothing.
        if (parentFragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment)parentFragment).addAnalyticsProperty(R.string.property_rationale_viewed, String.valueOf(false));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);

        setupQuestionContainer();

        // Configure the previous button.
        buttonPrevious = (ImageButton)mView.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the flip button does not shift
        // between cards.
        if (!bHasPrevious) {
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonPrevious.setEnabled(false);
        }

        // Configure the flip button.
        buttonFlip = (Button)mView.findViewById(R.id.lbl_flip);
        buttonFlip.setOnClickListener(this);

        // Configure the next button.
        buttonNext = (ImageButton)mView.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);
        // Hide the next button if there is no next card or we're in a quiz.
        if (!bHasNext || NavigationDestination.isQuiz(mNavigationDestination)) {
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);
        }

        // Update all views with the latest data.
        updateView(FlashcardContainerFragment.LOADER_FLASHCARD);
        updatedSubmitAnswersButtonState();

        return mView;
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);

        switch (id) {
            case FlashcardContainerFragment.LOADER_FLASHCARD:
                Debug.v("Updating flashcards: %s", mFlashcardAsset);

                if (mFlashcardAsset != null) {
                    String question = mFlashcardAsset.getQuestion();
                    mQuestionView.setText(question);
                    mQuestionContainer.setContentDescription(mFlashcardAsset.getId() + "::" + question);

                    renderAttachments();
                    renderCaseButton();
                    renderAnswers();
                }
                break;
            case FlashcardContainerFragment.LOADER_CATEGORY:
                Debug.v("Updating category: %s", mCategoryAsset);
                break;
        }

        // These run for every id, including the category one, because the flip button's state also
        // depends on mCategoryAsset being present.
        renderScratchpadButton();
        updatedSubmitAnswersButtonState();
    }

    /**
     * Renders a numeric entry question.
     */
    @Override
    public void renderAnswersAsNumericEntry() {
        Debug.v();

        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.numeric_entry_front_flashcard, mAnswerContainer, false);

        EditText editText = (EditText) view.findViewById(R.id.numeric);
        // The watcher is attached before setText restores the previous entry. Restoring therefore
        // runs afterTextChanged, which sends the entry to the parent again and refreshes the
        // button.
        editText.addTextChangedListener(new EditTextWatcher(editText));

        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();

        // Only a single answer can be shown as a numeric entry.
        if (answers.size() != 1) {
            // Just add the view to the container.
            mAnswerContainer.addView(view);
            return;
        }

        AnswerAsset answer = answers.get(0);
        // The 'correct answer'.
        AnswerNumericEntry correctAnswer = new AnswerNumericEntry(answer.getText());

        // Show any previous user entry.
        String prevUserAnswer = null;
        if (mFlashcardAsset.getFlashcardState() != null) {
            prevUserAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerData();
        }

        AnswerNumericEntry userAnswer = new AnswerNumericEntry(prevUserAnswer);

        editText.setText(userAnswer.getNumeric());
        // The correct numeric value is kept in the content description for talkback.
        editText.setContentDescription(correctAnswer.getNumeric());

        TextView unit = (TextView) view.findViewById(R.id.unit);
        unit.setText(correctAnswer.getUnit());

        mAnswerContainer.addView(view);
    }

    /**
     * Renders a fractional numeric entry question.
     */
    @Override
    public void renderAnswersAsFractionalNumericEntry() {
        Debug.v();

        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.fraction_entry_front_flashcard, mAnswerContainer, false);

        // Setup the numerator.
        numerator = (EditText) view.findViewById(R.id.numerator);
        // Both fields are kept in members because each watcher reads the other field's text.
        numerator.addTextChangedListener(new EditTextWatcher(numerator));

        // Setup the denominator.
        denominator = (EditText) view.findViewById(R.id.denominator);
        denominator.addTextChangedListener(new EditTextWatcher(denominator));

        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();

        // Only a single answer can be shown as a fractional entry.
        if (answers.size() != 1) {
            // Just add the view to the container.
            mAnswerContainer.addView(view);
            return;
        }

        AnswerAsset answer = answers.get(0);
        AnswerNumericEntry correctAnswer = new AnswerNumericEntry(answer.getText());

        // Show any previous user entry.
        String prevUserAnswer = null;
        if (mFlashcardAsset.getFlashcardState() != null) {
            prevUserAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerData();
        }

        AnswerNumericEntry userAnswer = new AnswerNumericEntry(prevUserAnswer);
        // Update the numerator.
        numerator.setText(userAnswer.getNumerator());

        // Update the denominator.
        denominator.setText(userAnswer.getDenominator());

        // Store the correct answer in the content description (for talkback).
        numerator.setContentDescription(correctAnswer.getNumerator());
        denominator.setContentDescription(correctAnswer.getDenominator());

        mAnswerContainer.addView(view);
    }

    @Override
    public void onSelectedChanged(CompoundMathButton.CompoundMathButtonLayout buttonView, boolean isSelected) {
        Debug.v("checked: %b", isSelected);

        // Get the model and update with new selection status of this choice.
        AnswerAsset model = (AnswerAsset)buttonView.getTag();
        model.setSelected(isSelected);

        // Update the state of the update button.
        updatedSubmitAnswersButtonState();
    }

    /**
     * Changes the state of the answer button on change to selections
     * by the user.
     *
     * Enables the answer button if a numeric entry was stored, or if answers
     * are selected (one in every row when the answers have blank text columns).
     */
    private void updatedSubmitAnswersButtonState() {
        if(mContext != null && buttonFlip != null) {
            boolean state = false;
            FlashcardAsset flashcardAsset = mFlashcardAsset;
            if(flashcardAsset != null) {
                ArrayList<AnswerAsset> flashcards = flashcardAsset.getAnswers();
                // The button stays disabled until the category has loaded, unless the card has
                // category id 0.
                if(flashcards != null && (mCategoryAsset != null || (flashcardAsset.getCategoryId() == 0))) {
                    switch (flashcardAsset.getQuestionType()) {
                        case "Multiple Choice":
                        case "Blank Text Completion":
                        case "Single Correct SATA": {
                            //calculate flashcard data
                            int flashcardCount = flashcardAsset.getAnswers().size();
                            int blankColumns = flashcardAsset.getBlankTextColumns();
                            // With no blank columns (0), any one selected answer enables the
                            // button.
                            for (int i = 0; i < flashcardCount; i++) {
                                AnswerAsset asset = flashcardAsset.getAnswers().get(i);
                                if(asset.isSelected()) {
                                    state = true;
                                }
                                //At the end of each row of blank text columns, a selection is required
                                if(blankColumns > 0 && (i+1) != flashcardCount && ((i+1) % blankColumns) == 0){
                                    if(state){
                                        state = false;
                                    }else{//If there was a row not highlighted don't bother looking further
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                        case "Numeric Entry":
                        case "Fractional Numeric Entry": {
                            // This depends on the stored raw answer data, not on the text
                            // currently in the field.
                            if (flashcardAsset.getFlashcardState() != null && !TextUtils.isEmpty(flashcardAsset.getFlashcardState().getRawAnswerData())) {
                                state = true;
                            }
                        }
                        break;
                    }
                }
            }
            //Update state of button
            buttonFlip.setEnabled(state);
        }
    }

    /**
     * Stores the user's numeric or fractional entry as raw answer data when the text changes.
     * @see android.text.TextWatcher
     */
    private class EditTextWatcher implements TextWatcher {

        private View view;

        private EditTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) { /* Not Used */ }

        @Override
        public void onTextChanged(CharSequence charsequence, int i, int j, int k) { /* Not Used */ }

        @Override
        public void afterTextChanged(Editable editable) {
            String raw = editable.toString();
            Debug.v(raw);

            // Entries are stored only for a question with exactly one answer; the button is still
            // refreshed below.
            if (mFlashcardAsset == null || mFlashcardAsset.getAnswers().size() != 1) {
                // Invalid question, since no one answer.
                return;
            }

            // Get the current answer model.
            AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(0);
            if (answerAsset != null) {
                String rawAnswer = null;
                if (!TextUtils.isEmpty(raw)) {
                    switch (view.getId()) {
                        case R.id.numeric:
                            // Numeric entry.
                            AnswerNumericEntry numericEntry = new AnswerNumericEntry(raw, null, null, null);
                            if (numericEntry.hasValidNumericEntryData()) {
                                // Valid numeric data, so use.
                                rawAnswer = numericEntry.toJSONNumericEntry();
                            }
                            break;
                        case R.id.numerator:
                            // A fraction is built only when both parts are non-empty, using the
                            // other field's current text.
                            if (!TextUtils.isEmpty(denominator.getText())) {
                                // Fractional entry.
                                AnswerNumericEntry fractionEntry = new AnswerNumericEntry(null, null, raw, denominator.getText().toString());
                                if (fractionEntry.hasValidFractionalEntryData()) {
                                    // Valid fractional data, so use.
                                    rawAnswer = fractionEntry.toJSONFractionEntry();
                                }
                            }
                            break;
                        case R.id.denominator:
                            if (!TextUtils.isEmpty(numerator.getText())) {
                                // Fractional entry.
                                AnswerNumericEntry fractionEntry = new AnswerNumericEntry(null, null, numerator.getText().toString(), raw);
                                if (fractionEntry.hasValidFractionalEntryData()) {
                                    // Valid fractional data, so use.
                                    rawAnswer = fractionEntry.toJSONFractionEntry();
                                }
                            }
                            break;
                    }
                }

                Debug.v("Raw answer: %s", rawAnswer);

                // An empty or invalid entry leaves rawAnswer null, which clears any stored entry
                // so it is not submitted. Non-QuestionContainerFragment parents receive nothing.
                if (rawAnswer != null || (mFlashcardAsset.getFlashcardState() != null
                        && !TextUtils.isEmpty(mFlashcardAsset.getFlashcardState().getRawAnswerData()))) {
                    // The flashcard data entry is valid.
                    // So we update the flashcard answer data in a state object.
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof QuestionContainerFragment) {
                        ((QuestionContainerFragment) parentFragment).updateFlashcardRawDataEntry(rawAnswer != null ? rawAnswer : "");
                    }
                }
            }

            // Update the state of the update button.
            updatedSubmitAnswersButtonState();
        }
    }
}

/*
 * Renders the back of an answered flashcard. This covers a correct or incorrect banner, the
 * rationale, a collapsible question, attachments, an image button and the answers. Numeric and
 * fractional answers are drawn as a read-only comparison of the user's entry against the correct
 * one. The factory stores the card, category and navigation flags in the arguments. onCreateView
 * wires the listeners, then sets up either quiz-review navigation or the tag buttons before
 * calling updateView. Tag clicks and the quiz-review Next button hand control back to the parent
 * QuestionContainerFragment, which also gets analytics properties when this fragment is created.
 */
package com.qualadex.android.fragment;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

public class FlashcardBackFragment extends BaseFlashcardFragment {

    /**
     * Kept from onCreateView so the answer renderers can inflate their rows later.
     */
    private LayoutInflater mLayoutInflater;
    private LinearLayout mExplanationContainer;
    private TextView mQuestionStatus;
    /**
     * Colored banner behind the status text; its current width is also the measuring width when
     * the question is toggled.
     */
    private View mQuestionStatusHolder;
    /**
     * Label whose text and arrow switch between view and hide in toggleQuestion.
     */
    private TextView mToggleQuestionText;
    /**
     * Set only in quiz review, where the flip label is reused as Next or Done; otherwise it stays
     * null.
     */
    private Button mNext;
    private ImageButton mPrevious;
    /**
     * Image button, hidden at creation and shown by renderMainViews only when the card has images.
     */
    private ImageView mImageView;
    private ImageView mScratchpadButtonExplanation;

    protected ContentSmartView mExplanationView;

    public static FlashcardBackFragment newInstance(FlashcardAsset flashcard, CategoryAsset category, int categoryTypeId, String navigationDestination,
                                                    boolean bHasPrevious, boolean bHasNext, boolean bUsesAnswerChoiceLetters) {
        Debug.v(flashcard);

        FlashcardBackFragment flashcardFragment = new FlashcardBackFragment();

        Bundle args = new Bundle();
        args.putBoolean("key_nav_previous", bHasPrevious);
        args.putBoolean("key_nav_next", bHasNext);
        args.putParcelable("key_flashcard", flashcard);
        args.putParcelable("key_category", category);
        args.putInt("key_category_type_id", categoryTypeId);
        args.putString("key_navigation_destination", navigationDestination);
        args.putBoolean("key_uses_answer_choice_letters", bUsesAnswerChoiceLetters);
        flashcardFragment.setArguments(args);

        return flashcardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics are recorded only when nested in a QuestionContainerFragment. Opening the back
        // marks the rationale as viewed, while the image and mnemonic flags start as false.
        Fragment parent = getParentFragment();
        if (parent instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment) parent).addAnalyticsProperty(R.string.property_rationale_viewed, String.valueOf(true));
            ((QuestionContainerFragment) parent).addAnalyticsProperty(R.string.property_viewed_image_in_rationale, String.valueOf(false));
            ((QuestionContainerFragment) parent).addAnalyticsProperty(R.string.property_viewed_mnemonic_in_rationale, String.valueOf(false));
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mLayoutInflater = inflater;

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        mView = mLayoutInflater.inflate(R.layout.fragment_flashcard_back, container, false);

        // Runs before updateView at the end of this method, which writes the question into
        // mQuestionView and mQuestionContainer.
        setupQuestionContainer();

        mExplanationView = (ContentSmartView) mView.findViewById(R.id.explanation);
        mExplanationContainer = (LinearLayout) mView.findViewById(R.id.explanation_container);
        mQuestionStatusHolder = mView.findViewById(R.id.question_status_holder);
        mQuestionStatus = (TextView) mView.findViewById(R.id.question_status);

        mView.findViewById(R.id.toggle_question_button).setOnClickListener(this);
        mToggleQuestionText = (TextView) mView.findViewById(R.id.toggle_question_text);

        mScratchpadButtonExplanation = (ImageView) mView.findViewById(R.id.scratchpad_explanation);
        mScratchpadButtonExplanation.setOnClickListener(this);

        mImageView = (ImageView) mView.findViewById(R.id.btn_view_image);
        mImageView.setOnClickListener(this);
        mImageView.setVisibility(View.GONE);

        // In quiz review, the know buttons are removed and the normal next button is made
        // invisible but keeps its space. The flip label then acts as Next. Outside review, the
        // whole navigation bar is removed and the tag buttons are drawn instead.
        if ("quiz_review".equals(mNavigationDestination)) {
            mView.findViewById(R.id.know_buttons).setVisibility(View.GONE);
            mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
            mNext = (Button) mView.findViewById(R.id.lbl_flip);
            mNext.setText(R.string.next);
            mNext.setOnClickListener(this);
            mPrevious = (ImageButton) mView.findViewById(R.id.btn_previous);
            mPrevious.setOnClickListener(this);
            // On the last card the label reads Done, but a click still goes through the lbl_flip
            // case in onClick to the parent's nextModel.
            if (!bHasNext) {
                mNext.setText(R.string.done);
            }
            if (!bHasPrevious) {
                mPrevious.setVisibility(View.INVISIBLE);
                mPrevious.setEnabled(false);
            }
        } else {
            mView.findViewById(R.id.navigation_view).setVisibility(View.GONE);
            renderTagButtons();
        }

        // The sort value is only logged by this class's updateView.
        updateView(0);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void updateView(int sort) {
        Debug.v(sort);

        renderMainViews();
    }

    /**
     * The correctness result picks one color, icon and text set, which is used for the banner, the
     * image button background and the mnemonic button. All card content is skipped when
     * mFlashcardAsset is null, but the scratchpad check below still runs.
     */
    private void renderMainViews() {
        Debug.v("Rendering Main views: %s", mFlashcardAsset);

        if (mFlashcardAsset != null) {
            int colorQuestionStatus;
            int iconQuestionStatus;
            String question;
            String explanation;
            boolean bIsCorrect = Utils.isAnsweredCorrectly(mFlashcardAsset);
            Debug.v("Answered correctly: %b", bIsCorrect);
            if (bIsCorrect) {
                colorQuestionStatus = R.color.color_accent_four;
                iconQuestionStatus = R.drawable.icon_correct;
                mQuestionStatus.setText(R.string.correct);
            } else {
                colorQuestionStatus = R.color.color_accent_two;
                iconQuestionStatus = R.drawable.icon_incorrect;
                mQuestionStatus.setText(R.string.incorrect);
            }
            mQuestionStatus.setCompoundDrawablesWithIntrinsicBounds(iconQuestionStatus, 0, 0, 0);
            mQuestionStatusHolder.setBackgroundResource(colorQuestionStatus);

            explanation = mFlashcardAsset.getRationale();

            mExplanationView.setText(explanation);
            mExplanationContainer.setContentDescription(explanation);

            // An empty or null rationale hides the whole explanation block, not just the text.
            mExplanationContainer.setVisibility(TextUtils.isEmpty(explanation) ? View.GONE : View.VISIBLE);

            question = mFlashcardAsset.getQuestion();
            mQuestionView.setText(question);
            mQuestionContainer.setContentDescription(question);

            renderAttachments();
            renderCaseButton();
            renderMnemonicButton(bIsCorrect);

            ArrayList<ImageAsset> images = mFlashcardAsset.getImages();
            // getImages() must return a list here; with an empty list the button keeps the GONE
            // set in onCreateView.
            if (images.size() > 0) {
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(bIsCorrect ? R.drawable.btn_icon_pic_correct : R.drawable.btn_icon_pic_incorrect);
            }

            // The numeric and fractional overrides below add their rows to mAnswerContainer.
            renderAnswers();
        }

        // Shown only when the category enables a scratchpad; nothing here hides it again, so once
        // shown it stays visible.
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            mScratchpadButtonExplanation.setVisibility(View.VISIBLE);
            renderScratchpadButton();
        }
    }

    @Override
    public void renderAnswersAsNumericEntry() {
        Debug.v();

        AnswerAsset answer = new AnswerAsset();
        boolean bIsCorrect = false;
        String rawChoicesData = null;

        if (mFlashcardAsset != null) {
            bIsCorrect = Utils.isAnsweredCorrectly(mFlashcardAsset);

            // TODO: what about questions with multiple numeric fill in the blanks?
            if (mFlashcardAsset.getAnswers().size() == 1) {
                answer = (AnswerAsset) mFlashcardAsset.getAnswers().get(0);
            }
            if (mFlashcardAsset.getFlashcardState() != null) {
                // The user's submitted entry comes from the saved flashcard state, not from the
                // answer list.
                rawChoicesData = mFlashcardAsset.getFlashcardState().getRawAnswerData();
            }
        }

        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.numeric_entry_back_flashcard, mAnswerContainer, false);

        LinearLayout correctAnswerLayout = (LinearLayout) view.findViewById(R.id.correct_answer);
        LinearLayout userAnswerLayout = (LinearLayout) view.findViewById(R.id.user_answer);
        TextView userChoiceLabel = (TextView) userAnswerLayout.findViewById(R.id.answer_group_label);
        ImageView userChoiceCorrectness = (ImageView) userAnswerLayout.findViewById(R.id.icon_correct_incorrect);
        EditText userChoiceTextField = (EditText) userAnswerLayout.findViewById(R.id.numeric);
        TextView userChoiceUnit = (TextView) userAnswerLayout.findViewById(R.id.unit);

        userChoiceLabel.setText(getString(R.string.your_answer));
        userChoiceTextField.setEnabled(false);

        AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry(answer.getText());
        // The stored answer text and the user's raw data go through the same parser, so both sides
        // split into numeric and unit the same way.
        AnswerNumericEntry userChoiceNumericEntry = new AnswerNumericEntry(rawChoicesData);
        Drawable correctnessIcon;

        userChoiceTextField.setText(userChoiceNumericEntry.getNumeric());
        // The unit comes from the correct answer rather than from the user's entry, so both parts
        // show the same unit.
        userChoiceUnit.setText(answerNumericEntry.getUnit());

        if (bIsCorrect) {
            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_correct);
            userChoiceCorrectness.setImageDrawable(correctnessIcon);
            userChoiceCorrectness.setContentDescription(getString(R.string.correct));

            userChoiceTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_four));
            userChoiceTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));

            // A correct answer needs no comparison, so only the user's part stays visible.
            correctAnswerLayout.setVisibility(View.GONE);
        } else {
            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_incorrect);
            userChoiceCorrectness.setImageDrawable(correctnessIcon);
            userChoiceCorrectness.setContentDescription(getString(R.string.incorrect));

            userChoiceTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_two));
            userChoiceTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));

            // These views are looked up only in the incorrect branch, because the correct-answer
            // part is hidden otherwise.
            TextView correctChoiceLabel = (TextView) correctAnswerLayout.findViewById(R.id.answer_group_label);
            ImageView correctChoiceCorrectness = (ImageView) correctAnswerLayout.findViewById(R.id.icon_correct_incorrect);
            EditText correctChoiceTextField = (EditText) correctAnswerLayout.findViewById(R.id.numeric);
            TextView correctChoiceUnit = (TextView) correctAnswerLayout.findViewById(R.id.unit);

            correctChoiceLabel.setText(getString(R.string.correct_answer));

            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_correct);
            correctChoiceCorrectness.setImageDrawable(correctnessIcon);
            correctChoiceCorrectness.setContentDescription(getString(R.string.correct));

            correctChoiceTextField.setEnabled(false);
            correctChoiceTextField.setText(answerNumericEntry.getNumeric());
            correctChoiceUnit.setText(answerNumericEntry.getUnit());
        }

        mAnswerContainer.addView(view);
    }

    @Override
    public void renderAnswersAsFractionalNumericEntry() {
        Debug.v();

        AnswerAsset answer = new AnswerAsset();
        boolean bIsCorrect = false;
        String rawChoicesData = null;

        if (mFlashcardAsset != null) {
            bIsCorrect = Utils.isAnsweredCorrectly(mFlashcardAsset);

            // As in the numeric case, only a single answer is used; otherwise the empty default
            // supplies the correct value.
            if (mFlashcardAsset.getAnswers().size() == 1) {
                answer = (AnswerAsset) mFlashcardAsset.getAnswers().get(0);
            }
            if (mFlashcardAsset.getFlashcardState() != null) {
                rawChoicesData = mFlashcardAsset.getFlashcardState().getRawAnswerData();
            }
        }

        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.fraction_entry_back_flashcard, mAnswerContainer, false);

        LinearLayout correctAnswerLayout = (LinearLayout) view.findViewById(R.id.correct_answer);
        LinearLayout userAnswerLayout = (LinearLayout) view.findViewById(R.id.user_answer);
        TextView userChoiceLabel = (TextView) userAnswerLayout.findViewById(R.id.answer_group_label);
        ImageView userChoiceCorrectness = (ImageView) userAnswerLayout.findViewById(R.id.icon_correct_incorrect);
        EditText userChoiceNumeratorTextField = (EditText) userAnswerLayout.findViewById(R.id.numerator);
        EditText userChoiceDenominatorTextField = (EditText) userAnswerLayout.findViewById(R.id.denominator);

        userChoiceLabel.setText(getString(R.string.your_answer));
        userChoiceNumeratorTextField.setEnabled(false);
        userChoiceDenominatorTextField.setEnabled(false);

        AnswerNumericEntry userChoiceNumericEntry = new AnswerNumericEntry(rawChoicesData);
        Drawable correctnessIcon;

        userChoiceNumeratorTextField.setText(userChoiceNumericEntry.getNumerator());
        userChoiceDenominatorTextField.setText(userChoiceNumericEntry.getDenominator());

        if (bIsCorrect) {
            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_correct);
            userChoiceCorrectness.setImageDrawable(correctnessIcon);
            userChoiceCorrectness.setContentDescription(getString(R.string.correct));

            userChoiceNumeratorTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_four));
            userChoiceDenominatorTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_four));

            userChoiceNumeratorTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));
            userChoiceDenominatorTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));

            // When correct, only the user's fraction is shown.
            correctAnswerLayout.setVisibility(View.GONE);
        } else {
            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_incorrect);
            userChoiceCorrectness.setImageDrawable(correctnessIcon);
            userChoiceCorrectness.setContentDescription(getString(R.string.incorrect));

            userChoiceNumeratorTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_two));
            userChoiceDenominatorTextField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_two));

            userChoiceNumeratorTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));
            userChoiceDenominatorTextField.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));

            TextView correctChoiceLabel = (TextView) correctAnswerLayout.findViewById(R.id.answer_group_label);
            ImageView correctChoiceCorrectness = (ImageView) correctAnswerLayout.findViewById(R.id.icon_correct_incorrect);
            EditText correctChoiceNumeratorTextField = (EditText) correctAnswerLayout.findViewById(R.id.numerator);
            EditText correctChoiceDenominatorTextField = (EditText) correctAnswerLayout.findViewById(R.id.denominator);

            correctChoiceLabel.setText(getString(R.string.correct_answer));

            correctnessIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_radio_correct);
            correctChoiceCorrectness.setImageDrawable(correctnessIcon);
            correctChoiceCorrectness.setContentDescription(getString(R.string.correct));

            correctChoiceNumeratorTextField.setEnabled(false);
            correctChoiceDenominatorTextField.setEnabled(false);

            AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry(answer.getText());
            correctChoiceNumeratorTextField.setText(answerNumericEntry.getNumerator());
            correctChoiceDenominatorTextField.setText(answerNumericEntry.getDenominator());
        }

        mAnswerContainer.addView(view);
    }

    /**
     * Animates the question container's height between 0 and its natural height. Measuring at the
     * banner's exact width with an unspecified height gives the full content height even while the
     * container is GONE. For example, with a measured height of 240, collapsing runs 240→0 and
     * then sets GONE; expanding runs 0→240, and the last frame switches to WRAP_CONTENT.
     */
    private void toggleQuestion() {
        Debug.v();

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(mQuestionStatusHolder.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mQuestionContainer.measure(widthSpec, heightSpec);
        final int viewHeight = mQuestionContainer.getMeasuredHeight();

        final ViewGroup.LayoutParams layoutParams = mQuestionContainer.getLayoutParams();

        final int currentVisibility = mQuestionContainer.getVisibility();
        // Only VISIBLE and GONE are handled. The container must be in one of those states before
        // this runs, because the animator is used unconditionally afterwards.
        ValueAnimator animator = null;
        switch (currentVisibility) {
            case View.VISIBLE:
                animator = ValueAnimator.ofInt(viewHeight, 0);
                mToggleQuestionText.setText(getString(R.string.view_question));
                mToggleQuestionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
                break;
            case View.GONE:
                // Made visible before growing from 0 so that the animated heights are actually
                // drawn.
                mQuestionContainer.setVisibility(View.VISIBLE);
                animator = ValueAnimator.ofInt(0, viewHeight);
                mToggleQuestionText.setText(getString(R.string.hide_question));
                mToggleQuestionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
                break;
        }
        // The duration comes from the upgrade banner's animation resource.
        animator.setDuration(getResources().getInteger(R.integer.upgrade_banner_animation_duration));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                // Once fully expanded, let the container size itself to its content
                if (layoutParams.height == viewHeight) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mQuestionContainer.setLayoutParams(layoutParams);

                // currentVisibility is captured before the animation starts. So only a collapse
                // ends in GONE, and an expand whose first frame is 0 is not hidden.
                if (layoutParams.height == 0 && currentVisibility == View.VISIBLE) {
                    mQuestionContainer.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();
        switch (id) {
            case R.id.toggle_question_button:
                toggleQuestion();
                break;
            case R.id.btn_view_mnemonics:
                Debug.v("View mnemonics");

                showMnemonics(mFlashcardAsset.getMnemonics());
                break;
            case R.id.btn_view_image:
                Debug.v("View image");

                showImage(mFlashcardAsset.getImages());
                break;
            case R.id.btn_red:
                Debug.v("Click Red");

                // Each tag button sends its status value from the FlashcardStatus instance to the
                // parent through unflip.
                unflip(FlashcardStatus.getInstance(mContext).red);
                break;
            case R.id.btn_yellow:
                Debug.v("Click Yellow");

                unflip(FlashcardStatus.getInstance(mContext).yellow);
                break;
            case R.id.btn_green:
                Debug.v("Click Green");

                unflip(FlashcardStatus.getInstance(mContext).green);
                break;
            case R.id.lbl_flip:
                Debug.v("Next quiz review card");

                // In quiz review the parent must be a QuestionContainerFragment, since this cast
                // has no type check before nextModel advances to the next card.
                Fragment parent = getParentFragment();
                ((QuestionContainerFragment) parent).nextModel();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Forwards the chosen status to the parent; outside a QuestionContainerFragment the click does
     * nothing.
     */
    private void unflip(int status) {
        Debug.v();

        Fragment parent = getParentFragment();
        if (parent instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment) parent).unflip(status);
        }
    }
}

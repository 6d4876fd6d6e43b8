/*
 * Shared base for flashcard question fragments. onCreate reads the flashcard, the category and the
 * display flags from the fragment arguments. Subclasses then call the render methods once mView
 * exists to fill in the attachments, the case, scratchpad, mnemonic and tag buttons, and the
 * answer area. renderAnswers chooses a layout from the flashcard's question type string.
 * Multiple-choice and blank-text layouts are built here, and the two numeric layouts come from
 * subclasses. A FlashcardFrontFragment gets live answer buttons that report to it; any other
 * subclass gets disabled buttons marked with the result. Clicks are dispatched by view id in
 * onClick, which opens dialogs or hands navigation and flipping to the parent
 * QuestionContainerFragment.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.ButtonGroup;
import com.qualadex.android.ui.CompoundMathButton;
import com.qualadex.android.ui.ContentSmartView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Every render and setup method looks its views up in mView, so each must run only after mView has
 * been inflated.
 */
public abstract class BaseFlashcardFragment extends BaseFragment {

    /**
     * Argument keys that onCreate reads back; whoever creates the fragment must put values under
     * these same strings.
     */
    public static final String KEY_FLASHCARD = "key_flashcard";
    public static final String KEY_CATEGORY = "key_category";
    public static final String KEY_CATEGORY_TYPE_ID = "key_category_type_id";
    public static final String KEY_NAVIGATION_DESTINATION = "key_navigation_destination";
    public static final String KEY_USES_ANSWER_CHOICE_LETTERS = "key_uses_answer_choice_letters";

    /**
     * Tags passed to the FragmentManager when each dialog is shown, so a shown dialog can be found
     * again by its tag.
     */
    public static final String CASE_DIALOG = "case_dialog";
    public static final String IMAGE_DIALOG = "image_dialog";
    public static final String MNEMONIC_DIALOG = "mnemonic_dialog";
    public static final String DRAW_DIALOG = "draw_dialog";

    /**
     * Filled by setupQuestionContainer and null until it runs.
     */
    protected View mQuestionContainer;
    protected ContentSmartView mQuestionView;
    /**
     * Assigned in renderAnswers. The private answer builders add into it, so they depend on
     * renderAnswers having run first.
     */
    protected FrameLayout mAnswerContainer;

    protected LayoutInflater mLayoutInflater;

    /**
     * Copied from the arguments and left at null, 0 or false when the arguments or a key are
     * missing. Most render methods dereference mFlashcardAsset without a null check.
     */
    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;
    protected int mCategoryTypeId;
    protected String mNavigationDestination;
    protected boolean mUsesAnswerChoiceLetters;

    /**
     * Whether a previous or next card exists, as passed in the arguments; no method in this class
     * reads them.
     */
    protected boolean bHasPrevious;
    protected boolean bHasNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);

        // Needs mContext to be set by the time onCreate runs.
        mLayoutInflater = LayoutInflater.from(mContext);

        Bundle args = getArguments();
        if(args != null) {
            mFlashcardAsset = args.getParcelable(KEY_FLASHCARD);
            mCategoryAsset = args.getParcelable(KEY_CATEGORY);
            mCategoryTypeId = args.getInt(KEY_CATEGORY_TYPE_ID);
            mNavigationDestination = args.getString(KEY_NAVIGATION_DESTINATION);
            // These two flags use literal keys rather than constants, so callers must spell them
            // exactly this way.
            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
            mUsesAnswerChoiceLetters = args.getBoolean(KEY_USES_ANSWER_CHOICE_LETTERS);
        }

        Debug.v("Flashcard asset: %s", mFlashcardAsset);
    }

    public void setupQuestionContainer() {
        Debug.v();

        mQuestionContainer = mView.findViewById(R.id.question_container);
        mQuestionView = (ContentSmartView) mView.findViewById(R.id.question);
    }

    /**
     * Replaces the card and requests a refresh with update type 101. The base updateView only
     * logs, so any visible change comes from a subclass override.
     */
    public void setQuestion(FlashcardAsset flashcardAsset) {
        Debug.v();

        mFlashcardAsset = flashcardAsset;

        // Update type: question changed
        updateView(101);
    }

    /**
     * Same pattern as setQuestion, using update type 102 for a category change.
     */
    public void setCategory(CategoryAsset categoryAsset) {
        Debug.v();

        mCategoryAsset = categoryAsset;

        // Update type: category changed
        updateView(102);
    }

    /**
     * Hides and clears the holder first, so calling this again rebuilds the list instead of
     * appending duplicate rows. The holder is shown again only when the attachment list is
     * non-empty.
     */
    public void renderAttachments() {
        Debug.v();

        LinearLayout attachmentsHolder = (LinearLayout) mView.findViewById(R.id.attachments_holder);
        attachmentsHolder.setVisibility(View.GONE);
        attachmentsHolder.removeAllViews();

        ArrayList<AttachmentAsset> attachmentAssets = mFlashcardAsset.getAttachments();
        if (attachmentAssets.size() > 0) {
            attachmentsHolder.setVisibility(View.VISIBLE);
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                // Attachments whose content type MediaHelper does not support get no row at all.
                if (MediaHelper.isMediaTypeSupported(attachmentAsset.getContentContentType())) {
                    View attachmentLayout = mLayoutInflater.inflate(R.layout.attachment, attachmentsHolder, false);
                    attachmentsHolder.addView(attachmentLayout);

                    View attachmentClickableHolder = attachmentLayout.findViewById(R.id.attachment_clickable);
                    attachmentClickableHolder.setOnClickListener(this);
                    // The tag carries the asset so that onClick can read its URL and content type
                    // when the row is tapped.
                    attachmentClickableHolder.setTag(attachmentAsset);

                    // Picasso loads the thumbnail asynchronously, and only when a large-image URL
                    // is present; otherwise the layout's own image stays.
                    if (!TextUtils.isEmpty(attachmentAsset.getLargeImageUrl())) {
                        ImageView thumbnail = (ImageView) attachmentLayout.findViewById(R.id.attachment_thumb);
                        Picasso.with(mContext).load(attachmentAsset.getLargeImageUrl()).into(thumbnail);
                    }

                    // Only "audio" and "video" change the icon and label; a null or any other
                    // media type leaves the layout defaults in place.
                    String mediaType = MediaHelper.getMediaTypeFromContentType(attachmentAsset.getContentContentType());
                    if (mediaType != null) {
                        ImageView attachmentPlayIcon = (ImageView) attachmentLayout.findViewById(R.id.attachment_play);
                        TextView attachmentDescription = (TextView) attachmentLayout.findViewById(R.id.attachment_description);

                        switch (mediaType) {
                            case "audio":
                                attachmentPlayIcon.setImageResource(R.drawable.icon_play);
                                attachmentDescription.setText(getString(R.string.listen_to_audio_clip));
                                break;
                            case "video":
                                attachmentPlayIcon.setImageResource(R.drawable.icon_play_video);
                                attachmentDescription.setText(getString(R.string.watch_video_clip));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The case button is made visible only when the card has a case. An empty button text keeps
     * the label from the layout. Clicks go to onClick, which opens the case dialog.
     */
    public void renderCaseButton() {
        Debug.v();

        CaseAsset caseAsset = mFlashcardAsset.getCase();

        Debug.v("caseAsset: %s", caseAsset);

        if (caseAsset != null) {
            Button showCaseView = (Button)mView.findViewById(R.id.btn_case);
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                showCaseView.setText(caseAsset.getButtonText());
            }
            showCaseView.setVisibility(View.VISIBLE);
            showCaseView.setOnClickListener(this);
        }
    }

    public void renderScratchpadButton() {
        Debug.v();

        // Requires both a category and the scratchpad setting; clicks open the drawing dialog
        // through onClick and showScratchpad.
        if (mCategoryAsset != null && mCategoryAsset.isScratchpadEnabled()) {
            ImageView scratchPadButtonQuestion = (ImageView)mView.findViewById(R.id.scratchpad_question);
            scratchPadButtonQuestion.setOnClickListener(this);
            scratchPadButtonQuestion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * correct selects the button background: the correct-answer drawable when true, the incorrect
     * one otherwise.
     */
    public void renderMnemonicButton(boolean correct) {
        Debug.v();

        boolean hideMnemonicButton = false;

        // A product variable, looked up by the name in a string resource, can hide the button.
        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.practice_questions_rationale_mnemonic_button_hide));
        if (productVarAsset != null) {
            // Boolean.valueOf is true only for "true", ignoring case. A missing variable or any
            // other value leaves the button shown, provided the card has mnemonics.
            hideMnemonicButton = Boolean.valueOf(productVarAsset.getValue());
        }

        ArrayList<MnemonicAsset> mnemonics = mFlashcardAsset.getMnemonics();
        if (!hideMnemonicButton && mnemonics.size() > 0) {
            ImageView mnemonicsView = (ImageView)mView.findViewById(R.id.btn_view_mnemonics);
            mnemonicsView.setOnClickListener(this);
            mnemonicsView.setVisibility(View.VISIBLE);
            mnemonicsView.setBackgroundResource(correct ? R.drawable.btn_icon_mnemonic_correct : R.drawable.btn_icon_mnemonic_incorrect);
        }
    }

    /**
     * onClick in this class has no case for these three ids, so taps on them do nothing unless an
     * override handles them.
     */
    public void renderTagButtons() {
        Debug.v();

        mView.findViewById(R.id.btn_green).setOnClickListener(this);
        mView.findViewById(R.id.btn_yellow).setOnClickListener(this);
        mView.findViewById(R.id.btn_red).setOnClickListener(this);
    }

    public void renderAnswers() {
        mAnswerContainer = (FrameLayout) mView.findViewById(R.id.answer_container);
        // Clears the previous answers so a re-render does not stack layouts.
        mAnswerContainer.removeAllViews();

        String questionType = mFlashcardAsset.getQuestionType();
        Debug.v("Question Type: %s", questionType);
        // The raw question type is exposed as the container's content description.
        mAnswerContainer.setContentDescription(questionType);

        // A switch on a String throws NullPointerException if the question type is null. Any type
        // not listed falls through to the default multiple-choice layout.
        switch (questionType) {
            case "Blank Text Completion":
                renderAnswersAsBlankTextCompletion();
                break;

            case "Single Correct SATA":
                renderAnswersAsSingleCorrectSata();
                break;

            case "Fractional Numeric Entry":
                renderAnswersAsFractionalNumericEntry();
                break;

            case "Numeric Entry":
                renderAnswersAsNumericEntry();
                break;

            default:
                renderAnswersAsDefault();
                break;
        }
    }

    /**
     * Uses checkboxes but passes false, so the "select all that apply" label stays hidden even
     * though checkboxes are shown.
     */
    private void renderAnswersAsSingleCorrectSata() {
        Debug.v();

        renderAnswersAsDefault(
                (mUsesAnswerChoiceLetters) ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX,
                false);
    }

    /**
     * Several correct answers give checkboxes and show the label; otherwise radio buttons are
     * used. mUsesAnswerChoiceLetters picks the lettered variant of either.
     */
    private void renderAnswersAsDefault() {
        Debug.v();

        if(Utils.hasMultipleCorrectAnswers(mFlashcardAsset.getAnswers())) {
            renderAnswersAsDefault(
                    (mUsesAnswerChoiceLetters) ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX,
                    true);
        }
        else {
            renderAnswersAsDefault(
                    (mUsesAnswerChoiceLetters) ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO,
                    false);
        }
    }

    /**
     * Builds one button per answer in list order, with the list index passed as the button's
     * index.
     */
    private void renderAnswersAsDefault(@NonNull AnswerButtonType buttonType, boolean showExtraLabel) {
        Debug.v("Answer button type: %s, showExtraLabel: %b", buttonType, showExtraLabel);

        // Inflated with a null root, so the layout's root layout params are dropped before it is
        // added to mAnswerContainer.
        View view = mLayoutInflater.inflate(R.layout.answer_multiple_choice, null);
        View selectAllThatApply = view.findViewById(R.id.select_all_that_apply);
        selectAllThatApply.setVisibility((showExtraLabel) ? View.VISIBLE : View.GONE);
        ButtonGroup answersHolderView = (ButtonGroup)view.findViewById(R.id.group_answers_holder);

        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        int size = answers.size();
        for (int i=0; i<size; i++) {
            AnswerAsset answerAsset = answers.get(i);

            Debug.v(answerAsset);

            // The description encodes correctness and text; for example, a correct answer with
            // text "Paris" gives "1::Paris" and an incorrect one gives "0::Paris".
            CompoundMathButton compoundMathButton = CompoundMathButton.createNew(mContext, answersHolderView, buttonType, i)
                    .setContentDescription(
                            (answerAsset.getCorrect() ? "1" : "0") + "::" + answerAsset.getText()
                    )
                    .setSelected(answerAsset.isSelected());

            // The front side keeps the buttons interactive, sends selection changes to the
            // fragment and tags each button with its asset. Any other subclass disables the group
            // and shows the result.
            if (this instanceof FlashcardFrontFragment) {
                compoundMathButton
                        .setOnSelectedChangedListener((FlashcardFrontFragment)this)
                        .setTag(answerAsset);
            } else {
                answersHolderView.setEnabledStateAll(false);

                if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
                    compoundMathButton.setAnswerRationale(answerAsset.getRawRationale());
                }
                // A correct answer is marked correct whether or not it was chosen. A wrong answer
                // is marked incorrect only if it was selected, and unselected wrong answers stay
                // unmarked.
                if (answerAsset.getCorrect()) {
                    compoundMathButton.setCorrect(true);
                } else if (answerAsset.isSelected()) {
                    compoundMathButton.setCorrect(false);
                }
            }

            // Built last, after every setting above has been applied to the builder.
            compoundMathButton.buildWithText(answerAsset.getRawContent());
        }

        String numOfAnswers = String.valueOf(mFlashcardAsset.getAnswers().size());
        // For example, four answers with the label shown give "sata4"; without the label they give
        // "4".
        answersHolderView.setContentDescription((showExtraLabel ? "sata" : "") + numOfAnswers);

        mAnswerContainer.addView(view);
    }

    /**
     * Lays the answers out in rows of getBlankTextColumns buttons, each row under its own header.
     * For example, 7 answers with 3 columns start rows at indices 0, 3 and 6, giving three rows,
     * the last holding one button. columns must be positive when there is more than one answer,
     * because i % 0 throws ArithmeticException from i = 1 on.
     */
    protected void renderAnswersAsBlankTextCompletion() {
        Debug.v();

        int columns = mFlashcardAsset.getBlankTextColumns();
        ArrayList<AnswerAsset> answerAssets = mFlashcardAsset.getAnswers();
        int answers = answerAssets.size();

        Debug.v("answers: %s, columns: %d", answers, columns);

        LinearLayout layoutHolder = new LinearLayout(mContext);
        layoutHolder.setOrientation(LinearLayout.VERTICAL);

        int rows = 0;

        ButtonGroup buttonGroup = null;
        StringBuilder headerBuilder = new StringBuilder();

        for (int i=0; i<answers; i++) {
            AnswerAsset answerAsset = answerAssets.get(i);

            Debug.v("order: %d, content: %s", answerAsset.getSortOrder(), answerAsset.getRawContent());

            // The header label gains one "i" per row, so the rows read "i", "ii", "iii" in the
            // header format string.
            if (i == 0 || (i % columns == 0)) {
                headerBuilder.append("i");

                View header = mLayoutInflater.inflate(R.layout.simple_menu_row_simple, null);
                TextView textView = (TextView) header.findViewById(R.id.text);
                textView.setText(String.format(Locale.getDefault(), getString(R.string.blank_text_completion_header), headerBuilder.toString()));
                layoutHolder.addView(header);

                buttonGroup = new ButtonGroup(mContext);
                buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
                buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The weight sum equals the column count for every row, including a last row with
                // fewer buttons.
                buttonGroup.setWeightSum(columns);
                // Rows are numbered from 0 in their descriptions, and rows ends as the total count
                // used below.
                buttonGroup.setContentDescription("answer_row_" + (rows++));
                buttonGroup.setMultiToggleEnabled(false);
                layoutHolder.addView(buttonGroup);
            }

            CompoundMathButton compoundMathButton = CompoundMathButton.createNew(mContext, buttonGroup, AnswerButtonType.TYPE_BLANK_TEXT_COMPLETION, i)
                    .setTag(answerAsset)
                    .setContentDescription(
                            (answerAsset.getCorrect() ? "1" : "0") + "::" + answerAsset.getText()
                    )
                    .setSelected(answerAsset.isSelected());

            if(this instanceof FlashcardFrontFragment) {
                compoundMathButton.setOnSelectedChangedListener((FlashcardFrontFragment) this);
            }
            else {
                // On the back side each row is disabled. Colours then separate the correct answer,
                // a wrongly selected answer and every other answer, which gets tertiary text.
                buttonGroup.setEnabledStateAll(false);

                if(answerAsset.getCorrect()) {
                    compoundMathButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));
                    compoundMathButton.getView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_blank_text_completion_correct));
                }
                else if(answerAsset.isSelected()) {
                    compoundMathButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));
                    compoundMathButton.getView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_blank_text_completion_incorrect));
                }
                else {
                    compoundMathButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_tertiary));
                    compoundMathButton.getView().setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_blank_text_completion_disabled));
                }
            }

            compoundMathButton.buildWithText(answerAsset.getRawContent());
        }

        layoutHolder.setContentDescription("rows::" + (rows));

        mAnswerContainer.addView(layoutHolder);
    }

    /**
     * renderAnswers calls these two for the numeric question types.
     */
    public abstract void renderAnswersAsFractionalNumericEntry();
    public abstract void renderAnswersAsNumericEntry();

    /**
     * The base version only logs; setQuestion and setCategory pass 101 and 102 here.
     */
    @Override
    public void updateView(int updateType) {
        Debug.v();
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        // Looked up once for the branches that need the parent. Previous and next cast it without
        // a check, so those buttons need a QuestionContainerFragment parent.
        Fragment fragment = getParentFragment();

        switch (view.getId()) {
            case R.id.attachment_clickable: {
                AttachmentAsset attachmentAsset = (AttachmentAsset)view.getTag();
                // An attachment with no URL is ignored on tap.
                if (attachmentAsset.getUrl() != null) {
                    MediaHelper.startMediaPlayer(mContext, Uri.parse(attachmentAsset.getUrl()), attachmentAsset.getContentContentType());
                }
            }
            break;

            case R.id.btn_case: {
                Debug.v("Show case.");
                showCase(mFlashcardAsset.getCase(), mFlashcardAsset.getId());
            }
            break;

            case R.id.scratchpad_question:
            // The question and explanation scratchpad buttons open the same dialog.
            case R.id.scratchpad_explanation: {
                showScratchpad();
            }
            break;

            case R.id.btn_previous: {
                Debug.v("Click Previous");

                ((QuestionContainerFragment)fragment).previousModel();
            }
            break;

            case R.id.lbl_flip: {
                Debug.v("Flip");

                if(fragment instanceof QuestionContainerFragment) {
                    ((QuestionContainerFragment)fragment).flip();
                }

                // Casts mContext to Activity, so the fragment's context must be an Activity.
                Utils.hideKeyboard((Activity)mContext);
            }
            break;

            case R.id.btn_next: {
                Debug.v("Click Next");

                ((QuestionContainerFragment)fragment).nextModel();
            }
            break;
        }
    }

    /**
     * Shows the drawing dialog on the card's stored flashcard state.
     */
    protected void showScratchpad() {
        // getFlashcardState is read again after the reset, so the dialog only gets a non-null
        // state if resetFlashcardState stores the new state on the asset.
        if(mFlashcardAsset.getFlashcardState() == null) {
            // No stored state yet, so start from a fresh one
            AssetHelper.resetFlashcardState(mContext, mFlashcardAsset, false);
        }

        DrawDialogFragment drawDialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
        drawDialogFragment.show(mFragmentManager, DRAW_DIALOG);
    }

    protected void showCase(CaseAsset caze, int flashcardId) {
        Debug.v(caze);

        CaseDialogFragment caseDialogFragment = CaseDialogFragment.newInstance(caze, flashcardId);
        caseDialogFragment.show(mFragmentManager, CASE_DIALOG);
    }

    /**
     * Tells the parent container, when there is one, that an image was viewed in the rationale,
     * then shows the images dialog.
     */
    protected void showImage(ArrayList<ImageAsset> images) {
        Debug.v(images);

        Fragment fragment = getParentFragment();
        if(fragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment)fragment).addAnalyticsProperty(R.string.property_viewed_image_in_rationale, String.valueOf(true));
        }

        ImagesDialogFragment imageDialogFragment = ImagesDialogFragment.newInstance(images);
        imageDialogFragment.show(mFragmentManager, IMAGE_DIALOG);
    }

    @Override
    protected void showMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        Debug.v(mnemonics);

        Fragment fragment = getParentFragment();
        if(fragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment)fragment).addAnalyticsProperty(R.string.property_viewed_mnemonic_in_rationale, String.valueOf(true));
        }

        MnemonicsDialogFragment mnemonicsDialogFragment = MnemonicsDialogFragment.newInstance(mnemonics);
        mnemonicsDialogFragment.show(mFragmentManager, MNEMONIC_DIALOG);
    }
}

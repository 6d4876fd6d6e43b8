/*
 * Builds one answer row inside a ButtonGroup and configures it through chained setters. createNew
 * inflates the row layout, calls setup with the answer type and index, and adds the row to the
 * group, which then handles its clicks. The inner layout takes every touch so the whole row acts
 * as one button. It picks state drawables by resource name from the type and index, and sets the
 * group's multi-toggle mode. On selection it restyles the text and notifies a listener. The outer
 * setters forward to that view.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

public class CompoundMathButton {

    /**
     * Called from every setSelected call, including calls that do not change the selection.
     */
    public interface OnSelectedChangedListener {
        public void onSelectedChanged(CompoundMathButtonLayout button, boolean isSelected);
    }

    /**
     * The three child views are found in onFinishInflate, so this layout must be inflated from a
     * layout containing those ids; otherwise the getters return null and setSelected or setCorrect
     * fail.
     */
    public static class CompoundMathButtonLayout extends LinearLayout {

        private Context mContext;
        private ButtonGroup mButtonGroup;
        private AnswerButtonType mType;
        private int mIndex;
        private OnSelectedChangedListener mListener;

        private ImageView mAnswerStatusView;
        private ContentSmartView mContentSmartView;
        private ContentSmartView mAnswerRationaleView;

        public CompoundMathButtonLayout(Context context) {
            this(context, null);
        }

        public CompoundMathButtonLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            mAnswerStatusView = (ImageView) findViewById(R.id.answer_status_view);
            mContentSmartView = (ContentSmartView) findViewById(R.id.content_smart_view);
            mAnswerRationaleView = (ContentSmartView) findViewById(R.id.answer_rationale);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true keeps touches from reaching the children, so the click listener that
            // ButtonGroup sets on this layout receives them.
            return true;  // intercept touch event - we want the whole view to handle the clicks
        }

        public AnswerButtonType getType() {
            return mType;
        }

        public ImageView getAnswerStatusView() {
            return mAnswerStatusView;
        }

        public ContentSmartView getContentSmartView() {
            return mContentSmartView;
        }

        public ContentSmartView getAnswerRationaleView() {
            return mAnswerRationaleView;
        }

        /**
         * Merges the correct or incorrect attribute into the status icon's state; because those
         * two entries are added first in createButtonStates, they win over any selected or pressed
         * look.
         */
        public void setCorrect(boolean correct) {
            Debug.v(correct);

            mAnswerStatusView.setImageState(new int[]{correct ? R.attr.state_correct : R.attr.state_incorrect}, true);
            mAnswerStatusView.setContentDescription(correct ? "Correct" : "Incorrect");
        }

        /**
         * The type and index must be stored before setStates, which reads both.
         */
        public void setup(@NonNull ButtonGroup group, @NonNull AnswerButtonType type, int index) {
            Debug.v();

            mButtonGroup = group;
            mType = type;
            mIndex = index;

            setStates();
        }

        /**
         * Find the matching button/drawable/etc. states via Utils helper method
         * and set the matching states on the current answer button.
         */
        private void setStates() {
            Debug.v();

            StateListDrawable buttonImageStates = new StateListDrawable();
            boolean multiToggle = false;

            // Radio types leave multi-toggle off and checkbox types turn it on; blank text
            // completion adds no states, so its status icon gets an empty state list.
            switch (mType) {
                case TYPE_RADIO: {
                    createButtonStates(buttonImageStates, "radio", null);
                    break;
                }
                case TYPE_CHECKBOX: {
                    multiToggle = true;
                    createButtonStates(buttonImageStates, "checkbox", null);
                    break;
                }
                case TYPE_ABCD_RADIO: {
                    // For index 2 the sub name is "_2", which gives names such as
                    // icon_abcd_radio_2_selected.
                    createButtonStates(buttonImageStates, "abcd_radio", "_" + mIndex);
                    break;
                }
                case TYPE_ABCD_CHECKBOX: {
                    multiToggle = true;
                    createButtonStates(buttonImageStates, "abcd_checkbox", "_" + mIndex);
                    break;
                }
                case TYPE_BLANK_TEXT_COMPLETION:
                    // Zero width with weight 1 means the row's width comes only from its weight
                    // share of the parent.
                    setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    // The status icon is hidden for this type, so the empty drawable set below is
                    // never seen.
                    mAnswerStatusView.setVisibility(GONE);

                    int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);

                    int backgroundResId = Utils.getResourceDrawableFromString(mContext, "btn_blank_text_completion");
                    setBackground(ContextCompat.getDrawable(mContext, backgroundResId));

                    mContentSmartView.setGravity(Gravity.CENTER);
                    mContentSmartView.setPadding(padding, padding, padding, padding);
                    mContentSmartView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    break;
            }

            // The flag belongs to the whole group, so the button set up last decides the mode for
            // all of them.
            mButtonGroup.setMultiToggleEnabled(multiToggle);
            mAnswerStatusView.setImageDrawable(buttonImageStates);
        }

        /**
         * Order matters because StateListDrawable uses the first entry whose states all match:
         * correct and incorrect come first, the focused and pressed variants come before plain
         * selected, and the empty spec last is the default. For example, an enabled, selected,
         * unpressed and unfocused row skips the four pressed/focused entries and gets "_selected"
         * from the seventh.
         */
        private void createButtonStates(@NonNull StateListDrawable buttonImageStates, @NonNull String name, @Nullable String subName) {
            Debug.v(name);

            setupState(buttonImageStates, name, subName, "_correct", false, new int[]{R.attr.state_correct});
            setupState(buttonImageStates, name, subName, "_incorrect", false, new int[]{R.attr.state_incorrect});
            setupState(buttonImageStates, name, subName, "_selected", true, new int[]{android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_focused});
            setupState(buttonImageStates, name, subName, "_selected", true, new int[]{android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_pressed});
            setupState(buttonImageStates, name, subName, "_unselected", true, new int[]{android.R.attr.state_enabled, android.R.attr.state_focused});
            setupState(buttonImageStates, name, subName, "_unselected", true, new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
            setupState(buttonImageStates, name, subName, "_selected", false, new int[]{android.R.attr.state_enabled, android.R.attr.state_selected});
            setupState(buttonImageStates, name, subName, "_unselected", false, new int[]{});
        }

        private void setupState(@NonNull StateListDrawable buttonImageStates, @NonNull String name, @Nullable String subName, @Nullable String stateName, boolean checkForPressed, int[] state) {
            // With name abcd_radio, sub name "_1" and state "_selected", this gives
            // icon_abcd_radio_1_selected; every call shown passes a state name.
            String resourceName = stateName == null ? name : "icon_" + name + (subName == null ? "" : subName) + stateName;

            Debug.v("name: %s", resourceName);

            int resourceId = Utils.getResourceDrawableFromString(mContext, resourceName);
            // A missing drawable adds no entry, so a more general later entry, at worst the empty
            // default, matches instead.
            if (resourceId > 0) {
                Drawable drawable = ContextCompat.getDrawable(mContext, resourceId);
                Drawable drawableHover = null;

                if (checkForPressed) {
                    // The pressed overlay name leaves out the sub name, so one overlay such as
                    // icon_abcd_radio_pressed is shared by every index.
                    resourceName = "icon_" + name + "_pressed";
                    Debug.v("pressed: %s", resourceName);
                    resourceId = Utils.getResourceDrawableFromString(mContext, resourceName); // check for a combined _pressed asset
                    if (resourceId > 0) {
                        drawableHover = ContextCompat.getDrawable(mContext, resourceId);
                    }
                }
                if (drawableHover != null) {
                    Drawable[] layers = new Drawable[]{drawable, drawableHover};
                    // LayerDrawable draws the base image first and the pressed overlay on top of
                    // it.
                    drawable = new LayerDrawable(layers);
                }
                buttonImageStates.addState(state, drawable);
            }
        }

        public void setOnSelectedChangedListener(OnSelectedChangedListener l) {
            Debug.v();
            mListener = l;
        }

        @Override
        public void setSelected(boolean selected) {
            Debug.v(selected);

            mAnswerStatusView.setSelected(selected);
            mAnswerStatusView.setContentDescription(selected ? "Selected" : "Unselected");

            // ViewGroup.setSelected passes the flag to children, so before the super call below
            // the content view still holds the previous value; this detects a real change.
            boolean isSelected = mContentSmartView.isSelected();
            if (isSelected != selected) {
                // Pins the current measured height as a minimum so that re-rendering the text
                // cannot make the row shorter than it was.
                mContentSmartView.setMinimumHeight(mContentSmartView.getMeasuredHeight());
                if (mType == AnswerButtonType.TYPE_BLANK_TEXT_COMPLETION) {
                    mContentSmartView.setTextColor(selected ? ContextCompat.getColor(mContext, R.color.color_text_primary) : ContextCompat.getColor(mContext, R.color.color_text_secondary));
                }
                mContentSmartView.setTextTypeFace(selected ? Typeface.BOLD : Typeface.NORMAL);
                mContentSmartView.refreshText();
            }

            // Notified before super.setSelected, so the listener runs while the children still
            // show the old selected flag.
            if (mListener != null) {
                mListener.onSelectedChanged(this, selected);
            }

            // Passing the flag on to the children updates the content view's selected state, which
            // the comparison above reads on the next call.
            super.setSelected(selected);
        }
    }

    private Context mContext;
    private ButtonGroup mButtonGroup;
    private AnswerButtonType mType;
    private int mIndex;
    private CompoundMathButtonLayout mView;

    private CompoundMathButton(Context context, ButtonGroup group, AnswerButtonType type, int index) {
        Debug.v();

        mContext = context;
        mButtonGroup = group;
        mType = type;
        mIndex = index;

        // Inflated with the group as parent to get layout params, but not attached, because
        // addButton adds the view and adding a view that already has a parent throws.
        mView = (CompoundMathButtonLayout) LayoutInflater.from(mContext).inflate(R.layout.multiple_choice_answer_row, mButtonGroup, false);
        // Setup runs before the row is added, so its drawables and the group's toggle mode are set
        // before it can be clicked.
        mView.setup(mButtonGroup, mType, mIndex);
        mButtonGroup.addButton(mView);
    }

    /**
     * Only way to build one, because the constructor is private; the row is already in the group
     * when this returns.
     */
    public static CompoundMathButton createNew(@NonNull Context context, @NonNull ButtonGroup group, @NonNull AnswerButtonType type, int index) {
        return new CompoundMathButton(context, group, type, index);
    }

    public CompoundMathButton setTextSize(int textSize) {
        Debug.v(textSize);

        ContentSmartView method = mView.getContentSmartView();
        method.setTextSize(textSize);
        return this;
    }

    public CompoundMathButton setTextColor(int textColor) {
        Debug.v(textColor);

        ContentSmartView method = mView.getContentSmartView();
        method.setTextColor(textColor);
        return this;
    }

    public CompoundMathButton setTag(Object tag) {
        Debug.v(tag);

        mView.setTag(tag);
        return this;
    }

    public CompoundMathButton setOnSelectedChangedListener(OnSelectedChangedListener l) {
        Debug.v(l);

        mView.setOnSelectedChangedListener(l);
        return this;
    }

    public CompoundMathButton setContentDescription(String contentDescription) {
        Debug.v(contentDescription);

        mView.setContentDescription(contentDescription);
        return this;
    }

    public CompoundMathButton setSelected(boolean selected) {
        Debug.v(selected);

        mView.setSelected(selected);
        return this;
    }

    /**
     * The rationale view is made visible on every call, whatever text is passed.
     */
    public CompoundMathButton setAnswerRationale(final String answerRationale) {
        Debug.v(answerRationale);

        ContentSmartView answerRationaleView = mView.getAnswerRationaleView();
        answerRationaleView.setText(answerRationale);
        answerRationaleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns nothing, so it ends a setter chain.
     */
    public void setCorrect(boolean correct) {
        Debug.v(correct);

        mView.setCorrect(correct);
    }

    /**
     * Sets the answer text and uses it as the content description.
     */
    public void buildWithText(final String text) {
        Debug.v(text);

        ContentSmartView contentSmartView = mView.getContentSmartView();
        contentSmartView.setText(text);
        contentSmartView.setContentDescription(text);
    }

    public CompoundMathButtonLayout getView() {
        return mView;
    }
}

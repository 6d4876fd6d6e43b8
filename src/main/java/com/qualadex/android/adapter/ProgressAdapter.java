package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryListHeader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressCircle;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Adapter for displaying the category, item, and subcategory data (from {@link
 * CategoryInfoHolder} class) in the progress view.
 */
public class ProgressAdapter extends BaseHeaderRecyclerAdapter {

    // - Variables - (Private) ---------------------------------------------------------------------

    private FragmentManager mChildFragmentManager;

    private ArrayList<CategoryInfo> mCategories = new ArrayList<>();

    /**
     * These hold the values shown by the last header bind. The next bind animates from them, so
     * the first bind counts up from 0.
     */
    private int mPercentComplete = 0;
    private int mUnanswered = 0;
    private int mStreak = 0;
    private int mDontknow = 0;
    private int mSomewhatknow = 0;
    private int mKnow = 0;
    private int mFavorite = 0;
    private int mAnsweredCorrectly = 0;
    private int mTotalAnswered = 0;
    private int mTimeMinutes = 0;
    private int mTimeSeconds = 0;

    private NavigationItemAsset mNavigationItemAsset;
    private CategoryInfo mCategoryInfo;

    // - Inner Classes - (Static) ------------------------------------------------------------------

    /**
     * Class used to apply the header view to the progress view.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView mUnanswered;
        TextView mDontknow;
        TextView mSomewhatknow;
        TextView mKnow;
        TextView mFavorite;
        ProgressCircle mCircleProgress;
        TextView mPercentComplete;
        TextView mStreak;
        TextView mTimeMinutes;
        TextView mTimeSeconds;
        TextView mAnsweredCorrectly;
        TextView mTotalAnswered;

        /**
         * Constructor for header view holder.  Assigns all of the references to their
         * corresponding views from the progress fragment header.
         * @param view      header view to apply to the page
         */
        public ViewHolderHeader(View view) {
            super(view);

            // remove button backgrounds
            final View flashcardFilter = view.findViewById(R.id.btn_filter_unanswered);
            flashcardFilter.setBackground(null);
            final View favoritesFilter = view.findViewById(R.id.btn_filter_dontknow);
            favoritesFilter.setBackground(null);
            final View questionsFilter = view.findViewById(R.id.btn_filter_somewhatknow);
            questionsFilter.setBackground(null);
            final View unansweredFilter = view.findViewById(R.id.btn_filter_know);
            unansweredFilter.setBackground(null);
            final View answeredFilter = view.findViewById(R.id.btn_filter_bookmark);
            answeredFilter.setBackground(null);

            // link up views
            mUnanswered = (TextView)view.findViewById(R.id.tag_text_unanswered);
            mDontknow = (TextView)view.findViewById(R.id.tag_text_dont_know);
            mSomewhatknow = (TextView)view.findViewById(R.id.tag_text_somewhat_know);
            mKnow = (TextView)view.findViewById(R.id.tag_text_know);
            mFavorite = (TextView)view.findViewById(R.id.tag_text_bookmark);

            mCircleProgress = (ProgressCircle)view.findViewById(R.id.total_progress);
            mPercentComplete = (TextView)view.findViewById(R.id.lbl_percent_complete);
            mStreak = (TextView)view.findViewById(R.id.lbl_longest_streak);
            mTimeMinutes = (TextView)view.findViewById(R.id.lbl_time_minutes);
            mTimeSeconds = (TextView)view.findViewById(R.id.lbl_time_seconds);
            mAnsweredCorrectly = (TextView)view.findViewById(R.id.lbl_answered_correctly);
            mTotalAnswered = (TextView)view.findViewById(R.id.lbl_total_answered);
        }
    }

    /**
     * Class used to apply the item view to the progress view.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {
        View mMainView;
        TextView mCategoryName;
        TextView mStrength;
        ImageView mMore;

        ProgressMeter mBar;
        TextView mPercentComplete;

        /**
         * Constructor for item view holder.  Assigns all of the references to their
         * corresponding views from the progress fragment item.
         * @param view      item view to apply to the page
         */
        public ViewHolderItem(View view) {
            super(view);

            mMainView = view.findViewById(R.id.holder);
            mCategoryName = (TextView)view.findViewById(R.id.category);
            mStrength = (TextView)view.findViewById(R.id.strength);
            mMore = (ImageView)view.findViewById(R.id.more);

            mBar = (ProgressMeter)view.findViewById(R.id.bar);
            mPercentComplete = (TextView)view.findViewById(R.id.lbl_percent_complete);
        }
    }

    // - Methods - (Public) ------------------------------------------------------------------------

    /**
     * Public constructor for the progress view adapter.  Sets the local reference to the
     * child fragment manager and provide all of the information needed to display the correct
     * data in the view.
     * @param context               context from the fragment using the adapter
     * @param childFragmentManager  fragment manager used to show or replace the next fragment
     * @param navigationItemAsset   parent navigation item passed through the scope
     * @param categoryInfoHolder    all of the information collected to display in the views
     * @param categoryInfo          the current category passed through
     */
    public ProgressAdapter(Context context, FragmentManager childFragmentManager,
            NavigationItemAsset navigationItemAsset, CategoryInfoHolder categoryInfoHolder,
            CategoryInfo categoryInfo) {
        // categoryInfo is null at the top level. bindHeaderView then falls back to the app-wide
        // streak.
        super(context);
        mChildFragmentManager = childFragmentManager;
        // mCategories stays empty until updateHeader runs, so only the header shows at first.
        mCategoryInfoHolder = categoryInfoHolder;
        mNavigationItemAsset = navigationItemAsset;
        mCategoryInfo = categoryInfo;
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.fragment_progress_header, parent, false);
        return new ViewHolderHeader(view);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolderItem(ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.progress_category_row, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    protected void bindHeaderView(RecyclerView.ViewHolder holder) {
        Debug.v();
        final ViewHolderHeader viewHolderHeader = (ViewHolderHeader)holder;

        // set the default strings and values if necessary
        if(getItemCount() == 1) {
            // the only item is the header so no data yet
            viewHolderHeader.mPercentComplete.setText(mContext.getString(R.string.value_percent, 0));
            viewHolderHeader.mAnsweredCorrectly.setText(mContext.getString(R.string.correct_slash, 0));
            viewHolderHeader.mTotalAnswered.setText(mContext.getString(R.string.total_correct, 0));
            viewHolderHeader.mTimeMinutes.setText(mContext.getString(R.string.time_minutes, 0));
            viewHolderHeader.mTimeSeconds.setText(mContext.getString(R.string.time_seconds, 0));
            viewHolderHeader.mStreak.setText(mContext.getString(R.string.number_questions, 0));
        } else {
            // set the values
            final int percentCorrect = Math.round(100f / (mCategoryInfoHolder.allCorrect
                    + mCategoryInfoHolder.allIncorrect) * mCategoryInfoHolder.allCorrect);
            // When nothing has been answered yet, the sum is 0 and the average falls back to 0.
            // The percentage computed above needs no guard: 100f / 0 gives Infinity, times 0 gives
            // NaN, and Math.round(NaN) returns 0. For example, an allTime of 400 over 5 answers
            // gives 80, which shows as 1 minute and 20 seconds.
            final int timeAvg = (mCategoryInfoHolder.allCorrect + mCategoryInfoHolder.allIncorrect) > 0 ?
                    (int)(mCategoryInfoHolder.allTime / (mCategoryInfoHolder.allCorrect
                    + mCategoryInfoHolder.allIncorrect)) : 0;
            // Inside a category the streak belongs to that category; at the top level the app-wide
            // longest streak is used. A streak of exactly 1 picks the singular string.
            final int streak = mCategoryInfo != null ?
                    mCategoryInfo.longestStreak : AssetHelper.getLongestStreak(mContext);

            // set the data for the percentage circle
            viewHolderHeader.mCircleProgress.setInitialValue(mPercentComplete);
            // The circle starts from the previously shown percentage and moves to the new one,
            // matching the text animations.
            viewHolderHeader.mCircleProgress.setProgress(percentCorrect);

            // make a set of animations for the various fields to change as a group
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                animateValue(mPercentComplete, percentCorrect, viewHolderHeader.mPercentComplete, mContext.getString(R.string.value_percent)),
                animateValue(mUnanswered, mCategoryInfoHolder.allUnansweredTotal, viewHolderHeader.mUnanswered, null),
                animateValue(mDontknow, mCategoryInfoHolder.allRedTotal, viewHolderHeader.mDontknow, mContext.getString(R.string.lone_number)),
                animateValue(mSomewhatknow, mCategoryInfoHolder.allYellowTotal, viewHolderHeader.mSomewhatknow, mContext.getString(R.string.lone_number)),
                animateValue(mKnow, mCategoryInfoHolder.allGreenTotal, viewHolderHeader.mKnow, mContext.getString(R.string.lone_number)),
                animateValue(mFavorite, mCategoryInfoHolder.allSavedTotal, viewHolderHeader.mFavorite, mContext.getString(R.string.lone_number)),
                animateValue(mAnsweredCorrectly, mCategoryInfoHolder.allCorrect, viewHolderHeader.mAnsweredCorrectly, mContext.getString(R.string.correct_slash)),
                animateValue(mTotalAnswered, mCategoryInfoHolder.allCorrect + mCategoryInfoHolder.allIncorrect, viewHolderHeader.mTotalAnswered, mContext.getString(R.string.total_correct)),
                animateValue(mTimeMinutes, timeAvg / 60, viewHolderHeader.mTimeMinutes, mContext.getString(R.string.time_minutes)),
                animateValue(mTimeSeconds, timeAvg % 60, viewHolderHeader.mTimeSeconds, mContext.getString(R.string.time_seconds)),
                animateValue(mStreak, streak, viewHolderHeader.mStreak, mContext.getString(streak == 1 ?
                        R.string.single_question : R.string.number_questions))
            );
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Every field animates together with one shared duration and interpolator, so all the
            // numbers settle at the same moment.
            animatorSet.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
            animatorSet.start();

            // update the values
            mPercentComplete = percentCorrect;
            // These assignments must follow the animateValue calls. The animations read the old
            // field values as their start points, so updating first would animate each value from
            // itself.
            mUnanswered = mCategoryInfoHolder.allUnansweredTotal;
            mDontknow = mCategoryInfoHolder.allRedTotal;
            mSomewhatknow = mCategoryInfoHolder.allYellowTotal;
            mKnow =  mCategoryInfoHolder.allGreenTotal;
            mFavorite = mCategoryInfoHolder.allSavedTotal;
            mAnsweredCorrectly = mCategoryInfoHolder.allCorrect;
            mTotalAnswered = mCategoryInfoHolder.allCorrect + mCategoryInfoHolder.allIncorrect;
            mTimeMinutes = timeAvg / 60;
            mTimeSeconds = timeAvg % 60;
            mStreak = streak;
        }
    }

    /**
     * Constructs an animation to animate an integer to a new value, displaying the integer
     * in the provided text view.  If the string is null, it is set to the text as it would be
     * normally.  Otherwise, it is inserted into the string using {@link String#format(String, Object...)}.
     * @param oldValue the old value
     * @param newValue the new value
     * @param textView the view to modify
     * @param string the formatting string
     * @return the Animator to perform these operations
     */
    private Animator animateValue(int oldValue, int newValue, @NonNull final TextView textView,
            @Nullable final String string) {
        // The animated value is an Integer. With a null format string it is shown as a plain
        // number; otherwise it is passed to String.format as the single argument.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(oldValue, newValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(
                        string == null ?
                                String.valueOf(animation.getAnimatedValue()) :
                                String.format(string, animation.getAnimatedValue())
                );
            }
        });
        return valueAnimator;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        Debug.v();

        final ViewHolderItem viewHolder = (ViewHolderItem)holder;
        final CategoryInfo categoryInfo = mCategories.get(position);

        // clear the previous data
        viewHolder.mBar.clearProgressBar();

        // set data
        viewHolder.mCategoryName.setText(categoryInfo.categoryAsset.getName());
        // The more icon and the tap action appear only when there are subcategories to drill into.
        // INVISIBLE keeps the icon's space so rows stay aligned.
        if (categoryInfo.subcategoryInfos.size() > 0) {
            viewHolder.mMore.setVisibility(View.VISIBLE);
            viewHolder.mMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debug.v();
                    // Opens a nested progress view for the tapped category through the child
                    // fragment manager, which gives the subcategory breakdown.
                    FragmentFactory.commitFragment(mChildFragmentManager, ProgressFragment.newInstance(mNavigationItemAsset, categoryInfo));
                }
            });
        } else {
            viewHolder.mMore.setVisibility(View.INVISIBLE);
            viewHolder.mMainView.setOnClickListener(null);
        }
        viewHolder.mStrength.setText(categoryInfo.label);
        // A category with no answers gives 100f / 0 * 0, which is NaN and rounds to 0, so it shows
        // "0%" rather than failing. For example, 3 correct and 1 incorrect gives 75.
        final int percentageCorrect = Math.round(100f / (categoryInfo.correct + categoryInfo.incorrect) * categoryInfo.correct);
        Debug.v("percentageCorrect: %d", percentageCorrect);
        // Locale.getDefault sets the digits; "%d%%" gives, for example, "75%".
        viewHolder.mPercentComplete.setText(String.format(Locale.getDefault(), "%d%%", percentageCorrect));

        // set appropriate progress values
        viewHolder.mBar.updateProgressBar(mContext, true,
                categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green,
                categoryInfo.red, categoryInfo.yellow, categoryInfo.green);
    }

    /**
     * List data comes from updateHeader instead, which builds mCategories from the
     * CategoryInfoHolder.
     */
    @Override
    public <T extends BaseAsset> void updateList(ArrayList<T> data) {
        // do nothing
    }

    @Override
    public void updateHeader(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        // A null holder keeps the current holder and list, but the adapter is still notified.
        if(categoryInfoHolder != null) {
            // save category info holder
            mCategoryInfoHolder = categoryInfoHolder;

            // clear out the previous list
            mCategories.clear();

            // split data into answered and unanswered categories
            final ArrayList<CategoryInfo> answeredCategoryData = new ArrayList<>();
            final ArrayList<CategoryInfo> unansweredCategoryData = new ArrayList<>();
            for (final CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
                // Do not display category headers.
                if (!(categoryInfo instanceof CategoryListHeader)) {
                    // Any answer, right or wrong, counts as answered. Mnemonic categories with
                    // answers are therefore still shown.
                    if(categoryInfo.correct > 0 || categoryInfo.incorrect > 0) {
                        answeredCategoryData.add(categoryInfo);
                    } else {
                        // Do not display unanswered mnemonic categories.
                        if (!"mnemonic_categories".equals(categoryInfo.navigationDestination)) {
                            unansweredCategoryData.add(categoryInfo);
                        }
                    }
                }
            }

            // sort the answered list by percent in descending order
            Collections.sort(answeredCategoryData, new Comparator<CategoryInfo>() {
                @Override
                public int compare(CategoryInfo lhs, CategoryInfo rhs) {
                    // Only answered categories reach this list, so the divisor is always above 0
                    // here. Higher percentages sort first, so index 0 is the strongest and the
                    // last index is the weakest. Collections.sort is stable, so equal percentages
                    // keep their input order.
                    final double l = 100d / (lhs.correct + lhs.incorrect) * lhs.correct;
                    final double r = 100d / (rhs.correct + rhs.incorrect) * rhs.correct;
                    return l < r ? 1 : l > r ? -1 : 0;
                }
            });

            // label available items as weakest and strongest as appropriate
            if (answeredCategoryData.size() > 0) {
                // Weakest is set before strongest, so when only one category has answers it ends
                // up labelled strongest.
                answeredCategoryData.get(answeredCategoryData.size() - 1).label
                        = mContext.getResources().getString(R.string.weakest);
                answeredCategoryData.get(0).label = mContext.getResources().getString(R.string.strongest);
            }

            // combine into the main array to display
            mCategories.addAll(answeredCategoryData);
            // Answered categories come first in percentage order. Unanswered ones follow in their
            // original order.
            mCategories.addAll(unansweredCategoryData);
        }

        // notify data set changed
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row. A count of 1 means no categories are loaded, which
        // bindHeaderView treats as no data yet.
        return mCategories.size() + 1;
    }
}

package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.model.CategoryInfoHolder;

/**
 * Base for adapters that show one header row above their items. Position 0 is the header; item
 * positions are passed to bindItemView without it, so item 0 sits at adapter position 1 and
 * getItemCount has to count the header too.
 */
abstract public class BaseHeaderRecyclerAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_HEADER = 0;

    /**
     * The stats shown in the header. It starts empty, so a header bound before updateHeader shows
     * zeros.
     */
    public CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder(CategoryInfoHolder.State.ALL, null);

    public BaseHeaderRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        }
        return createViewHolderItem(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Debug.v(position);

        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeaderView(holder);
        } else {
            bindItemView(holder, position - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Builds an animation that counts the text view up from 0 to the value. Each step shows the
     * string resource formatted with the current number, for example R.string.value_percent.
     *
     * @param value the number to end on
     * @param stringResId a format string with one integer argument
     * @param textView the view to update
     * @return the animator, not yet started
     */
    public Animator animateNumber(int value, @StringRes final int stringResId, @NonNull final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(mContext.getString(stringResId, animation.getAnimatedValue()));
            }
        });
        return valueAnimator;
    }

    abstract protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);
    abstract protected void bindHeaderView(RecyclerView.ViewHolder holder);
    abstract public void updateHeader(CategoryInfoHolder categoryInfoHolder);
}

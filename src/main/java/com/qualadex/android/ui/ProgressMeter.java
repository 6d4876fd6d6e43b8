/*
 * Shows a horizontal bar split into coloured segments whose widths are percentages. initialize
 * inflates the layout, finds the holder row, gives it a weight sum of 100 and installs three
 * default accent colours. setColors rebuilds one child view per colour. updateProgressBar turns
 * each count against a total into a percentage weight, then sets or animates it, and
 * clearProgressBar sets every weight to zero. Segments are matched to counts by child position, so
 * setColors must have made at least as many children as the number of counts passed.
 */
package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ProgressMeter extends LinearLayout {

    private LinearLayout mProgressBarHolder;

    public ProgressMeter(Context context) {
        super(context);
        initialize(context);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        inflate(context, R.layout.progress_meter, this);

        mProgressBarHolder = (LinearLayout) findViewById(R.id.progress_bar);
        // With a sum of 100, each child's weight reads as its percentage of the width; weights
        // that add up to less than 100 leave the rest of the row empty.
        mProgressBarHolder.setWeightSum(100f);

        // Set default colors
        setColors(context, new int[] {
                ContextCompat.getColor(context, R.color.color_accent_two),
                ContextCompat.getColor(context, R.color.color_accent_three),
                ContextCompat.getColor(context, R.color.color_accent_four)
        }, null);
    }

    /**
     * @param colorValues the colors used
     * @param percentages the percentages used for each colorValue supplied above (can be null or can contain the
     *  same number of values as colorValues!)
     */
    public void setColors(@NonNull Context context, @NonNull int[] colorValues, @Nullable float[] percentages) {
        Debug.v("colorValues: %s, percentages: %s", Arrays.toString(colorValues), Arrays.toString(percentages));

        // Old segments are dropped so that each call replaces the bar instead of appending to it.
        mProgressBarHolder.removeAllViews();

        View v;
        LinearLayout.LayoutParams parms;

        for (int i = 0; i < colorValues.length; i++) {
            v = new View(context);
            v.setBackgroundColor(colorValues[i]);
            // A width of zero lets the weight alone decide each segment's width.
            parms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            if (percentages != null) {
                // percentages needs an entry for every colour; when it is null the weight stays 0
                // and the segment starts with no width.
                parms.weight = percentages[i];
            }
            v.setLayoutParams(parms);
            mProgressBarHolder.addView(v);
        }

        Debug.v(mProgressBarHolder.getChildCount());
    }

    public void clearProgressBar() {
        if (mProgressBarHolder != null) {
            final int numberOfColors = mProgressBarHolder.getChildCount();

            View v;
            LinearLayout.LayoutParams parms;

            for (int i = 0; i < numberOfColors; i++) {
                v = mProgressBarHolder.getChildAt(i);
                parms = (LinearLayout.LayoutParams) v.getLayoutParams();
                // Setting the params again makes the holder lay out with the new weight.
                parms.weight = 0f;
                v.setLayoutParams(parms);
            }
        }
    }

    /**
     * @param counts the count values for each block (relative to total)
     */
    public void updateProgressBar(@NonNull Context context, boolean animate, int total, int... counts) {
        Debug.v("total: %d", total);

        AnimatorSet as = new AnimatorSet();

        ArrayList<Animator> animations = new ArrayList<>();

        int numberOfSegments = counts.length;

        for (int i = 0; i < numberOfSegments; i++) {

            LinearLayout.LayoutParams parms;
            // There must be a child at index i; counts longer than the child list leave v null
            // here.
            final View v = mProgressBarHolder.getChildAt(i);
            parms = (LinearLayout.LayoutParams) v.getLayoutParams();
            final LinearLayout.LayoutParams finalParms = parms;

            final float startWeight = parms.weight;
            // For example, 3 of 12 gives 25, a quarter of the row.
            final float finalWeight = getProgressPercentage(counts[i], total);

            Debug.v("startWeight: %s", startWeight);

            // Segments already at their target get no animator and are left as they are.
            if (startWeight != finalWeight) {
                if (animate) {
                    ValueAnimator animation = ValueAnimator.ofFloat(startWeight, finalWeight);
                    animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // The eased fraction is applied to this segment's own range by hand; a
                            // start of 10, a final of 30 and a fraction of 0.5 give 20.
                            float updatedWeight = valueAnimator.getAnimatedFraction();

                            Debug.v("updatedWeight: %s", updatedWeight);

                            float currentWeight = (finalWeight - startWeight) * updatedWeight + startWeight;
                            finalParms.weight = currentWeight;
                            v.setLayoutParams(finalParms);
                        }
                    });
                    animations.add(animation);
                } else {
                    parms.weight = finalWeight;
                    v.setLayoutParams(parms);
                }
            }
        }

        // When animate is false, or nothing changed, the list is empty and the set has nothing to
        // play.
        as.playTogether(animations);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        // The one duration and interpolator set here apply to every segment animation, so all
        // segments move in step.
        as.setDuration(context.getResources().getInteger(R.integer.animation_duration));
        as.start();
    }

    private float getProgressPercentage(int count, int total) {
        // A total of 0 yields 0 instead of dividing by zero.
        return (total == 0)
                ? 0
                : ((float) count) / total * 100f;
    }
}

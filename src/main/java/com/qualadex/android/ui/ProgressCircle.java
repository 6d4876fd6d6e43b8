/*
 * Draws a circular progress ring: a faint full circle as the track, and a round-capped arc that
 * starts at the top and sweeps clockwise in proportion to a progress value from 0 to 100. Every
 * constructor calls initialize, which builds both stroke paints and one reusable rectangle. onDraw
 * fits that rectangle to the view, then paints the track and the arc over it. setInitialValue
 * jumps straight to a value, while setProgress animates from the value shown now to the target and
 * redraws on each step.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.qualadex.android.R;

public class ProgressCircle extends FrameLayout {

    // Progress (0 to 100)
    private float mCurrentProgress = 0.0f;

    protected Paint mForegroundPaint;
    protected Paint mBackgroundPaint;

    private RectF mLayoutRect;
    private float mStrokeWidth;

    public ProgressCircle(Context context) {
        super(context);
        initialize(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        // A FrameLayout skips onDraw by default, so without this the ring would never be painted.
        setWillNotDraw(false);
        mStrokeWidth = context.getResources().getDimension(R.dimen.progress_circle_stroke_width);

        mForegroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeWidth(mStrokeWidth);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setColor(ContextCompat.getColor(context, R.color.color_primary));

        mBackgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.color_primary_10_transparent));

        mLayoutRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle is inset by the stroke width because the stroke is centred on the arc's
        // path and would otherwise be clipped at the view edges; it is recomputed on each draw so
        // size changes take effect.
        mLayoutRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);
        canvas.drawArc(mLayoutRect,
                0, 360, // full circle
                false, mBackgroundPaint);

        // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(mLayoutRect,
                -90, getDegrees(mCurrentProgress),
                false, mForegroundPaint);
    }

    /**
     * Converts a progress percentage to a degree
     */
    protected float getDegrees(float progress) {
        // For example, 25 gives 90 degrees, a quarter ring; values above 100 sweep past a full
        // circle.
        return (progress / 100) * 360;
    }

    public void setInitialValue(float percentage) {
        mCurrentProgress = percentage;
        postInvalidate();
    }

    /**
     * @param progress Progress percentage (0 to 100)
     */
    public void setProgress(final float progress) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentProgress = (Float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
        // This replaces the 0 start set above, so the animation begins at the value shown now;
        // moving from 40 to 70 animates 40 to 70, not 0 to 70.
        animator.setFloatValues(mCurrentProgress, progress);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
        animator.start();
    }

}

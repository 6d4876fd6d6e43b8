package com.qualadex.android.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom Viewpager to dynamically enable or disable ViewPaging behavior.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    /**
     * For paging purposes.
     */
    private float startDragX;

    /**
     * If true, disable ViewPager Paging from the right.
     */
    private boolean pagingRightLimited = false;

    /**
     * Used as the pagingRightLimit position down the ViewPager.
     */
    private int pagingRightLimit = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When performPagingBehavior is false, the ViewPager's own handler is skipped by
        // short-circuit, so a blocked event is neither intercepted nor scrolled.
        return performPagingBehavior(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return performPagingBehavior(event) && super.onTouchEvent(event);
    }

    /**
     * Use this method to enable or disable paging.
     *
     * @param pagingEnabled If true, enable paging.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * Use this method to enable or disable right paging from where the ViewPager is.
     *
     * @param pagingRightLimited If true, do not allow paging to the right beyond the current item.
     */
    public void setPagingRightLimited(boolean pagingRightLimited) {
        this.pagingRightLimited = pagingRightLimited;

        if (pagingRightLimited) {
            // The limit is captured at the item showing when the limit is switched on.
            setPagingRightLimit(getCurrentItem());
        }
    }

    public int getPagingRightLimit() {
        return pagingRightLimit;
    }

    public void setPagingRightLimit(int pagingRightLimit) {
        this.pagingRightLimit = pagingRightLimit;
    }

    /**
     * True means the ViewPager may handle the event. Disabled paging always yields false.
     */
    private boolean performPagingBehavior(MotionEvent event) {

        boolean restrictScroll = false;

        // Check if we are allowing paging
        if (pagingEnabled) {

            // Check if we have any paging right limit restrictions for the ViewPager
            // and if our current position is already at the paging limit
            if (pagingRightLimited && getCurrentItem() == pagingRightLimit) {

                float currentDragX = event.getX();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // The start point is only recorded on a DOWN made while at the limit.
                        startDragX = currentDragX;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A finger moving left heads to the next page, which is blocked. Moving
                        // right stays allowed.
                        if (startDragX > currentDragX) {

                            // Scrolling from right to left.
                            // Restrict ViewPager Scrolling if we have a right paging limit
                            restrictScroll = true;
                        }
                        break;

                    default:
                        break;
                }
            }

            // By default, we allow ViewPager paging if we didn't restrict scroll
            return !restrictScroll;
        }

        return false;
    }
}

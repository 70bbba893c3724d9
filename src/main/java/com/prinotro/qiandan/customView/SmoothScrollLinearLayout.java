/*
 * LinearLayout whose own scroll can be animated. Each smoothScroll method starts the shared
 * Scroller and invalidates. computeScroll, which runs during drawing, then applies the Scroller's
 * current position through onSmoothScrolling and posts another redraw until the scroll finishes.
 * The By variants take a start point and deltas, while the To variants work out the deltas from
 * the current scroll; overloads without a duration use the Scroller's default.
 */
package com.prinotro.qiandan.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SmoothScrollLinearLayout extends LinearLayout {

    private Scroller mScroller;

    public SmoothScrollLinearLayout(final Context context) {

        super(context);
        initScroller(context);
    }

    public SmoothScrollLinearLayout(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        initScroller(context);
    }

    public SmoothScrollLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void initScroller(final Context context) {

        mScroller = new Scroller(context);
    }

    public Scroller getScroller() {

        return mScroller;
    }

    /**
     * The start is given explicitly, so an animation can begin from a position other than the
     * current scroll.
     */
    public void smoothScrollBy(final int startX, final int startY, final int dx, final int dy) {

        mScroller.startScroll(startX, startY, dx, dy);
        invalidate();
    }

    public void smoothScrollBy(final int dx, final int dy) {

        smoothScrollBy(getScrollX(), getScrollY(), dx, dy);
    }

    public void smoothScrollTo(final int endX, final int endY) {

        // For example, at scrollY -120, smoothScrollTo(0, 0) scrolls by dy +120.
        smoothScrollBy(getScrollX(), getScrollY(), endX - getScrollX(), endY - getScrollY());
    }

    public void smoothScrollBy(final int startX, final int startY, final int dx, final int dy, final int duration) {

        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    public void smoothScrollBy(final int dx, final int dy, final int duration) {

        smoothScrollBy(getScrollX(), getScrollY(), dx, dy, duration);
    }

    public void smoothScrollTo(final int endX, final int endY, final int duration) {

        smoothScrollBy(getScrollX(), getScrollY(), endX - getScrollX(), endY - getScrollY(), duration);
    }

    @Override
    public void computeScroll() {

        super.computeScroll();
        // computeScrollOffset returns false once the scroll has finished, which ends the redraw
        // loop.
        if (mScroller.computeScrollOffset()) {
            onSmoothScrolling(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Called on each animation step; subclasses can override it. By default it scrolls to the
     * Scroller's current position, which equals the coordinates passed in.
     */
    protected void onSmoothScrolling(final int currX, final int currY) {

        scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
    }

}

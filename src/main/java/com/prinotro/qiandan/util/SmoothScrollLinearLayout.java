/*
 * Animates this layout's own scroll offset with a Scroller. Each smoothScrollBy or smoothScrollTo
 * overload starts the scroller and invalidates. Each computeScroll then advances the scroller,
 * passes the current position to onSmoothScrolling and requests another frame until the scroll
 * finishes.
 */
package com.prinotro.qiandan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * @class: SmoothScrollLinearLayout 
 * @description: 平滑滚动线性布局 
 */
public class SmoothScrollLinearLayout extends LinearLayout {

    private Scroller mScroller;

    public SmoothScrollLinearLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public SmoothScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SmoothScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void initScroller(Context context) {
        mScroller = new Scroller(context);
    }

    public Scroller getScroller() {
        return mScroller;
    }

    public void smoothScrollBy(int startX, int startY, int dx, int dy) {
        // Without a duration argument, the Scroller's default duration is used.
        mScroller.startScroll(startX, startY, dx, dy);
        // Invalidating triggers the draw pass that calls computeScroll; without it the animation
        // would not start until some other redraw.
        invalidate();
    }

    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy);
    }

    public void smoothScrollTo(int fx, int fy) {
        // A target is turned into a delta, e.g. scrollX 40 and fx 100 give dx 60.
        smoothScrollBy(getScrollX(), getScrollY(), fx - getScrollX(), fy - getScrollY());
    }

    public void smoothScrollBy(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    public void smoothScrollBy(int dx, int dy, int duration) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy, duration);
    }

    public void smoothScrollTo(int fx, int fy, int duration) {
        smoothScrollBy(getScrollX(), getScrollY(), fx - getScrollX(), fy - getScrollY(), duration);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (mScroller.computeScrollOffset()) {
            onSmoothScrolling(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps frames coming while the scroller still reports movement.
            postInvalidate();
        }
    }

    protected void onSmoothScrolling(int cx, int cy) {
        // Overriding this without calling super leaves the actual scroll offset unchanged.
        scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
    }

}

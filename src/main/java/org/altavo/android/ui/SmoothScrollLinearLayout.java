/*
 * Adds Scroller-driven animated scrolling to a LinearLayout. Each smoothScroll method starts the
 * Scroller from the current or a given position and invalidates. During drawing, computeScroll
 * then advances the Scroller, applies the position through onSmoothScrolling and posts another
 * invalidate until the animation ends.
 */
package org.altavo.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SmoothScrollLinearLayout extends LinearLayout {
    
    private Scroller scroller;

    public SmoothScrollLinearLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public SmoothScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    @SuppressLint("NewApi")
    public SmoothScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }
    
    private void initScroller(Context context) {
        scroller = new Scroller(context);
    }
    
    public Scroller getScroller() {
        return scroller;
    }
    
    public void smoothScrollBy(int startX, int startY, int dx, int dy) {
        scroller.startScroll(startX, startY, dx, dy);
        invalidate();
    }
    
    public void smoothScrollBy(int dx, int dy) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy);
    }
    
    /**
     * Turns an absolute target into deltas. Example: at scrollX 100, a target of 300 gives dx 200.
     */
    public void smoothScrollTo(int x, int y) {
        smoothScrollBy(getScrollX(), getScrollY(), x-getScrollX(), y-getScrollY());
    }
    
    /**
     * Duration is in milliseconds. The overloads without it use the Scroller's default duration.
     */
    public void smoothScrollBy(int startX, int startY, int dx, int dy, int duration) {
        scroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }
    
    public void smoothScrollBy(int dx, int dy, int duration) {
        smoothScrollBy(getScrollX(), getScrollY(), dx, dy, duration);
    }
    
    public void smoothScrollTo(int x, int y, int duration) {
        smoothScrollBy(getScrollX(), getScrollY(), x-getScrollX(), y-getScrollY(), duration);
    }
    
    @Override 
    public void computeScroll() { 
        super.computeScroll();
        // computeScrollOffset returns false once the animation is done, which ends the redraw
        // loop.
        if (scroller.computeScrollOffset()) {
            onSmoothScrolling(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }  
    }
    
    /**
     * Subclasses may override this to react to each step. This version ignores its arguments and
     * reads the Scroller's current position, which carries the same values.
     */
    protected void onSmoothScrolling(int x, int y) {
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
    }

}

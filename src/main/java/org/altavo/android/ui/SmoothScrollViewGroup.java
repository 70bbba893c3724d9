/*
 * A ViewGroup that animates its own scroll with a Scroller. The smoothScroll methods start the
 * Scroller from the current or a given position and invalidate. Each computeScroll during drawing
 * applies the next position through onSmoothScrolling and posts another invalidate until the
 * Scroller finishes. onLayout places no children, so subclasses must position them.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SmoothScrollViewGroup extends ViewGroup {
    
    private Scroller scroller;

    public SmoothScrollViewGroup(Context context) {
        super(context);
        initScroller(context);
    }

    public SmoothScrollViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public SmoothScrollViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    /**
     * Places nothing; subclasses such as SlidingLayout position their children themselves.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // your customized onLayout here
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
     * Example: at scrollX 480, a target of 0 gives dx −480, a leftward scroll.
     */
    public void smoothScrollTo(int x, int y) {
        smoothScrollBy(getScrollX(), getScrollY(), x-getScrollX(), y-getScrollY());
    }
    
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
        // Once the animation has finished, computeScrollOffset returns false and no further redraw
        // is requested.
        if (scroller.computeScrollOffset()) {
            onSmoothScrolling(scroller.getCurrX(), scroller.getCurrY());
            
            postInvalidate();
        }  
    }
    
    /**
     * Overridable hook for each animation step. This version scrolls to the Scroller's current
     * position, the same values it is passed.
     */
    protected void onSmoothScrolling(int x, int y) {
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
    }

}

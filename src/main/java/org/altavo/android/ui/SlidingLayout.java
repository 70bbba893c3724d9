/*
 * Lays out two children side by side and scrolls horizontally between them, snapping to the left
 * screen (0) or the right one (1). onMeasure requires exact sizes, and on its first pass it picks
 * the wider child as targetLayout and scrolls to it. onLayout places the children left to right.
 * Every touch is fed to a GestureDetector whose fling listener calls snapToScreen, and that
 * animates through the inherited Scroller. While currentLayout differs from targetLayout, an UP
 * inside the target area snaps back to targetLayout.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * A horizontal layout with two child layout, and you can snap to one of two screen using finger fling. This view behaves like
 * ViewPager, but without Indicator.
 */
public class SlidingLayout extends SmoothScrollViewGroup {

    private static final String TAG = SlidingLayout.class.getSimpleName();
    
    private GestureDetector gestureDetector;
   
    /**
     * Cleared after the first measure, so the initial screen choice and scroll happen once only.
     */
    private boolean needsInitialScroll = true;
    
    private boolean flingDisabled;
    /**
     * Whether to allow fling on totally layout, or just in target area;
     */
    private boolean totalLayoutFlingEnabled;
    
    /**
     * Screen 0 or 1 last snapped to. snapToScreen sets it before its animation starts.
     */
    private int currentLayout;

    /**
     * Screen chosen at first measure (the wider child). Nothing else in this class changes it.
     */
    private int targetLayout;
    
    /**
     * Null until setInterceptTouchEventEnabled is called, so interception stays on by default.
     */
    private Boolean interceptTouchEventDisabled;

    public SlidingLayout(Context context) {
        super(context);
        init();
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHapticFeedbackEnabled(false);
        Context context = getContext();
        // The listener reads and changes this layout's screen fields, turning flings into snaps.
        gestureDetector = new GestureDetector(context, new FlingGestureListener(context));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions must be EXACTLY, because child widths and the initial scroll come from
        // the given sizes. Any other spec throws.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(TAG + " can only be used in EXACTLY mode.");
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException(TAG + " can only be used in EXACTLY mode.");
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // MATCH_PARENT children take the full width and WRAP_CONTENT ones are capped at it.
            // Fixed widths are measured exactly as given.
            if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
            } else if (child.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        if (needsInitialScroll) {
            setClickable(true);
            setHorizontalScrollBarEnabled(false); 
            
            // At least two children are needed here, because children 0 and 1 are read without
            // checks.
            View leftChild = getChildAt(0);
            leftChild.setClickable(true);
            int child1Width = getChildWidth(leftChild);
            
            View rightChild = getChildAt(1);
            rightChild.setClickable(true);
            int child2Width = getChildWidth(rightChild);
            
            Log.d(TAG, "onMeasure() child 0 width " + child1Width + ", child 1 width " + child2Width);
            // Example: widths 480 and 120 pick screen 0 at scroll 0. Widths 120 and 480 pick
            // screen 1 and scroll right by 120, moving the first child out of view.
            if (child1Width >= child2Width) {
                targetLayout = currentLayout = 0;
                scrollTo(0, 0);
            } else {
                targetLayout = currentLayout = 1;
                scrollTo(child1Width, 0);
            }
            setHorizontalScrollBarEnabled(true);
            needsInitialScroll = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // Only the first two children are placed, side by side from x = 0. A GONE child takes no
        // space, so the other one starts at 0.
        for (int i = 0; i < 2; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = getChildWidth(child);
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
        if (left == 0) {
            Log.e(TAG, "0 width layout? You should set valid width for left and right layout.");
        }
    }
    
    /**
     * MATCH_PARENT and WRAP_CONTENT use the measured width. Otherwise the fixed width from the
     * layout params is returned, in pixels.
     */
    private static int getChildWidth(View child) {
        int childWidth;
        if (child.getLayoutParams().width == LayoutParams.MATCH_PARENT || child.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            childWidth = child.getMeasuredWidth();
        } else {
            childWidth = child.getLayoutParams().width;
        }
        return childWidth;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // On UP, a release inside the target area while off the target screen snaps back and is
        // consumed. A fling the detector handles is also consumed. All other events take the
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (shouldSnapBack(ev)) {
                snapToScreen(targetLayout);
                result = true;
            } else if (gestureDetector.onTouchEvent(ev)) {
                // After a fling, the hidden ViewGroup touch-target methods are called by
                // reflection so children do not treat the UP as a click. If they fail, the
                // children get a CANCEL instead, and the event is still consumed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    try {
                        // The hidden methods are looked up by name on ViewGroup. Any failure in
                        // lookup, access or invocation lands in the catch.
                        Method cancelTouchTarget = ViewGroup.class.getDeclaredMethod("cancelAndClearTouchTargets", new Class[] { MotionEvent.class });
                        if (!cancelTouchTarget.isAccessible()) {
                            cancelTouchTarget.setAccessible(true);
                        }
                        cancelTouchTarget.invoke(this, ev);
                        Method resetTouchState = ViewGroup.class.getDeclaredMethod("resetTouchState");
                        if (!resetTouchState.isAccessible()) {
                            resetTouchState.setAccessible(true);
                        }
                        resetTouchState.invoke(this);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A copy of the UP with action CANCEL is dispatched and then recycled, as
                        // obtain hands out a pooled event.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        result = true;
                    }
                } else {
                    result = true;
                }
            } else { 
                result = super.dispatchTouchEvent(ev);
            }
        } else {
            result = super.dispatchTouchEvent(ev);  
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        // Interception is skipped only when it was explicitly disabled and the target screen is
        // showing. Otherwise a handled fling on UP, or a snap-back release, takes the event from
        // the children.
        if (interceptTouchEventDisabled != null && interceptTouchEventDisabled && isContentLayoutShowing()) {
            result = false;
        } else if (gestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
            result = true;
        } else {
            if (shouldSnapBack(ev)) {
                result = true;
            } else {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        // A fling handled on UP is consumed here without reaching the superclass.
        if (gestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP) {
            result = true;
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Snap-back applies only while the shown screen differs from targetLayout.
     */
    private boolean shouldSnapBack(MotionEvent ev) {
        if (currentLayout != targetLayout) {
            return isWithinTargetArea(ev);
        } else {
            return false;
        }
    }
    
    /**
     * Compares the event's x, relative to this view, with child widths for each pair of target and
     * current screen. Example: target 0, current 0, first child 400 wide gives x = 300 inside and
     * x = 450 outside.
     */
    private boolean isWithinTargetArea(MotionEvent ev) {
        boolean result;
        if (targetLayout==0) {
            if (currentLayout==1) {
                result = (ev.getX() + getChildAt(1).getWidth()) < getWidth();
            } else {
                result = ev.getX() < getChildAt(0).getWidth();
            }
        } else {
            if (currentLayout==0) {
                result = ev.getX() > getChildAt(0).getWidth();
            } else {
                result = (ev.getX() + getChildAt(0).getWidth()) > getChildAt(1).getLeft();
            }
        }
        return result;
    }
    
    /**
     * Snaps to one of the two screen. 
     * 
     * screen == 0, left screen, screen == 1 right screen
     */
    public void snapToScreen(int screen) {
        // Uses a 250 ms animation.
        snapToScreen(screen, 250);
    }

    /**
     * Snaps to one of the two screen. 
     * 
     * screen == 0, left screen, screen == 1 right screen
     * @param duration scroll duration in milliseconds
     */
    public void snapToScreen(int screen, int duration) {
        // Asking for the screen already current does nothing. Any value other than 0 or 1 still
        // stops a running animation and invalidates, but moves nothing.
        if (currentLayout != screen) {
            int width0 = getChildAt(0).getWidth();
            int width1 = getChildAt(1).getWidth();
            Log.d(TAG, "snapToScreen " + screen + " : " + width0 + ", " + width1);
            
            // A running animation is stopped before a new one starts from the current scroll
            // position.
            if (!getScroller().isFinished()) {
                getScroller().abortAnimation();
            }
            if (screen == 1) {
                // Focus held by the child being scrolled away from is cleared.
                View focusedChild = getFocusedChild(); 
                if (focusedChild != null && focusedChild == getChildAt(0)) { 
                    focusedChild.clearFocus(); 
                }
                currentLayout = 1;
                // Example: widths 480 and 120 with targetLayout 0 scroll to x = 120, showing the
                // right part of child 0 and all of child 1. With targetLayout 1 the scroll goes to
                // width0.
                if (targetLayout == 0) {
                    smoothScrollTo(width1, 0, duration);
                } else {
                    smoothScrollTo(width0, 0, duration);
                }
            } else if (screen == 0) {
                View focusedChild = getFocusedChild(); 
                if (focusedChild != null && focusedChild == getChildAt(1)) { 
                    focusedChild.clearFocus(); 
                }
                currentLayout = 0;
                smoothScrollTo(0, 0, duration);
            }
            invalidate();
        }
    }
    
    public void setFlingEnabled(boolean enabled) {
        flingDisabled = !enabled;
    }
    
    public boolean isFlingEnabled() {
        return !flingDisabled;
    }
    
    public void setTotalLayoutFlingEnabled(boolean enabled) {
        totalLayoutFlingEnabled = enabled;
    }
    
    public boolean isTotalLayoutFlingEnabled() {
        return totalLayoutFlingEnabled;
    }
    
    /**
     * Stores the inverted flag and passes it to requestDisallowInterceptTouchEvent, which the
     * platform also forwards up to the parent.
     */
    public void setInterceptTouchEventEnabled(boolean interceptTouchEventEnabled) {
        this.interceptTouchEventDisabled = !interceptTouchEventEnabled;
        super.requestDisallowInterceptTouchEvent(interceptTouchEventDisabled);
        Log.i(TAG, "setInterceptTouchEventEnabled " + interceptTouchEventEnabled);
    }
    
    /**
     * Gets flings from the GestureDetector through OnGestureListenerEx, whose onFling variant also
     * receives an orientation value.
     */
    private final class FlingGestureListener extends OnGestureListenerEx {
        
        public FlingGestureListener(Context context) {
            super(context);
            setFlingOrientationEnabled(true);
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int orientation) {
            boolean result = false;
            if (!flingDisabled) {
                // Unless total-layout fling is on, the fling must start (e1) inside the target
                // area.
                if (totalLayoutFlingEnabled || isWithinTargetArea(e1))  {
                    // A left fling moves from screen 0 to 1 and a right fling moves back. Other
                    // values are ignored and return false.
                    switch (orientation) {
                    case FLING_LEFT:
                        if (currentLayout == 0) {
                            snapToScreen(1);
                            result = true;
                        }
                        break;
                    case FLING_RIGHT:
                        if (currentLayout == 1) {
                            snapToScreen(0);
                            result = true;
                        }
                        break;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * True when the shown screen equals the one picked at first measure.
     */
    public boolean isContentLayoutShowing() {
        return currentLayout == targetLayout;
    }
    
    public int getCurrentLayout() {
        return currentLayout;
    }
    
}

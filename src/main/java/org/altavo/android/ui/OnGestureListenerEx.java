package org.altavo.android.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * OnGestureListenerEx is a gesture listener that can report the direction of a fling: left, right, top or bottom.
 *
 * @see {@link MotionEvent}
 * @see {@link GestureDetector}
 * @see {@link android.view.GestureDetector.OnGestureListener}
 * @see {@link GestureDetector.SimpleOnGestureListener}
 */
public class OnGestureListenerEx extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = OnGestureListenerEx.class.getSimpleName();

    /**
     * Whether the fling direction is detected.
     */
    private boolean flingOrientationEnabled;

    /**
     * Values passed as direction to the five-argument onFling.
     */
    public static final int FLING_NO_ORIENTATION = 0;
    public static final int FLING_LEFT = 1;
    public static final int FLING_RIGHT = 2;
    public static final int FLING_TOP = 3;
    public static final int FLING_BOTTOM = 4;

    /**
     * Distances are in pixels and the velocity threshold in pixels per second.
     */
    private int maxOffAxisDistance, minFlingDistance, minFlingVelocity;

    public OnGestureListenerEx(Context context) {
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Thresholds are in dp scaled to pixels. At density 2, a fling must travel more than 72px
        // along its axis and stray at most 120px off it.
        this.minFlingDistance = (int) (36 * dm.density);
        this.maxOffAxisDistance = (int) (60 * dm.density);
    }

    /**
     * Enables or disables the detection of the fling direction.
     */
    public void setFlingOrientationEnabled(boolean orientationEnabled) {
        flingOrientationEnabled = orientationEnabled;
    }

    /**
     * Calls while user flings.
     *
     * @param e1        The first down motion event that started the fling.
     * @param e2        The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
     * @param direction The fling orientation.
     * @return Implementations should return true if it consume the fling, false if not consume.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int direction) {
        // Ignores every fling by default. Subclasses override this rather than the final
        // four-argument version.
        return false;
    }

    /**
     * Calls while user flings and forwards to {@link #onFling(android.view.MotionEvent, android.view.MotionEvent, float, float, int)}.
     * The {@code direction} is calculated only if fling orientation is enabled, otherwise it is {@link #FLING_NO_ORIENTATION}.
     *
     * @param e1        The first down motion event that started the fling.
     * @param e2        The move motion event that triggered the current onFling.
     * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
     * @return Implementations should return true if it consume the fling, false if not consume.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With detection off, the event positions are not read and direction is always
        // FLING_NO_ORIENTATION.
        if (!flingOrientationEnabled) {
            return onFling(e1, e2, velocityX, velocityY, FLING_NO_ORIENTATION);
        }

        float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();
        Log.d(TAG, new StringBuilder().append("velocityX=").append(velocityX).
                append(", velocityY=").append(velocityY).
                append(", deltaX=").append(deltaX).
                append(", deltaY=").append(deltaY).toString());
        // Horizontal is tested first. If it passes on velocity and off-axis distance but travels
        // too little, the vertical test is skipped and no direction is reported.
        if ((Math.abs(velocityX) > minFlingVelocity) && Math.abs(deltaY) <= maxOffAxisDistance) {
            // Direction comes from the finger's displacement, not from the sign of the velocity.
            if (deltaX < -minFlingDistance) { // left.
                return this.onFling(e1, e2, velocityX, velocityY, FLING_LEFT);
            } else if (deltaX > minFlingDistance) { // right.
                return this.onFling(e1, e2, velocityX, velocityY, FLING_RIGHT);
            }
        } else if ((Math.abs(velocityY) > minFlingVelocity) && Math.abs(deltaX) <= maxOffAxisDistance) {
            // Screen y grows downward, so a negative deltaY is an upward fling.
            if (deltaY < -minFlingDistance) { // top.
                return this.onFling(e1, e2, velocityX, velocityY, FLING_TOP);
            } else if (deltaY > minFlingDistance) { // bottom.
                return this.onFling(e1, e2, velocityX, velocityY, FLING_BOTTOM);
            }
        }
        return this.onFling(e1, e2, velocityX, velocityY, FLING_NO_ORIENTATION);
    }

    /**
     * @return true if your wish to consume this event
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true marks the down event handled. A View whose onTouchEvent returns the
        // detector's result then keeps receiving the later events a fling needs.
        return true;
    }

    /**
     * Called while user scroll motion.
     * <p/>
     * Implementations should return true if it consume the scroll, false if not consume.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onSingleTapUp(MotionEvent)}
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)}
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onShowPress(android.view.MotionEvent)}
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)}
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onDoubleTap(android.view.MotionEvent)}
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * @see {@link GestureDetector.SimpleOnGestureListener#onDoubleTapEvent(android.view.MotionEvent)}
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}

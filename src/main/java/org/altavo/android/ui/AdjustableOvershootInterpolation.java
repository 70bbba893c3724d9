/*
 * Maps animation progress through the overshoot curve t²((T+1)t+T)+1, where t = input − 1 and the
 * tension T can be changed after construction.
 */
package org.altavo.android.ui;

import android.view.animation.Interpolator;

/**
 * Adjustable {@link android.view.animation.OvershootInterpolator}.
 */
public class AdjustableOvershootInterpolation implements Interpolator {
    private float tension;

    public AdjustableOvershootInterpolation() {
        tension = 2.0f;
    }

    /**
     * @param tension Default is 2.0f.
     */
    public AdjustableOvershootInterpolation(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        // With tension 2, input 0.8 gives t = -0.2 and 0.04 × 1.4 + 1 = 1.056, past the end; input
        // 0 still maps to 0 and input 1 to 1.
        input -= 1.0f;
        return input * input * ((tension + 1) * input + tension) + 1.0f;
    }

    public void setOvershootTension(float tension) {
        // Zero or negative values are ignored, so only disableOvershoot sets 0, which reduces the
        // curve to t³ + 1.
        this.tension = tension > 0 ? tension : this.tension;
    }

    public void disableOvershoot() {
        this.tension = 0;
    }
}

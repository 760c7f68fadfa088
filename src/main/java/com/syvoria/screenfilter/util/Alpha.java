/*
 * Runs the same eased 80-step fade as ARGB but for alpha alone. The packed color always has zero
 * red, green and blue, so it is black at the current alpha. Forced or disabled targets apply at
 * once, and lastAlpha holds the alpha to restore on re-enable.
 */
package com.syvoria.screenfilter.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class Alpha {
    private static final int STEPS = 80;
    private int color;

    private char currentAlpha;
    private char targetAlpha;
    private char lastAlpha;

    private Interpolator mInterpolator;
    private boolean mEnabled;
    private int step;

    public Alpha() {
        mInterpolator = new AccelerateDecelerateInterpolator();
        mEnabled = false;
        step = STEPS;
    }

    /**
     * Set a target alpha value. When enabled and not forced, an interpolation
     * to it is started; otherwise it is applied at once.
     *
     * @param targetAlpha Alpha value
     * @param forced      Whether to apply the value immediately
     */
    public void setTarget(char targetAlpha, boolean forced) {
        if (mEnabled && !forced) {
            this.targetAlpha = targetAlpha;
            step = 0;
        } else {
            lastAlpha = targetAlpha;
            this.targetAlpha = lastAlpha;
            // Disabled means fully transparent now, with the requested value kept in lastAlpha.
            currentAlpha = mEnabled ? lastAlpha : 0;
            color = currentAlpha << 24;
            step = STEPS;
        }
    }

    public boolean isTarget() {
        return step == STEPS;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (enabled) {
                targetAlpha = lastAlpha;
            } else {
                lastAlpha = targetAlpha;
                targetAlpha = 0;
            }
            // Resetting the step fades from the current alpha, so toggling mid-fade carries on
            // from where it was.
            step = 0;
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getColor() {
        return color;
    }

    public void interpolate() {
        if (step < STEPS) {
            step++;
            float factor = (float) step / STEPS;
            factor = mInterpolator.getInterpolation(factor);

            // Uses ARGB's clamped, truncating step toward the target.
            currentAlpha = ARGB.interpolate(factor, currentAlpha, targetAlpha);

            color = currentAlpha << 24;
        }
    }
}

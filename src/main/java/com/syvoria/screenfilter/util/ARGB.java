/*
 * Animates a packed ARGB color toward a target over 80 calls of interpolate(), eased with an
 * accelerate-decelerate curve. Disabling fades alpha to zero and enabling fades it back. Channels
 * are held as separate 0–255 values and repacked into color after every change. setTarget() starts
 * a fade, or when forced or disabled it jumps straight to the color. setEnabled() keeps the alpha
 * in lastAlpha so that re-enabling fades back to it. The caller drives the fade by calling
 * interpolate() until isTarget() is true.
 */
package com.syvoria.screenfilter.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class ARGB {
    private static final int STEPS = 80;
    private int color;

    private char currentAlpha, currentRed, currentGreen, currentBlue;
    private char targetAlpha, targetRed, targetGreen, targetBlue;
    /**
     * Alpha to restore on enable; disabling saves the target alpha here before fading to zero.
     */
    private char lastAlpha;

    private Interpolator mInterpolator;
    private boolean mEnabled;
    /**
     * Steps taken in the current fade; STEPS, the starting value, means no fade is running.
     */
    private int step;

    public ARGB() {
        mInterpolator = new AccelerateDecelerateInterpolator();
        mEnabled = false;
        step = STEPS;
    }

    /**
     * Set a target color. When enabled and not forced, an interpolation to it
     * is started; otherwise it is applied at once.
     *
     * @param targetColor Color
     * @param forced      Whether to apply the color immediately
     */
    public void setTarget(int targetColor, boolean forced) {
        if (mEnabled && !forced) {
            targetAlpha = (char) ((targetColor >> 24) & 0xFF);
            targetRed = (char) ((targetColor >> 16) & 0xFF);
            targetGreen = (char) ((targetColor >> 8) & 0xFF);
            targetBlue = (char) ((targetColor) & 0xFF);
            step = 0;
        } else {
            lastAlpha = (char) ((targetColor >> 24) & 0xFF);
            targetAlpha = lastAlpha;
            // While disabled the color is applied fully transparent, but its alpha is kept in
            // lastAlpha for the next enable.
            currentAlpha = mEnabled ? lastAlpha : 0;
            currentRed = (char) ((targetColor >> 16) & 0xFF);
            currentGreen = (char) ((targetColor >> 8) & 0xFF);
            currentBlue = (char) ((targetColor) & 0xFF);
            // An alpha of 128 or more sets the sign bit, so such colors are negative ints, as is
            // usual for packed ARGB.
            color = (currentAlpha << 24) | (currentRed << 16) | (currentGreen << 8) | currentBlue;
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
            // RGB targets are set to the current values, so an enable or disable fades only alpha.
            // A fade that setTarget() started keeps its RGB targets.
            if (isTarget()) {
                targetRed = currentRed;
                targetGreen = currentGreen;
                targetBlue = currentBlue;
            }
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
        // Each call moves every channel by the eased fraction of its remaining gap, not of the
        // original span. At step 80 the eased factor is 1, so every channel lands exactly on its
        // target.
        if (step < STEPS) {
            step++;
            float factor = (float) step / STEPS;
            factor = mInterpolator.getInterpolation(factor);

            currentAlpha = interpolate(factor, currentAlpha, targetAlpha);
            currentRed = interpolate(factor, currentRed, targetRed);
            currentGreen = interpolate(factor, currentGreen, targetGreen);
            currentBlue = interpolate(factor, currentBlue, targetBlue);

            color = (currentAlpha << 24) | (currentRed << 16) | (currentGreen << 8) | currentBlue;
        }
    }

    /**
     * Moves src toward dest by factor of the gap, truncating toward zero and clamping to 0..255.
     * Example: src 50, dest 150 and factor 0.5 give 50 + (int)(100 * 0.5) = 100.
     */
    public static char interpolate(float factor, int src, int dest) {
        int val = src + (int) ((dest - src) * factor);
        if (val > 255) val = 255;
        else if (val < 0) val = 0;
        return (char) val;
    }
}

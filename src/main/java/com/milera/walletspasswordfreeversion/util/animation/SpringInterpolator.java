/*
 * Maps animation time to 1 minus a decaying cosine: amplitude sets how slowly the swing dies out,
 * and frequency sets how fast it oscillates.
 */
package com.milera.walletspasswordfreeversion.util.animation;

import android.view.animation.Interpolator;

/**
 * A damped spring: starts at 0, swings about 1 and settles there.
 */
public class SpringInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public SpringInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 1 - 1 * 1 = 0.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}

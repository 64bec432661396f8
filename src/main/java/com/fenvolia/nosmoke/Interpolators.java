package com.fenvolia.nosmoke;

import android.animation.TimeInterpolator;

/**
 * Easing curves for the animators. Each takes the elapsed fraction (0 to 1) and returns the eased
 * fraction, 0 at the start and 1 at the end.
 */
public class Interpolators {

    /** The sine curves: a quarter sine wave, slow at one end and fast at the other. */
    public static class Sine {
        /** Starts slowly and speeds up: 1 - cos(t * pi / 2). */
        public static final TimeInterpolator easeIn = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) (1.0 - Math.cos(input * Math.PI / 2.0));
            }
        };

        /** Starts quickly and slows down: sin(t * pi / 2). */
        public static final TimeInterpolator easeOut = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.sin(input * Math.PI / 2.0);
            }
        };
    }
}

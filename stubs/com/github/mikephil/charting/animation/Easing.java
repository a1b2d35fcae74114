// Small replacement for MPAndroidChart's easing options, written from this app's calls.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /**
         * MPAndroidChart offers many more options.
         */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
        }
    }
}

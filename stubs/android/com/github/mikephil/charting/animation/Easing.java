// Stand-in for MPAndroidChart's easing options (see charts/PieChart).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Only EaseOutQuad exists here; the library offers many easing options.
 */
public class Easing {
    public enum EasingOption {
        EaseOutQuad(new DecelerateInterpolator());

        final TimeInterpolator interpolator;

        EasingOption(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }
}

/*
 * Scroller that multiplies the duration of every five-argument startScroll by a stored factor, so
 * a caller can slow down or speed up scroll animations.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

// Scroller whose scroll duration is multiplied by an adjustable factor
public class DurationScroller extends Scroller {
    /**
     * 1.0 leaves durations unchanged and 2.0 doubles them.
     */
    private double durationFactor = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);

    }

    public void setDurationFactor(double factor) {
        this.durationFactor = factor;

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int, so 250 ms at factor 1.5 gives 375 ms, and 101 ms at 0.5
        // gives 50 ms.
        super.startScroll(startX, startY, dx, dy, (int)((double)duration * this.durationFactor));
    }
}

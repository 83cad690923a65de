/*
 * ViewPager whose page-scroll duration can be scaled. During construction it swaps its internal
 * scroller for a DurationScroller, then passes later factors on to it.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {
    private DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    // Replaces ViewPager's private scroller ("mScroller") with one built on its interpolator ("sInterpolator")
    private void postInitViewPager() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // sInterpolator is static, so get(null) reads it without an instance. Reusing it keeps
            // the pager's usual easing curve.
            this.scroller = new DurationScroller(this.getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {

        }

    }

    /**
     * Calls through this.scroller, so it needs the constructor's swap to have succeeded. A factor
     * of 2 makes each page scroll take twice as long.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        this.scroller.setDurationFactor(scrollFactor);
    }
}

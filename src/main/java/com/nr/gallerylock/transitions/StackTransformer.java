package com.nr.gallerylock.transitions;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// The next page stays in place under the current one, which slides off it like a card from a stack.
public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
            return;
        }
        page.setAlpha(1f);
        // A page to the right is held back by its offset, so it lies under the page leaving.
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}

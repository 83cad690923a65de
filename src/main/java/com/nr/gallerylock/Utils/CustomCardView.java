/*
 * Card view that always lays out square, with its height equal to its measured width.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class CustomCardView extends CardView {


    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height is measured against the same
        // limit as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int w = getMeasuredWidth();
        // The height is read from the measured width, so a card 200 pixels wide ends up 200 by
        // 200.
        int h = getMeasuredWidth();

        setMeasuredDimension(w, h);
    }


}

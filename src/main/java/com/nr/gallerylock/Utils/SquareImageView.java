/*
 * Image view whose height is always set equal to its measured width.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A view measured 120 pixels wide ends up 120 by 120, whatever height the parent offered.
        setMeasuredDimension(width, width);
    }
}

/*
 * Glide bitmap transformation that rotates each loaded image by a fixed angle in degrees.
 */
package com.nr.gallerylock.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RotateTransformation extends BitmapTransformation {

    private float rotateRotationAngle = 0f;

    public RotateTransformation(Context context, float rotateRotationAngle) {
        super(context);

        this.rotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Matrix matrix = new Matrix();

        matrix.postRotate(rotateRotationAngle);
        // createBitmap sizes the output to the rotated bounds, so a 400x300 image turned 90
        // degrees becomes 300x400. The pool, outWidth and outHeight are unused.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // Glide uses this id in cache keys, so each angle, such as "rotate90.0", is cached
        // separately.
        return "rotate" + rotateRotationAngle;
    }
}

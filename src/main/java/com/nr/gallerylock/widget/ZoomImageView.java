/*
 * Draws the picture through two matrices. A base matrix fits the drawable into the view, and a
 * zoom matrix holds the user's pinch and drag on top of it. Every change goes through applyMatrix,
 * which pulls the edges back into the view before setting the combined matrix. A new drawable or a
 * new view size calls fitImage, which clears any zoom. Touch handling keeps pinches and zoomed
 * drags for this view and passes single-finger events to the superclass.
 */
package com.nr.gallerylock.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// Image view that fits its picture to the view and zooms it with a pinch (1x to 4x); a zoomed
// picture can be dragged and keeps its edges inside the view.
public class ZoomImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Maps the drawable's intrinsic rectangle onto the view. The zoom matrix is applied after it.
     */
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    /**
     * The total zoom now held in zoomMatrix. It is kept between MIN_SCALE and MAX_SCALE so pinch
     * factors can be clamped against it.
     */
    private float scale = MIN_SCALE;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // The factor is reduced to the part of the step that stays in range. For example,
                // at scale 3.5 a pinch factor of 1.5 gives newScale 4, so the matrix is scaled by
                // only 4/3.5, about 1.14.
                factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set a drawable before the matrices exist.
        if (baseMatrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        if (scale > MIN_SCALE) {
            // Keep the pager from taking the drag of a zoomed picture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the picture only with one finger, outside a pinch, and only while
                // zoomed in.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last position is updated even when nothing moved, so the next delta starts
                // from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue dragging from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }

        // Multi-finger events are consumed here and never reach the superclass. Returning true in
        // every case keeps the rest of the gesture coming to this view.
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        scale = MIN_SCALE;
        zoomMatrix.reset();
        baseMatrix.reset();
        // With no drawable, an unknown intrinsic size or a view not yet laid out, the base matrix
        // stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, getWidth(), getHeight());
            // CENTER keeps the aspect ratio. For example, a 2000x1000 drawable in a 1000x1000 view
            // is scaled by 0.5 to 1000x500 and moved down 250.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Keep the zoomed picture covering the view where it is larger than the view, centred
            // where it is smaller.
            Matrix matrix = new Matrix(baseMatrix);
            matrix.postConcat(zoomMatrix);
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The picture's on-screen rectangle under the combined matrix.
            matrix.mapRect(bounds);
            // The correction is added to zoomMatrix itself, so later pinches and drags start from
            // the corrected position.
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        // The matrix is built again because the correction above changed zoomMatrix.
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift for one axis. For example, with size 1000, a span from -50 to 950 fits, so
     * it is moved by 50 to be centred. A span from 100 to 1600 is moved by -100 to close the gap
     * at the start. A span from -600 to 900 is moved by 100.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}

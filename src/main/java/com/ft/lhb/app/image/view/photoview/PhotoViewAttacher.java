/*
 * Adds zoom and pan to an ImageView through three matrices. baseMatrix fits the drawable centred
 * in the view, suppMatrix holds the user's zoom and pan, and drawMatrix is base followed by supp
 * and is applied as the image matrix. Pinch, drag and double tap change suppMatrix and then call
 * checkAndDisplay, which centres or clamps the image before applying it. Scale is measured on
 * suppMatrix alone, so 1 means "fitted" and the range is 1 to 3.
 */
package com.ft.lhb.app.image.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动、双击放大和单击回调 (OnViewTapListener)。
 */
public class PhotoViewAttacher implements View.OnTouchListener, VersionedGestureDetector.OnGestureListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, so its scale and translation act in view coordinates.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final VersionedGestureDetector scaleDragDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDragDetector = VersionedGestureDetector.create(view.getContext(), this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: below 2x it zooms to 2x around the tap point; at 2x or more it returns
                // to fit.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplay();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /** Fits the drawable into the view again and drops any zoom. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int viewW = imageView.getWidth(), viewH = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a laid-out view or an intrinsic size, baseMatrix stays identity.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewW, viewH), Matrix.ScaleToFit.CENTER);
        }
        imageView.setImageMatrix(getDisplayMatrix());
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Reads only the x scale; every scale posted in this class is uniform, so x and y match.
        return values[Matrix.MSCALE_X];
    }

    private Matrix getDisplayMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    // keeps the image on screen: centred when smaller than the view, edges clamped when larger
    private void checkAndDisplay() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getDisplayMatrix().mapRect(rect);
            int viewW = imageView.getWidth(), viewH = imageView.getHeight();
            float dx = 0, dy = 0;
            if (rect.width() <= viewW) {
                // An image no wider than the view is centred; for example, an 800 px image at left
                // 300 in a 1080 view gets dx = 140 - 300 = -160.
                dx = (viewW - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider image is pulled back so no gap shows at either edge.
                dx = -rect.left;
            } else if (rect.right < viewW) {
                dx = viewW - rect.right;
            }
            if (rect.height() <= viewH) {
                dy = (viewH - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewH) {
                dy = viewH - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDisplayMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Returning false without a drawable lets the touch go to other handlers.
            return false;
        }
        ViewParent parent = v.getParent();
        if (parent != null) {
            // while zoomed in, the pager must not take the drag
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || scaleDragDetector.isInProgress());
        }
        // Both detectors get the event, so taps and pinches can be recognised from the same
        // stream.
        gestureDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored at fit scale and during a pinch; at fit scale checkAndDisplay would
        // centre the image again anyway.
        if (!scaleDragDetector.isInProgress() && getScale() > MIN_SCALE) {
            suppMatrix.postTranslate(dx, dy);
            checkAndDisplay();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // no fling animation; a drag already moves the zoomed image
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Stops a zoom-in at 3x and a zoom-out at 1x while still allowing the opposite direction.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            // Clamps the target. Example: scale 2.8 with factor 1.2 would be 3.36, so the target
            // is 3 and the factor applied is 3 / 2.8 ≈ 1.07.
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndDisplay();
        }
    }
}

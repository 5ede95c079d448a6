package com.ft.lhb.app.image.view.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Each subclass extends the one before it, so the Froyo detector runs scaling, then pointer
 * tracking, then drag and fling handling.
 */
public abstract class VersionedGestureDetector {

    OnGestureListener gestureListener;

    public interface OnGestureListener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }

    public static VersionedGestureDetector create(Context context, OnGestureListener listener ) {

        final int sdkVersion = Build.VERSION.SDK_INT;
        VersionedGestureDetector detector = null;
        // The SDK level picks the richest detector the device supports, so pinch scaling only
        // exists on Froyo and later.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new EclairDetector(context);
        } else {
            detector = new FroyoDetector(context);
        }

        // The listener is set after construction and never checked, so a null listener fails at
        // the first drag, fling or scale.
        detector.gestureListener = listener;

        return detector;
    }

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract boolean isInProgress();

    /* Before Eclair */
    private static class CupcakeDetector extends VersionedGestureDetector {

        float lastX;
        float lastY;
        final float touchSlop;
        final float minFlingVelocity;

        private boolean isDragging;
        private VelocityTracker velocityTracker;

        public CupcakeDetector(Context context) {

            final ViewConfiguration config = ViewConfiguration.get(context);
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            touchSlop = config.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastX = getEventX(ev);
                    lastY = getEventY(ev);
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        if (null != velocityTracker) {
                            lastX = getEventX(ev);
                            lastY = getEventY(ev);

                            velocityTracker.addMovement(ev);
                            // 1000 gives pixels per second, the unit of
                            // getScaledMinimumFlingVelocity.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity();
                            final float vY = velocityTracker.getYVelocity();

                            // A fling is reported only if the faster axis reaches the minimum, and
                            // the velocities are passed negated.
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                gestureListener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }

                    // The tracker is obtained on every down and recycled on up or cancel.
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    try {
                        final float x = getEventX(ev);
                        final float y = getEventY(ev);

                        final float dx = x - lastX;
                        final float dy = y - lastY;

                        if (!isDragging) {
                            // Until the drag starts, lastX and lastY stay at the down point, so
                            // the slop is measured from where the finger went down.
                            isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                        }

                        if (isDragging) {
                            gestureListener.onDrag(dx, dy);

                            lastX = x;
                            lastY = y;

                            if (null != velocityTracker) {
                                velocityTracker.addMovement(ev);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // A bad pointer index drops only this move event.
                        e.printStackTrace();
                    }
                    break;
                }
            }

            // Always true, so the view keeps receiving the rest of the gesture.
            return true;
        }

        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }
    }

    /* Eclair */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class EclairDetector extends CupcakeDetector {

        private int activePointerId = -1;

        private int pointerIndex = 0;

        public EclairDetector(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Masking removes the pointer index bits, so secondary finger downs and ups still
            // match these case labels.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // On ACTION_POINTER_UP the high bits of the action hold the index of the
                    // finger that lifted.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);

                    if (pointerId == activePointerId) {
                        // When the tracked finger lifts, tracking moves to the other one. Lifting
                        // index 0 hands over to 1, and any other index hands over to 0. lastX and
                        // lastY are reset so the next move does not jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                        activePointerId = ev.getPointerId(newPointerIndex);

                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // Indices shift as fingers come and go, so this is looked up again on every event.
            // findPointerIndex gives -1 for an absent id, and getEventX then falls back to the
            // first pointer.
            pointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }

        @Override
        float getEventX(MotionEvent event) {
            try {
                return event.getX(pointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getEventY(MotionEvent event) {
            try {
                return event.getY(pointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }
    }

    /* Froyo */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class FroyoDetector extends EclairDetector {

        private final ScaleGestureDetector scaleDetector;

        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scaleFactor = detector.getScaleFactor();

                // Because onScale returns true, each factor is relative to the previous callback.
                // For example, 1.05 means 5% larger than the last event.
                gestureListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        public FroyoDetector(Context context) {
            super(context);

            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event, and drag handling still runs. Callers use
            // isInProgress to tell the two apart.
            scaleDetector.onTouchEvent(ev);

            return super.onTouchEvent(ev);
        }
    }
}

/*
 * Lets the user position an image under a fixed square frame and take the framed part as a bitmap.
 * One matrix maps bitmap pixels to view coordinates. fitImage computes the frame and sets the
 * first centre-crop fit, gestures then post scale and translate onto that matrix, and
 * keepFrameCovered pulls the image back so it always covers the frame. clip() draws the bitmap
 * through the same matrix into a frame-sized bitmap, so the output shows exactly what is inside
 * the frame on screen, at screen resolution.
 */
package com.ft.lhb.app.image.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * 头像裁剪: 图片可拖动、双指缩放, 中间正方形框内的部分由clip()取出
 */
public class ClipImageLayout extends FrameLayout {

    /** 裁剪框距左右边的距离(dp) */
    private static final int HORIZONTAL_PADDING_DP = 20;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * True once the initial fit has been applied to a laid-out view; while it is false, the next
     * fitImage resets the matrix.
     */
    private boolean fitted;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call neither the image nor the mask
        // would be drawn.
        setWillNotDraw(false);
        // Semi-transparent black, used to dim everything outside the frame.
        maskPaint.setColor(0xaa000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the fingers' focus point, then keepFrameCovered undoes any
                // zoom-out below the frame size.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * 设置图片前调用, 清除上一次的图片和位置
     */
    public void prepare() {
        bitmap = null;
        matrix.reset();
        fitted = false;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitted = false;
        // When called before layout, the frame falls back to the bitmap's short side and fitted
        // stays false, so onSizeChanged fits the image again once the real size is known.
        fitImage();
        invalidate();
    }

    /**
     * 裁剪框内的图片, 正方形
     */
    public Bitmap clip() {
        // Refreshes the frame first; an image that is already fitted keeps its user-set position.
        fitImage();
        // The side is in view pixels, so the output size follows the on-screen frame; Math.max
        // keeps the bitmap at least 1x1.
        int side = Math.max(1, (int) frame.width());
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Shifts the canvas so the frame's top-left corner lands at the output's origin.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = false;
        fitImage();
    }

    /** 计算裁剪框, 并让图片第一次铺满裁剪框、居中 */
    private void fitImage() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            // 还未布局: 以图片短边为框
            int side = bitmap == null ? 1 : Math.min(bitmap.getWidth(), bitmap.getHeight());
            w = h = side;
            frame.set(0, 0, side, side);
        } else {
            float padding = HORIZONTAL_PADDING_DP * getResources().getDisplayMetrics().density;
            // Example: a 1080x1920 view at density 3 has 60 px padding, so side = 1080 - 120 = 960
            // and the frame is (60, 480, 1020, 1440).
            float side = Math.min(w, h) - 2 * padding;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        }
        if (bitmap == null || fitted) {
            return;
        }
        // Takes the larger ratio so both sides cover the frame. A 2000x1000 bitmap in a 960 frame
        // gets max(0.48, 0.96) = 0.96, becoming 1920x960 and overflowing only horizontally.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled image on the frame; in the example above the x offset is 540 - 960 =
        // -420.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        // A fit made before layout does not count, so it is redone after layout.
        fitted = getWidth() > 0;
    }

    /** 图片不能小于裁剪框, 也不能移出裁剪框 */
    private void keepFrameCovered() {
        RectF r = imageRect();
        if (r.width() < frame.width() || r.height() < frame.height()) {
            // Scales up about the frame centre just enough for the smaller side to match the frame
            // again.
            float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            r = imageRect();
        }
        float dx = 0, dy = 0;
        // After the scale step the image is at least frame-sized, so each pair of edge checks
        // corrects at most one side; for example, a left edge 30 px inside the frame gives dx =
        // -30.
        if (r.left > frame.left) dx = frame.left - r.left;
        if (r.right < frame.right) dx = frame.right - r.right;
        if (r.top > frame.top) dy = frame.top - r.top;
        if (r.bottom < frame.bottom) dy = frame.bottom - r.bottom;
        matrix.postTranslate(dx, dy);
    }

    private RectF imageRect() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event, even those the drag logic below ignores.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is blocked during a pinch or with two fingers, so a pinch never also
                // moves the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                // Updated on every move, including skipped ones, so the image does not jump when
                // dragging resumes after a pinch.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一个手指后, 以剩下的手指继续拖动
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        // 框外半透明遮罩 + 白色边框
        Path mask = new Path();
        // EVEN_ODD turns the outer rectangle minus the frame rectangle into a ring, so only the
        // area outside the frame is dimmed.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }
}

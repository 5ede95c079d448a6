/*
 * Draws a filled, anti-aliased circle of one color whose diameter is `size`, and reports `size` as
 * both its intrinsic width and height.
 */
package com.ft.lhb.app.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable{
    private Paint paint;
    private int size;

    public CircleDrawable(int color, int size) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        this.size = size;
    }

    @Override
    public void draw(Canvas canvas) {
        // The centre and radius come from `size` with integer division and are measured from the
        // canvas origin, not from getBounds(); a size of 9 gives centre (4,4) and radius 4.
        canvas.drawCircle(size/2,size/2,size/2,paint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the circle and its anti-aliased edge
        // are transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}

/*
 * Animates a pulse at the centre of the view. Each frame draws a fixed dot of radius `baseRadius`
 * and a second circle that grows 3px per frame up to half of the smaller side of the view. The
 * second circle fades as it grows and then restarts from the base radius. Every draw schedules the
 * next one after 80ms, so the animation runs for as long as the view is being drawn.
 */
package com.ft.lhb.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 根据当前view的最小宽高绘制一个同心圆
 *
 * 圆由半径为baseRadius的大圆和一个半径不停变化的小圆构成，
 * 大圆的半径为base，保持原样
 * 小圆的透明度随半径增大而降低
 * 小圆的半径由base变化至max
 */
public class CircleView extends View {

    /**
     * Static, so it is computed once from the application context's density when the class loads.
     */
    private static final int baseRadius = CalculateUtils.dpToPx(MyApplication.getInstance(),3); //大圆的半径(单位：像素)
    private int currentRadius = 5; //小圆的半径(单位：像素)
    /**
     * 0 marks "not yet sized"; the first onDraw sets it from the view's size, by integer division
     * before storing it as a float.
     */
    private float maxRadius = 0; //小圆的最大半径(单位：像素)
    private Paint paint;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * 实现同心圆
         * 1.画一个半径base的圆
         * 2.逐渐增大画同样中心点的半径的圆
         * 3.直到增大至max时，设置当前圆的半径为base
         * 4.判断普通圆的半径是否大于max，大于-->将圆心的半径设置为max
         */
        if (maxRadius == 0)
        {
            /**第一次进入*/
            maxRadius = Math.min(getWidth(),getHeight()) / 2;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#4691EF"));
        }

        /**大园*/
        paint.setAlpha(255);
        canvas.drawCircle(getWidth()/2,getHeight()/2,baseRadius,paint);

        // Wrap-around: with a base of 9px (3dp at 3x) and a max of 57, a radius that reached 57
        // resets to 9 and becomes 12 after the step below.
        if (currentRadius >= maxRadius)
            currentRadius = baseRadius;

        /**
         * 小圆半径递增速度
         */
        currentRadius+=3;
        // Clamping keeps the last frame exactly at max even when the 3px steps overshoot it.
        if (currentRadius > maxRadius)
            currentRadius = (int) maxRadius;

        // 小圆透明度随半径增大而降低，最低为10
        paint.setAlpha((int)((maxRadius - currentRadius) / maxRadius * 125.0f) + 10);
        // The alpha set just above falls linearly from 135 at radius 0 to 10 at max; e.g. radius
        // 12 with max 57 gives (45/57*125)=98, plus 10, which is 108.
        canvas.drawCircle(getWidth()/2,getHeight()/2,currentRadius,paint);

        // Requests the next frame after 80ms, which drives the animation without a separate timer.
        postInvalidateDelayed(80);
    }
}

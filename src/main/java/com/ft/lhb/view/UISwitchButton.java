/*
 * Self-drawn on/off switch implementing Checkable. The state lives only in checked and changes
 * through setChecked or toggle. Each change redraws a rounded track with a white knob at one end.
 * The view sets up no click handling of its own, so a tap changes nothing unless the caller
 * toggles it.
 */
package com.ft.lhb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关按钮: 只显示开/关状态, 由调用者setChecked/toggle切换(点击由外层处理)
 */
public class UISwitchButton extends View implements Checkable {

    private boolean checked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public UISwitchButton(Context context) {
        super(context);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the redraw when the state is unchanged. No listener is told about the change.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 50 × 28 dp (100 × 56 px at density 2). resolveSize uses an exact spec as
        // given and caps the size at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius makes the track's ends semicircles.
        float h = getHeight(), w = getWidth(), r = h / 2;
        // 底: 开为红色, 关为灰色
        paint.setColor(checked ? Color.parseColor("#db3430") : Color.parseColor("#cccccc"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // 圆钮: 开在右, 关在左
        paint.setColor(Color.WHITE);
        // The knob centre sits r in from either end, with a radius 2 dp less than r, leaving a
        // ring of track colour. For a 100 × 56 px view at density 2, the on knob is at (72, 28)
        // with radius 24.
        canvas.drawCircle(checked ? w - r : r, r, r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}

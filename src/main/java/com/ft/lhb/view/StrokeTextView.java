/*
 * TextView that draws its text twice: first its layout stroked in showerColor at 4 dp, then the
 * normal text by TextView on top, which leaves an outline around each glyph.
 */
package com.ft.lhb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带描边的文字(积分数字): 先用描边色画粗边, 再由TextView画字
 */
public class StrokeTextView extends TextView {

    private int showerColor = Color.RED;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyText(String text) {
        setText(text);
    }

    /**
     * 设置描边颜色
     */
    public void setShowerColor(int color) {
        showerColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, so only the plain text is drawn.
        if (layout != null) {
            Paint paint = getPaint();
            // Reuses the view's own text paint so the outline matches the font and size. The style
            // and width are reset before super.onDraw fills the text.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
            paint.setColor(showerColor);
            canvas.save();
            // Moves to where TextView places its layout, so the outline lines up with the text
            // drawn afterwards.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        super.onDraw(canvas);
    }
}

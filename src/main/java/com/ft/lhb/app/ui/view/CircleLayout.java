/*
 * Pairs a 38dp pulsing `CircleView` dot with a white text label on a bubble background. The
 * constructor builds both children and reads four styled attributes: the side the dot sits on,
 * start or end alignment, whether the dot is shown, and the text. `applyLayout` then sets the
 * orientation, background and gravity from these values. It adds the children once, in order.
 */
package com.ft.lhb.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

public class CircleLayout extends LinearLayout {

    private CircleView circleView;
    private TextView textView;
    private int side;
    /**
     * This default is overwritten in the constructor by the styled attribute, whose own default is
     * also 1.
     */
    private int alignment = 1;
    private boolean showCircle;
    private String text;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circleView = new CircleView(context);
        circleView.setLayoutParams(new LayoutParams(
                CalculateUtils.dpToPx(context,38),
                CalculateUtils.dpToPx(context,38)
        ));

        textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(16);
        textView.setLineSpacing(0,1.2f);

        // Values are read by position, so indexes 0–3 must match the order of
        // R.styleable.CircleLayout: 0 side, 1 showCircle, 2 alignment, 3 text.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CircleLayout);
        side = attrsArray.getInt(0,1);
        alignment = attrsArray.getInt(2,1);
        showCircle = attrsArray.getBoolean(1, true);
        text = attrsArray.getString(3);
        // After recycle the TypedArray goes back to a shared pool and must not be read again.
        attrsArray.recycle();

        applyLayout();
    }

    private void applyLayout() {
        boolean circleFirst = true;

        // Side values 1–4 mean left, right, top and bottom; any other value leaves the orientation
        // unchanged, sets no background and puts the circle first.
        switch (side) {
            case 1: //左边,默认第一个
                setOrientation(HORIZONTAL);
                textView.setBackgroundResource(R.drawable.beginner_left);
                break;

            case 2: //右边
                setOrientation(HORIZONTAL);
                circleFirst = false;
                textView.setBackgroundResource(R.drawable.beginner_right);
                break;

            case 3: //顶部圆点
                setOrientation(VERTICAL);
                // Alignment 1 means start; any other value sets END gravity on both children,
                // which right-aligns them within the vertical layout.
                if (alignment == 1) {
                    textView.setBackgroundResource(R.drawable.beginner_top_start);
                }
                else {
                    textView.setBackgroundResource(R.drawable.beginner_top_end);
                    ((LayoutParams) circleView.getLayoutParams()).gravity =
                            Gravity.END;
                    ((LayoutParams) textView.getLayoutParams()).gravity =
                            Gravity.END;
                }
                break;

            case 4: //底部圆点
                setOrientation(VERTICAL);
                // Bottom places the text above the circle, matching case 2, which puts the text
                // left of it.
                circleFirst = false;
                if (alignment == 1) {
                    textView.setBackgroundResource(R.drawable.beginner_bottom_start);
                }
                else {
                    textView.setBackgroundResource(R.drawable.beginner_bottom_end);
                    ((LayoutParams) circleView.getLayoutParams()).gravity =
                            Gravity.END;
                    ((LayoutParams) textView.getLayoutParams()).gravity =
                            Gravity.END;
                }
                break;
        }

        // With null or empty text the TextView stays blank.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        // When the circle is hidden, only the text is added and circleView is never attached.
        if (!showCircle) {
            addView(textView);
            return;
        }

        if (circleFirst) {
            addView(circleView);
            addView(textView);
        }
        else {
            addView(textView);
            addView(circleView);
        }
    }

    public Builder getBuilder(){
        return new Builder();
    }

    protected class Builder
    {
    }
}

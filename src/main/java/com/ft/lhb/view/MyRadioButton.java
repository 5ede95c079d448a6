/*
 * RadioButton with no added behaviour. The three constructors only forward, so it works from code
 * or from XML layouts.
 */
package com.ft.lhb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 龙虎榜列表的排序标签(RadioGroup中的单选按钮)
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * FrameLayout panel shown by expand and hidden by collapse. Its content is either a view given to
 * setContentView, which replaces all children, or a layout inflated lazily on the first expand
 * from setLayoutRes.
 */
package com.ft.lhb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可展开/收起的面板(订阅编辑栏)：内容为setContentView的View，没有时为setLayoutRes的布局
 */
public class ExpandView extends FrameLayout {

    private int layoutRes;

    public ExpandView(Context context) {
        super(context);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    /**
     * Inflates only while empty and a layout is set, so repeated expands add no duplicates and a
     * view from setContentView is never replaced.
     */
    public void expand() {
        if (getChildCount() == 0 && layoutRes != 0)
            LayoutInflater.from(getContext()).inflate(layoutRes, this);
        setVisibility(View.VISIBLE);
    }

    public void collapse() {
        setVisibility(View.GONE);
    }
}

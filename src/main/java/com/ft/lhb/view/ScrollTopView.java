/*
 * Round "back to top" button for a RecyclerView that starts hidden. bindRecyclerView adds a scroll
 * listener that shows the button while the first visible row index is at least threshold and hides
 * it otherwise. A click jumps the bound list to row 0 and hides the button. Visibility changes
 * only when the list has a LinearLayoutManager or a subclass; other layout managers leave it as it
 * is.
 */
package com.ft.lhb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 回到顶部：绑定的列表滑过threshold行后显示，点击回到第一行
 */
public class ScrollTopView extends TextView implements View.OnClickListener {
    private static final int DEFAULT_THRESHOLD = 10;
    private RecyclerView recyclerView;
    /**
     * The listener reads this field at scroll time, so the latest bind's threshold applies to
     * every listener added so far.
     */
    private int threshold = DEFAULT_THRESHOLD;

    public ScrollTopView(Context context) {
        this(context, null);
    }

    public ScrollTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC555555);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setText(R.string.scroll_top);
        // Equal minimum width and height make the oval background a circle when the text is short.
        int size = CalculateUtils.dpToPx(context, 40);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        bindRecyclerView(recyclerView, DEFAULT_THRESHOLD);
    }

    /**
     * Each call adds another scroll listener and removes none. With threshold 10, the button shows
     * when row 10 is first visible and hides again at row 9.
     */
    public void bindRecyclerView(RecyclerView recyclerView, int threshold) {
        this.recyclerView = recyclerView;
        this.threshold = threshold;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager manager = rv.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    setVisibility(first >= ScrollTopView.this.threshold ? VISIBLE : GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null) {
            // Jumps without animation. The button hides even when no list is bound.
            recyclerView.scrollToPosition(0);
        }
        setVisibility(GONE);
    }
}

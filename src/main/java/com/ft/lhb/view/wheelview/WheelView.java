/*
 * Draws a vertical picker over a WheelAdapter's texts and turns it by touch. Drags feed scrollBy
 * directly. Flings and the final settle run through a Scroller, whose positions computeScroll
 * feeds to scrollBy. justify then snaps the leftover offset so the middle row rests on a whole
 * item. currentItem and offset together are the wheel's position, and onDraw reads both to place
 * each row. Listeners hear one start when turning begins and one finish once offset is back to
 * zero.
 */
package com.ft.lhb.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows visibleItems texts of its adapter with the current one in the middle; a drag
 * or fling turns it and it settles on a whole item. Scroll listeners hear when turning starts and
 * ends. A cyclic wheel wraps around its ends.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    /**
     * Index of the middle item; the setters and scrollBy keep it within 0..count-1 while the
     * adapter has items.
     */
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Height of one row, 2.2 times the 18sp text size; steps, fling range and drawing positions
     * are all measured in it.
     */
    private final int itemHeight;
    /** Pixels the wheel is turned past currentItem (positive: towards the next items). */
    private int offset;
    /**
     * Whether listeners were told turning started; it keeps start and finish from firing twice.
     */
    private boolean scrolling;
    /**
     * Last Scroller y already applied, so computeScroll turns only by the difference; reset to 0
     * when a fling or settle starts at 0.
     */
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(Math.max(1, textSize / 16));
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling or settle, so the finger takes over from where
                // the wheel is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which turns the wheel towards
                // the next items.
                scrollBy((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling is limited to one full turn either way: 12 items of 88px give ±1056px,
                // and an empty adapter still gets one item's range.
                int range = itemHeight * Math.max(1, getItemsCount());
                // Velocity is negated so a finger flung upward (negative velocity) turns towards
                // the next items, like a drag does.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -range, range);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps currentItem inside the new adapter's range; an empty adapter gives 0.
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps into range: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Stops a running fling so it cannot turn the wheel away from the index just set.
        scroller.forceFinished(true);
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /** Turns the wheel by delta pixels, moving currentItem for each whole item passed. */
    private void scrollBy(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += delta;
        // Integer division truncates toward zero, so the leftover keeps the movement's sign: with
        // 88px rows, offset 200 gives 2 steps and 24 left, and -200 gives -2 steps and -24.
        int steps = offset / itemHeight;
        int pos = currentItem + steps;
        offset -= steps * itemHeight;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else {
            // A non-cyclic wheel stops at its ends: no negative offset at the first item, no
            // positive offset at the last. With one item both apply and offset becomes 0.
            if (pos <= 0) {
                pos = 0;
                offset = Math.max(0, offset);
            }
            if (pos >= count - 1) {
                pos = count - 1;
                offset = Math.min(0, offset);
            }
        }
        currentItem = pos;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        // Keeps a scrolling parent from taking over the drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Settles only when the finger lifts without a fling and nothing is animating; after a
        // fling, computeScroll settles instead.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    /** Settles on the nearest whole item. */
    private void justify() {
        // Past half a row, the step is finished first: with 88px rows, offset 50 gives
        // scrollBy(38), which moves to the next item with offset 0, and -50 gives scrollBy(-38).
        if (Math.abs(offset) > itemHeight / 2) {
            scrollBy(offset > 0 ? itemHeight - offset : -itemHeight - offset);
        }
        // The remaining offset, at most half a row, is animated back to zero over 200 ms through
        // computeScroll.
        if (offset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -offset, 200);
            invalidate();
        } else {
            // Already resting on a whole item, so turning is over.
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        // Applies each scroller step as a delta since the last one; when the animation ends,
        // justify snaps what a fling left.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            } else {
                postInvalidate();
            }
        } else if (scrolling && offset == 0 && scroller.isFinished()) {
            finishScrolling();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact width, the wheel asks for twice the width of four digits plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : (int) (textPaint.measureText("0000") * 2) + getPaddingLeft() + getPaddingRight();
        // The height fits exactly visibleItems rows; resolveSize lets the parent's limits win.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        int top = centerY - itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Puts the text's vertical center on the view's center line.
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        // One extra row past each edge is drawn so rows sliding in during a turn already show;
        // with 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // The middle row is black only when the wheel is at rest on it.
            textPaint.setColor(i == 0 && offset == 0 ? Color.BLACK : 0xFF888888);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + i * itemHeight - offset, textPaint);
        }
    }
}

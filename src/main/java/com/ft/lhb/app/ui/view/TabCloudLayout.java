/*
 * Arranges children as a wrapping flow layout. `onMeasure` places each visible child to the right
 * of the previous one and starts a new line when the child would pass the width available inside
 * the padding. It stores each child's rectangle as a `Location` in that child's tag. `onLayout`
 * only applies those tags, so it depends on the measure pass having run first, and any other tag
 * set on a child is overwritten. The gaps default to 8dp, and the setters change them for the next
 * measure pass.
 */
package com.ft.lhb.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 拥有流式布局的标签云
 */
public class TabCloudLayout extends ViewGroup {

    /**
     * Computed from the application context's density when each instance is created.
     */
    private int horizontalSpace = CalculateUtils.dpToPx(MyApplication.getInstance(),8); //水平间距(像素)
    /**
     * Starts at the same pixel value as the horizontal gap.
     */
    private int verticalSpace = horizontalSpace; //垂直间距(像素)

    public TabCloudLayout(Context context) {
        super(context);
    }

    public TabCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabCloudLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View subView = getChildAt(i);
            if (subView.getVisibility() != GONE) {
                // A child whose tag was never set by measuring is skipped; a tag of any other type
                // would fail this cast.
                Location location = (Location) subView.getTag();
                if (location != null)
                    subView.layout(location.left, location.top, location.right, location.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure only sets a provisional size, which setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child layout params are MarginLayoutParams: this layout makes them for its
        // children (see generateLayoutParams).
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int viewGroupWidth = 0;
        int viewGroupHeight = 0;
        int maxWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        // currentLeft and currentTop stay fixed at the padding; viewGroupWidth holds the width of
        // the current line and viewGroupHeight the summed height of the finished lines.
        int currentLeft = getPaddingLeft();
        int currentTop = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // childWidth and childHeight include a trailing gap, which is removed again from
                // each stored right edge.
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                // 子节点所占的宽度
                int childWidth = child.getMeasuredWidth() + margin.leftMargin
                        + margin.rightMargin + horizontalSpace;
                // 子节点所占的高度(包括margin和垂直间距)
                int childHeight = child.getMeasuredHeight() + margin.topMargin
                        + margin.bottomMargin + verticalSpace;

                /**
                 * 当前行放不下该子节点时换行
                 */
                if (viewGroupWidth + childWidth
                        > totalWidth - getPaddingLeft() - getPaddingRight())
                {
                    // 取出最大的宽度
                    maxWidth = Math.max(maxWidth, Math.max(viewGroupWidth, childWidth));
                    // 叠加当前的高度
                    viewGroupHeight += lineHeight;

                    // On wrapping, the finished line's height is added and the child starts at the
                    // left padding; e.g. with 300px available and 124px per child (100 + 24 gap)
                    // the third child gives 372 > 300 and wraps. A first child wider than the line
                    // also lands here, at the top, since lineHeight is still 0.
                    child.setTag(new Location(currentLeft,
                            currentTop + viewGroupHeight, currentLeft
                            + childWidth - horizontalSpace,
                            currentTop + child.getMeasuredHeight()
                                    + viewGroupHeight));
                    // 将当前的高度和宽度保存
                    lineHeight = childHeight;
                    // The new line's width starts as this child's width, including its gap.
                    viewGroupWidth = childWidth;
                } else {
                    // The child goes at the end of the current line; its right edge is its left
                    // plus childWidth without the gap.
                    Location location = new Location(currentLeft+viewGroupWidth, currentTop+viewGroupHeight,
                            currentLeft+viewGroupWidth+childWidth-horizontalSpace, currentTop+child.getMeasuredHeight()
                            +viewGroupHeight);
                    child.setTag(location);
                    // A line is as tall as its tallest child, including margins and the vertical
                    // gap.
                    lineHeight = Math.max(lineHeight, childHeight);
                    viewGroupWidth += childWidth;
                }
            }
        }
        // The content width is the widest line, and each width still includes its trailing gap.
        viewGroupWidth = Math.max(maxWidth, viewGroupWidth);
        // 最终View的大小
        viewGroupWidth+=getPaddingLeft()+getPaddingRight();
        // The last line is never added inside the loop, so its height is added here.
        viewGroupHeight += lineHeight + getPaddingTop() + getPaddingBottom();
        // With an EXACTLY spec the size comes from the parent; otherwise the content size computed
        // above is used as it stands.
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? totalWidth : viewGroupWidth,
                modeHeight == MeasureSpec.EXACTLY ? totalHeight : viewGroupHeight
        );
    }

    /**
     * Children inflated from XML get their layout_margin attributes read here.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * A false result makes addView convert the params through generateLayoutParams(LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * 设置子View的水平间距
     */
    public void setChildHorizontalSpace(int horizontalSpace) {
        // No relayout is requested here, so the new gap takes effect on the next measure pass.
        this.horizontalSpace = horizontalSpace;
    }

    /**
     * 设置子View的垂直间距
     */
    public void setChildVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    /**
     * 记录子View的位置
     */
    public class Location
    {
        /**
         * Coordinates are relative to this layout and already include its padding.
         */
        public int left, top, right, bottom;

        public Location(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}

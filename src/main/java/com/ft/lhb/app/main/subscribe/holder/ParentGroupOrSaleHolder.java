/*
 * Binds a collapsible parent row showing the bean's subtitle, divider lines and an arrow whose
 * angle mirrors the bean's visible flag. bind must run before any click: it sets the arrow's
 * static angle, attaches the arrow toggle and stores the bean that the row click reads. Tapping
 * the row reports the bean to the item listener; tapping the arrow asks the expand listener to
 * expand or collapse, flips the flag and animates the arrow. The holder is its own animator update
 * listener, so each animation frame is written into the arrow view.
 */
package com.ft.lhb.app.main.subscribe.holder;

import android.animation.ValueAnimator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.child.ItemExpandListener;
import com.ft.lhb.app.main.subscribe.child.SubscribeItemClickListener;

public class ParentGroupOrSaleHolder extends RecyclerView.ViewHolder
        implements ValueAnimator.AnimatorUpdateListener {
    private TextView nameView;
    private ImageView expandView;
    private View lineView;
    private View marginLineView;
    private ParentBean bean;

    public ParentGroupOrSaleHolder(View view, final SubscribeItemClickListener listener) {
        super(view);

        nameView = (TextView) view.findViewById(R.id.subscribe_parent_name);
        expandView = (ImageView) view.findViewById(R.id.subscribe_parent_expand);
        lineView = view.findViewById(R.id.subscribe_parent_line);
        marginLineView = view.findViewById(R.id.subscribe_parent_margin_line);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onParentClick(bean);
                }
            }
        });
    }

    /**
     * Sets the final angle with no animation, so a recycled row shows 90 degrees for an expanded
     * bean and 0 for a collapsed one whatever it showed before.
     */
    protected void applyRotation(ParentBean bean, View view) {
        if (bean.isVisible()) {
            view.setRotation(getExpandedRotation());
        } else {
            view.setRotation(getCollapsedRotation());
        }
    }

    /**
     * Runs a 150 ms animation between the two angles; each frame reaches onAnimationUpdate, so a
     * collapse turns the arrow from 90 down to 0 degrees.
     */
    private void animateRotation(float downFrom, float downTo) {
        ValueAnimator animator = ValueAnimator.ofFloat(downFrom, downTo);
        animator.setDuration(150);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    private int getExpandedRotation() {
        return 90;
    }

    private int getCollapsedRotation() {
        return 0;
    }

    /**
     * The listener hears about the change while the bean still holds its old flag, and only then
     * is the flag flipped; with a null listener nothing changes, not even the arrow.
     */
    private void toggleExpand(ParentBean bean, ItemExpandListener listener) {
        if (listener != null) {
            if (bean.isVisible()) {
                listener.onCollapse(bean);
                bean.setVisible(false);
                animateRotation(getExpandedRotation(), getCollapsedRotation());
                onExpandStateChanged(View.GONE);
            } else {
                listener.onExpand(bean);
                bean.setVisible(true);
                animateRotation(getCollapsedRotation(), getExpandedRotation());
                onExpandStateChanged(View.VISIBLE);
            }
        }
    }

    /**
     * Position and afterHeader choose the dividers: position 0 shows only the margin line even
     * when afterHeader is true, a row after a header shows only the full line, any other row shows
     * both.
     */
    public void bind(ParentBean bean, int position, final ItemExpandListener listener,
                     boolean afterHeader) {
        // 第一项隐藏分隔线
        if (position == 0) {
            lineView.setVisibility(View.GONE);
            marginLineView.setVisibility(View.VISIBLE);
        } else if (afterHeader) {
            lineView.setVisibility(View.VISIBLE);
            marginLineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            marginLineView.setVisibility(View.VISIBLE);
        }
        nameView.setText(bean.getSubtitle());

        applyRotation(bean, expandView);
        setClickToggle(expandView, bean, listener, position);
        this.bean = bean;
    }

    private void onExpandStateChanged(int visibility) {

    }

    private <V extends View> void setClickToggle(V trig, final ParentBean bean,
                                                 final ItemExpandListener listener, final int toggledGroupPosition) {
        trig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand(bean, listener);
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        expandView.setRotation(value);
    }
}

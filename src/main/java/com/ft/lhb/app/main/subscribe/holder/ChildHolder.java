package com.ft.lhb.app.main.subscribe.holder;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.BindDataStatic;
import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.child.SubscribeItemClickListener;

/**
 * Base row for child items; the click listener reads the bean at click time, so bind must run
 * before any click reports the right item. The position is the row's place in the list as laid
 * out at click time, since rows inserted or removed above do not rebind this one.
 */
public class ChildHolder extends RecyclerView.ViewHolder {
    protected boolean showDetail;
    protected int position;
    protected ChildBean childBean;

    public ChildHolder(View v, boolean showDetail, final SubscribeItemClickListener listener) {
        super(v);
        this.showDetail = showDetail;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildClick(childBean, getLayoutPosition());
                }
            }
        });
    }

    /**
     * Subclasses set their views first and call this last, so the click handler sees the current
     * bean.
     */
    public void bind(ChildBean childBean, int position) {
        this.childBean = childBean;
        this.position = position;
    }

    public static class StockChildHolder extends ChildHolder {
        private TextView nameView;
        private TextView idView;
        private TextView increaseView;
        private TextView moneyView;
        private TextView numView;
        private ImageView dayView;
        private View lineView;

        public StockChildHolder(View v, boolean isShowDetail, SubscribeItemClickListener listener) {
            super(v, isShowDetail, listener);
            // Repeats what the base constructor already stored; harmless but kept in step with
            // isShowDetail.
            showDetail = isShowDetail;
            nameView = (TextView) v.findViewById(R.id.subscribe_child_stock_name);
            idView = (TextView) v.findViewById(R.id.subscribe_child_stock_id);
            increaseView = (TextView) v.findViewById(R.id.subscribe_child_stock_increase);
            moneyView = (TextView) v.findViewById(R.id.subscribe_child_stock_money);
            numView = (TextView) v.findViewById(R.id.subscribe_child_stock_num);
            dayView = (ImageView) v.findViewById(R.id.subscribe_child_stock_day);
            lineView = v.findViewById(R.id.subscribe_child_stock_line);
        }

        @Override
        public void bind(ChildBean childBean, int position) {
            // The title holds the stock id, so it goes to the id view.
            nameView.setText(childBean.getName());
            idView.setText(childBean.getTitle());
            dayView.setVisibility(childBean.isThreeDay() ? View.VISIBLE : View.GONE);
            if (showDetail) {
                numView.setVisibility(View.VISIBLE);
                // A null num shows as empty text rather than the string "null".
                numView.setText(childBean.getNum() == null ? "" : childBean.getNum());
            } else {
                numView.setVisibility(View.GONE);
            }
            BindDataStatic.setTrendText(moneyView, childBean.getMoney());
            BindDataStatic.setTrendText(increaseView, childBean.getIncreaseAmount());
            super.bind(childBean, position);
        }

        public void setLineVisible(boolean visible) {
            lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    public static class NoteChildHolder extends ChildHolder {
        private TextView noteView;

        public NoteChildHolder(View v, boolean isShowDetail, final SubscribeItemClickListener listener) {
            super(v, isShowDetail, listener);
            noteView = (TextView) v.findViewById(R.id.subscribe_child_note);
            // Outside detail mode a second click handler replaces the base one, so it calls the
            // listener without the null check.
            if (!isShowDetail) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChildClick(childBean, getLayoutPosition());
                    }
                });
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void bind(ChildBean childBean, int position) {
            // With an empty title in detail mode the text is cleared, so a recycled view does not
            // keep an earlier row's note.
            if (TextUtils.isEmpty(childBean.getTitle())) {
                noteView.setText(showDetail ? "" : "点击添加备注");
            } else {
                String tag;
                if (showDetail) {
                    tag = "概念解读：";
                } else {
                    tag = "备注：";
                }
                // Tag is rendered bold and monospaced, followed by the title as HTML.
                noteView.setText(Html.fromHtml("<b><tt>" + tag + "</tt></b>" + childBean.getTitle()));
            }
            super.bind(childBean, position);

        }

    }

    /**
     * Capital menu entry shows only in detail mode; visibility is fixed at construction, not per
     * bind.
     */
    public static class StockMenuHolder extends ChildHolder {

        public StockMenuHolder(View v, boolean isShowDetail, SubscribeItemClickListener listener) {
            super(v, isShowDetail, listener);
            if (isShowDetail) {
                v.findViewById(R.id.subscribe_child_stock_menu_capital).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.subscribe_child_stock_menu_capital).setVisibility(View.GONE);
            }
        }
    }
}

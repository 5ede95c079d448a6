/*
 * Wraps whatever adapter is set in FooterAdapter, which shows the inner rows and adds one footer
 * row whenever footerState isn't FOOTER_NONE. Each scroll runs checkLoadMore. Once the last inner
 * row is visible, it posts a call to onLoadMore if canLoadMore allows. The caller reports progress
 * with setRefreshing, onLoadStart, onLoadError and showNoMore, which set footerState and refresh
 * the list. While the footer shows an error or no-more state, scrolling triggers no load, and
 * tapping the error footer clears it and calls onReload.
 */
package com.ft.lhb.view.listview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 分页列表：滑到最后一行时通过LoadPagerListener加载下一页，列表末尾的一行显示加载中/加载失败(点击重试)/没有更多，
 * 行点击交给OnItemClickListener
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_ERROR = 2;
    private static final int FOOTER_NO_MORE = 3;
    /**
     * Must differ from every view type the inner adapter returns, or footer and row holders would
     * be mixed up.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;

    private LoadPagerListener pagerListener;
    private OnItemClickListener itemClickListener;
    private FooterAdapter footerAdapter;
    private int footerState = FOOTER_NONE;
    /**
     * True from posting a load until it runs, so a burst of scroll events in between posts only
     * one load.
     */
    private boolean loadPosted;

    public interface LoadPagerListener {
        boolean canLoadMore();

        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /** 点击加载失败的提示行 */
        void onReload();
    }

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setPagerListener(LoadPagerListener listener) {
        this.pagerListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The list's own adapter is shown with the footer row after it. */
    @Override
    public void setAdapter(Adapter adapter) {
        // With a null adapter there is no footer adapter, so footer changes and load checks do
        // nothing.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /** 显示/隐藏加载中 */
    public void setRefreshing(boolean refreshing) {
        // Passing false hides any footer, including an error or no-more footer.
        setFooter(refreshing ? FOOTER_LOADING : FOOTER_NONE);
    }

    public void onLoadStart() {
        setFooter(FOOTER_LOADING);
    }

    public void onLoadError() {
        setFooter(FOOTER_ERROR);
    }

    /** 已无下一页：show为true时显示"没有更多" */
    public void showNoMore(boolean show) {
        setFooter(show ? FOOTER_NO_MORE : FOOTER_NONE);
    }

    /**
     * An unchanged state causes no refresh. Otherwise the whole list is refreshed, because the
     * footer may appear, disappear or change its text.
     */
    private void setFooter(int state) {
        if (footerState == state) {
            return;
        }
        footerState = state;
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    /** When the last row is shown and nothing is loading or failed, the listener may load the next page. */
    private void checkLoadMore() {
        // FOOTER_LOADING doesn't stop the check, so canLoadMore is what keeps a page from being
        // requested again while one is loading.
        if (pagerListener == null || footerAdapter == null || loadPosted
                || footerState == FOOTER_ERROR || footerState == FOOTER_NO_MORE
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Counts inner rows only, with the footer excluded. With 20 rows, a last visible position
        // of 19, or 20 when the footer shows, triggers a load.
        int count = footerAdapter.inner.getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // An empty list never triggers a load.
        if (count == 0 || last < count - 1) {
            return;
        }
        // posted: this runs inside scrolling or layout, when the list may not change
        loadPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                // Cleared before canLoadMore is asked, so a later scroll can post again even when
                // this one loads nothing.
                loadPosted = false;
                if (pagerListener != null && pagerListener.canLoadMore()) {
                    pagerListener.onLoadMore();
                }
            }
        });
    }

    private class FooterAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            // Inner changes are forwarded with the same positions, which stay valid because the
            // inner rows come before the footer. Moves become a full refresh.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra row for any footer state except FOOTER_NONE.
            return inner.getItemCount() + (footerState == FOOTER_NONE ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the inner rows is the footer.
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CalculateUtils.dpToPx(parent.getContext(), 44)));
            footer.setGravity(Gravity.CENTER);
            footer.setTextSize(13);
            // ViewHolder is abstract, so an empty anonymous subclass is used.
            return new ViewHolder(footer) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (holder.getItemViewType() == TYPE_FOOTER) {
                TextView footer = (TextView) holder.itemView;
                footer.setText(footerState == FOOTER_ERROR ? R.string.load_more_fail
                        : footerState == FOOTER_NO_MORE ? R.string.load_more_none : R.string.load_more_loading);
                // Only the error footer is clickable. It clears the footer before onReload, so the
                // caller shows loading again through onLoadStart or setRefreshing.
                footer.setOnClickListener(footerState != FOOTER_ERROR ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFooter(FOOTER_NONE);
                        if (itemClickListener != null) {
                            itemClickListener.onReload();
                        }
                    }
                });
                return;
            }
            inner.onBindViewHolder(holder, position);
            // The listener is set on each bind. If itemClickListener is null at bind time, the row
            // stays unclickable until it is bound again.
            holder.itemView.setOnClickListener(itemClickListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the live position at click time, so rows inserted after binding don't
                    // give a stale index. The bound check keeps the footer from reaching
                    // onItemClick.
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != NO_POSITION && pos < inner.getItemCount()) {
                        itemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }
}

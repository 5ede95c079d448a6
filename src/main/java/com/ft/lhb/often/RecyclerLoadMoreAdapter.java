/*
 * Adapter holding a hasMore flag and an item list. It creates no view holders and reports zero
 * items, so RecyclerView shows no rows from it.
 */
package com.ft.lhb.often;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean hasMore;
    private List<T> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasMore) {
            // Position items.size() is the slot just past the last item; it gets the default view
            // type like every other position.
            if (position == items.size()) {
                // TODO 加载更多布局
            }
        }
        return super.getItemViewType(position);
    }
}

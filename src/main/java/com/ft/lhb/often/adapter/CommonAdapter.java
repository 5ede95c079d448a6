/*
 * Base list adapter: for each position, getView takes a recycled or newly inflated ViewHolder for
 * the single layoutId and lets the subclass's convert fill it with that item. Item ids are the
 * positions themselves.
 */
package com.ft.lhb.often.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器: one row layout for every item; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> items;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> items, int layoutId) {
        this.mContext = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        // Rows are reused, so convert must set every view it touches, or values from an earlier
        // item stay visible.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}

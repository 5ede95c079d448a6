/*
 * Base for list adapters backed by a List. Count and items come straight from that list, and each
 * item's id is its position.
 */
package com.ft.lhb.app.trackRetail.stock;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 简单的适配器
 *
 * @param <T> 数据类型
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
    protected Context context;
    public List<T> items;

    public SimpleAdapter(Context context, List<T> items) {
        this.context = context;
        // The caller's list is kept by reference, not copied.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it moves when items shift.
        return position;
    }
}

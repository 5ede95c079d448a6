/*
 * Feeds a list view with one row per Stock, inflating item_search_hot_listview to show each
 * entry's id and name. getView reuses a recycled row through the Holder kept in its tag, so
 * findViewById runs only when a row is first built. The stocks list is public and is read on every
 * call, so a caller can swap it and then notify the adapter.
 */
package com.ft.lhb.app.search.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;

import java.util.List;

public class HotAdapter extends BaseAdapter {

    public List < Stock > stocks;
    private Context context;
    private int             mode = 0;//非0时隐藏代码

    public HotAdapter (Context context, List < Stock > data, int mode) {
        this.mode = mode;
        this.context = context;
        this.stocks = data;
    }


    private class Holder {
        TextView name, id;
    }

    @Override
    public int getCount () {
        return stocks.size();
    }

    @Override
    public Object getItem (int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_hot_listview, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_search_hot_name);
            holder.id = (TextView) convertView.findViewById(R.id.item_search_hot_id);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Text is bound before the mode check because bindText sets a non-null id back to VISIBLE.
        // Doing the check first would let a recycled row show the id again.
        this.bindText(holder.id, this.stocks.get(position).getId());
        this.bindText(holder.name, this.stocks.get(position).getName());
        if (mode != 0){
            holder.id.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * Null text hides the view with GONE, so the row collapses instead of leaving an empty gap.
     * Non-null text makes it VISIBLE again.
     */
    private void bindText (TextView view, String str) {
        if (str != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(str);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

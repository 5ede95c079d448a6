/*
 * Feeds a list view with one plain TextView per Stock and shows only the name. The row is built in
 * code, not inflated from a layout. getCount and getItem read the public stocks list directly, so
 * that list must not be null.
 */
package com.ft.lhb.app.search.dao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;

import java.util.List;

public class SalesAdapter extends BaseAdapter {

    public List < Stock > stocks;

    private Context context;

    public SalesAdapter (Context context, List < Stock > data) {
        this.stocks = data;
        this.context = context;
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
        TextView item;
        if (convertView == null) {
            // A new row gets the shiwu_dp dimension as padding on all four sides and 14sp text. A
            // recycled convertView is already set up and is only cast back.
            item = new TextView(context);
            item.setPadding((int)context.getResources()
                    .getDimension(R.dimen.shiwu_dp), (int)context.getResources()
                    .getDimension(R.dimen.shiwu_dp), (int)context.getResources()
                    .getDimension(R.dimen.shiwu_dp), (int)context.getResources()
                    .getDimension(R.dimen.shiwu_dp));
            item.setTextSize(14);
            // Focus is switched off so the list's item click listener keeps receiving taps on the
            // row.
            item.setFocusable(false);
            item.setFocusableInTouchMode(false);
        } else {
            item = (TextView)convertView;
        }

        item.setText(this.stocks.get(position).getName());
        return item;
    }
}

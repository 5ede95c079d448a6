/*
 * Grid adapter that shows each string in its own inflated row, reusing rows whose tag holds their
 * TextView.
 */
package com.ft.lhb.app.trackRetail.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;

import java.util.List;

/**
 * GridView对应的适配器
 */
class InstitutionAdapter extends SimpleAdapter<String> {

    InstitutionAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A row is reused only if its tag holds the TextView set below. Otherwise a new row is
        // inflated with its id view hidden, so only the name shows.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_hot_listview, null);
            textView = (TextView) convertView.findViewById(R.id.item_search_hot_name);
            convertView.findViewById(R.id.item_search_hot_id).setVisibility(View.GONE);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();

        }
        textView.setText(items.get(position));

        return convertView;
    }
}

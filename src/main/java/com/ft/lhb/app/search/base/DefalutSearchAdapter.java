/*
 * Shows each DefaultBean's word as a plain TextView with 15 dp padding and 14-size text, reusing
 * views the list passes back.
 */
package com.ft.lhb.app.search.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.app.trackRetail.stock.SimpleAdapter;
import com.ft.lhb.utils.CalculateUtils;

import java.util.List;

public class DefalutSearchAdapter extends SimpleAdapter<DefaultBean> {

    public DefalutSearchAdapter(Context context, List<DefaultBean> items) {
        super(context,items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(context);
            int padding = CalculateUtils.dpToPx(context, 15);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(14);
            // Non-focusable text lets the list row, not the TextView, receive item clicks.
            textView.setFocusable(false);
            textView.setFocusableInTouchMode(false);
        } else {
            // Recycled views are assumed to be TextViews created by this adapter.
            textView = (TextView) convertView;
        }
        textView.setText(items.get(position).word);
        return textView;
    }
}

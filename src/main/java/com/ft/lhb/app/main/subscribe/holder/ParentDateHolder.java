/*
 * Holds a date header row in the subscribe list; setDate writes the given text straight into its
 * single date label, with no formatting.
 */
package com.ft.lhb.app.main.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;

public class ParentDateHolder extends RecyclerView.ViewHolder {
    private TextView dateView;

    public ParentDateHolder(View v) {
        super(v);
        dateView = (TextView) v.findViewById(R.id.subscribe_date_name);
    }

    public void setDate(String data) {
        dateView.setText(data);
    }
}

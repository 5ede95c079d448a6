/*
 * RecyclerView view holder that looks up the message_list_name TextView once, at construction, so
 * binding code can reuse nameView.
 */
package com.ft.lhb.app.common.entity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;

public class TimeHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    public TimeHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.message_list_name);
    }

}

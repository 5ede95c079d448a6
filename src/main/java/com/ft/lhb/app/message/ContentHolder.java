/*
 * Holds the three text views of one message content row, looked up once from the inflated item
 * layout so MessageAdapter can fill them on each bind.
 */
package com.ft.lhb.app.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;

/**
 * 内容项布局
 */
class ContentHolder extends RecyclerView.ViewHolder {
    TextView contentView, timeView, typeView;

    public ContentHolder(View itemView) {
        super(itemView);
        this.contentView = (TextView) itemView.findViewById(R.id.message_list_content);
        this.timeView = (TextView) itemView.findViewById(R.id.message_list_time);
        this.typeView = (TextView) itemView.findViewById(R.id.message_list_type);
    }
}

/*
 * Binds a flat list of MessageBean rows to a RecyclerView, where each row is either a date header
 * or a message. The row kind comes from each bean's viewType: onCreateViewHolder inflates a
 * TimeHolder for 2 and a ContentHolder otherwise, and onBindViewHolder fills whichever holder it
 * gets and resets its margins. The list is shared: MessageFragment appends to and edits messages
 * directly, then calls notifyDataSetChanged.
 */
package com.ft.lhb.app.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.TimeHolder;
import com.ft.lhb.utils.CalculateUtils;

import java.util.List;

class MessageAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;

    /**
     * Package-visible so the fragments can read and change rows by the same positions the
     * RecyclerView reports.
     */
    List<MessageBean> messages;
    private int contentMargin = 0, sideMargin = 0;

    MessageAdapter(List<MessageBean> messages, Context context) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        // Margins are converted to pixels once here: 5 dp for vertical gaps and 10 dp for the
        // sides of content rows.
        this.contentMargin = CalculateUtils.dpToPx(context, 5.0F);
        this.sideMargin = CalculateUtils.dpToPx(context, 10.0F);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getViewType();
    }

    /**
     * Text comes from the bean at the same position; content text gets a leading full-width space
     * as indentation, and header rows show only the day string from getDay.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows show the text, the time and a type label; type codes with no case show no
        // label.
        if (holder instanceof ContentHolder) {
            ((ContentHolder) holder).contentView.setText("　" + messages.get(position).getContent());
            ((ContentHolder) holder).timeView.setText(messages.get(position).getSTime());
            switch (messages.get(position).getType()) {
                case 22:
                    ((ContentHolder) holder).typeView.setText("系 统");
                    break;
                case 23:
                    ((ContentHolder) holder).typeView.setText("行 情");
                    break;
                case 24:
                    ((ContentHolder) holder).typeView.setText("详 情");
                    break;
                case 25:
                    ((ContentHolder) holder).typeView.setText("看 盘");
                    break;
                case 26:
                    ((ContentHolder) holder).typeView.setText("积 分");
                    break;
                case 27:
                    ((ContentHolder) holder).typeView.setText("活 动");
                    break;
                // Types 31 and 32 share one label.
                case 31:
                case 32:
                    ((ContentHolder) holder).typeView.setText("赠 送");
                    break;
                default:
                    ((ContentHolder) holder).typeView.setText("");
                    break;
            }
        } else {
            ((TimeHolder) holder).nameView.setText(messages.get(position).getDay());
        }

        // New layout params are built on every bind, so a recycled view never keeps the margins of
        // the row it showed before.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row, always a header once MessageFragment has inserted headers, gets only a
        // top gap; later content rows get side and vertical gaps, later headers none.
        if (position == 0) {
            params.setMargins(0, this.contentMargin, 0, 0);
        } else {
            if (holder instanceof ContentHolder) {
                params.setMargins(this.sideMargin, this.contentMargin, this.sideMargin, this.contentMargin);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        }
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 2 marks the date header rows that MessageFragment inserts; every other value
        // gets a content row.
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_message_detail_list_time, parent, false);
            holder = new TimeHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_message_detail_list_content, parent, false);
            holder = new ContentHolder(view);
        }
        return holder;
    }
}

/*
 * View holder that reports a click on its view to an onMyItemClickListener, together with the
 * holder's position.
 */
package com.ft.lhb.often;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerviewClickHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private onMyItemClickListener itemClickListener;

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing.
        if (itemClickListener != null)
            itemClickListener.onItemClick(v, getPosition());
    }

    public interface onMyItemClickListener{
        void onItemClick(View v, int pos);
    }

    protected RecyclerviewClickHolder(View itemView) {
        super(itemView);
    }
}

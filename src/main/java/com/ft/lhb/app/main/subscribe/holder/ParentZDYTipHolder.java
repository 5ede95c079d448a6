/*
 * Tip row whose close button sends the item listener a parent click; no bean is bound, so each tap
 * builds a new ParentBean with 11.
 */
package com.ft.lhb.app.main.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.child.SubscribeItemClickListener;

public class ParentZDYTipHolder extends RecyclerView.ViewHolder {
    public ParentZDYTipHolder(View view, final SubscribeItemClickListener listener) {
        super(view);
        view.findViewById(R.id.subscribe_zdy_tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onParentClick(new ParentBean(11));
            }
        });
    }
}

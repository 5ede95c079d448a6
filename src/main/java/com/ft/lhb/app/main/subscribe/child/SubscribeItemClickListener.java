/*
 * Receives taps on child rows, with their list position, and on parent rows.
 */
package com.ft.lhb.app.main.subscribe.child;

import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;

public interface SubscribeItemClickListener {
    void onChildClick(ChildBean item, int position);

    void onParentClick(ParentBean item);
}

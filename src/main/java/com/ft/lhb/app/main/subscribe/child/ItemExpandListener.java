/*
 * Callback a parent row fires when it expands or collapses its children.
 */
package com.ft.lhb.app.main.subscribe.child;

import com.ft.lhb.app.main.subscribe.bean.BaseBean;

public interface ItemExpandListener<T extends BaseBean> {
    void onExpand(T item);

    void onCollapse(T item);
}

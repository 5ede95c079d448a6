/*
 * Supplies the row count and row views that MyPoPupWindow stacks inside its popup.
 */
package com.ft.lhb.app.ui.dialog.headPopu;

import android.view.View;

public interface PopupAdapter {

    /**获取item条目数量*/
    int getCount();

    /**获取第index个item条目*/
    View getView(int index, View convertView);
}

/*
 * Holds column and row counts, both starting at zero, and a 20 dp gap converted to pixels when
 * created.
 */
package com.ft.lhb.app.trackRetail.stock;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.CalculateUtils;

/**
 * 展示单个机构名称GridView的列信息
 */
class GridColumnInfo {
    public int column = 0;
    public int row = 0;
    public int gap = CalculateUtils.dpToPx(MyApplication.getInstance(), 20.0F);
}

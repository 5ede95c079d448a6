/*
 * Ranks institution rows for one tab of the board list, sorting by one of two columns, parsing the
 * response's list array and opening a stock pager when a row is tapped. List loading, the tab
 * radios and selectedIndex come from ChildLHBFragment. This class supplies the comparison,
 * parsing, layouts, request name and header label.
 */
package com.ft.lhb.app.main.lhb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.BR;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.DataBindAdapter;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.main.lhb.child.ChildLHBFragment;
import com.ft.lhb.app.main.lhb.dao.StockDetail;
import com.ft.lhb.utils.JumpUtils;

import java.util.ArrayList;
import java.util.List;

public class LHBAgencyFragment extends ChildLHBFragment<StockDetail> {

    /**
     * Returns -1 when the first row's value is larger, so rows sort descending: join counts 5 and
     * 3 give -1, which puts the 5 first. A selectedIndex other than 0 or 1 leaves both values at 0
     * and returns 0. An exception returns 1.
     */
    @Override
    protected int compareItems(StockDetail data1, StockDetail data2) {
        float num1 = 0;
        float num2 = 0;
        // A null or non-numeric field counts as the lowest value (sortValue), so its row sorts
        // last whichever way round the pair is compared.
        try
        {
            switch (selectedIndex)
            {
                case 0:
                    num1 = sortValue(data1.getJoinNum())  ;
                    num2 = sortValue(data2.getJoinNum())  ;

                    break;
                case 1:
                    num1 = sortValue(data1.getBuyIn());
                    num2 = sortValue(data2.getBuyIn()) ;
                     break;
            }
            if (num1 > num2) {
                return -1;
            } else if (num1 == num2) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public List<StockDetail> parseList(JSONObject obj) {
        return JSON.parseArray(obj.getString("list"), StockDetail.class);
    }

    @Override
    protected void openDetail(StockDetail stock, int pos) {
        // Every loaded row becomes a Stock so the opened screen can page through the whole list,
        // with pos choosing the row that was tapped. The list is sized up front from the adapter's
        // item count.
        List<StockDetail> data = adapter.getItems();
        ArrayList<Stock> stocks = new ArrayList<>(data.size());
        for (StockDetail d : data)
        {
            stocks.add(new Stock(d.getID(), d.getName()));
        }
        JumpUtils.openStockList(activity, stocks, pos, getTime());
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.item_lhb_stock_meun;
    }

    @Override
    protected DataBindAdapter.DataBindSimpleAdapter<StockDetail> createAdapter() {
        return new DataBindAdapter.DataBindSimpleAdapter<>(new ArrayList<StockDetail>(), R.layout.databind_lhb_fragment_stock, BR.stockDetail);
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.index_lhb_agency);
    }

    @Override
    public String getExtraParams() {
        return "GetAgencyList";
    }

    @Override
    public String getUrl() {
        return getClass().getName();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so that rootView is set. It relabels the first header
        // column, because this tab reuses the stock tab's menu layout.
        TextView tv = (TextView) rootView.findViewById(R.id.lhb_list_meun_num);
            tv.setText("参与数");

    }
}

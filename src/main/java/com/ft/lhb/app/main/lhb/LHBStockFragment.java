/*
 * Lists stocks for the first board tab and adapts its column headers to the data. parseList reads
 * the row array and marks each row from side arrays keyed by stock ID. onSuccess then checks
 * whether the first row has a join count and calls updateColumns to show either both sortable
 * columns or net buy alone. loadData must run first each time, because it looks up the header
 * views and resets selectedIndex to -1 so that a default column gets picked.
 */
package com.ft.lhb.app.main.lhb;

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
import com.ft.lhb.view.MyRadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LHBStockFragment extends ChildLHBFragment<StockDetail> {
    private TextView countView;
    private MyRadioButton firstRadio;
    private MyRadioButton secondRadio;

    /**
     * Returns an empty list when the key is absent, so callers can call contains on the result
     * without a null check.
     */
    private List<String> parseStringList(JSONObject obj, String key) {
        List<String> list = new ArrayList<>();
        return obj.containsKey(key) ?
                JSON.parseArray(obj.getString(key), String.class)
                : list;
    }

    /**
     * Left empty; on this tab the checked radio is set only by updateColumns.
     */
    @Override
    protected void checkRadioButton(int position, MyRadioButton radioButton) {
    }

    /**
     * When single is true, hides the join-count radio and header and checks net buy. When false,
     * shows them again and checks join count only on the first load (selectedIndex -1) or after
     * they were hidden, so a user's choice survives reloads that keep the same shape.
     */
    private void updateColumns(boolean single) {
        if (single)
        {
            if (selectedIndex == 1 || selectedIndex == -1)
                secondRadio.setChecked(true); //选择净买入

            //只需要净买入一列
            if (firstRadio.getVisibility() != View.GONE)
            {
                firstRadio.setVisibility(View.GONE);
                secondRadio.setChecked(true);
            }
            if (countView.getVisibility() != View.GONE)
                countView.setVisibility(View.GONE);
        }
        else{
            if (selectedIndex == -1 || firstRadio.getVisibility() != View.VISIBLE)
            {
                firstRadio.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
                countView.setText("关联数");
                firstRadio.setChecked(true); //关联数+净买入
            }
        }
    }

    /**
     * Sorts descending, with ties broken in order. Column 0 uses join count, then buy-in, then
     * increase amount; column 1 uses buy-in, then increase amount; column 2 uses increase amount
     * alone. For example, join counts 4 and 4 with buy-ins 100 and 50 give -1. An exception
     * returns 1.
     */
    @Override
    protected int compareItems(StockDetail data1, StockDetail data2) {
        float num1 = 0;
        float num2 = 0;
        try
        {
            switch (selectedIndex)
            {
                case 0:
                    num1 = sortValue(data1.getJoinNum())  ;
                    num2 = sortValue(data2.getJoinNum())  ;
                    if (num1==num2)
                    {
                        num1 = sortValue(data1.getBuyIn())  ;
                        num2 = sortValue(data2.getBuyIn()) ;

                    }
                    if (num1==num2)
                    {
                        num1 = sortValue(data1.getIncreaseAmount());
                        num2 = sortValue(data2.getIncreaseAmount()) ;
                    }

                    break;
                case 1:
                    num1 = sortValue(data1.getBuyIn());
                    num2 = sortValue(data2.getBuyIn()) ;
                    if (num1==num2)
                    {
                        num1 = sortValue(data1.getBuyIn());
                        num2 = sortValue(data2.getBuyIn()) ;
                    }
                    if (num1==num2)
                    {
                        num1 = sortValue(data1.getIncreaseAmount());
                        num2 = sortValue(data2.getIncreaseAmount()) ;
                    }
                    break;
                case 2:
                    num1 =sortValue(data1.getIncreaseAmount());
                    num2 = sortValue(data2.getIncreaseAmount()) ;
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
        List<String> daZong = parseStringList(obj, "DZJY");
        List<String> tong = parseStringList(obj, "LikeCity");
        List<String> t = parseStringList(obj, "T");
        Map<String, List<String>> boardGroup = new HashMap<>();
        if (obj.containsKey("GroupIcon")) {
            JSONObject groups = obj.getJSONObject("GroupIcon");
            // Each key of GroupIcon is a stock ID whose value is an array of strings, which is
            // kept and attached to that row.
            for (Object key : groups.getInnerMap().keySet()) {
                String name = key.toString();
                boardGroup.put(name, parseStringList(groups, name));
            }
        }
        List<StockDetail> details = JSON.parseArray(obj.getString("list"), StockDetail.class);
        for (StockDetail detail : details) {
            // The three-day flag is true only when D3 equals 1. The other flags use List.contains,
            // which scans the whole list once per row.
            detail.setThreeDay(detail.getD3() == 1);
            if (daZong.contains(detail.getID()))
                detail.setDaZong(true);
            if (tong.contains(detail.getID()))
                detail.setTong(true);
            if (boardGroup.containsKey(detail.getID()))
                detail.setBangs(boardGroup.get(detail.getID()));
            if (t.contains(detail.getID()))
                detail.setT(true);
        }
        return details;
    }

    @Override
    protected void openDetail(StockDetail stock, int pos) {
        List<StockDetail> data = adapter.getItems();
        ArrayList<Stock> stocks = new ArrayList<>(data.size());
        for (StockDetail d : data)
        {
            stocks.add(new Stock(d.getID(), d.getName()));
        }
        JumpUtils.openStockList(activity, stocks, pos, getTime());
    }

    @Override
    public void onSuccess(List<StockDetail> list) {
        super.onSuccess(list);
        boolean jinmaiOnly = true;
        // An empty list keeps the single column. Otherwise only the first row decides, so a null
        // join count there means net buy only.
        if (adapter.getItemCount() > 0)
        {
            StockDetail detail = adapter.getItems().get(0);
            jinmaiOnly = detail.getJoinNum() == null;
        }
        updateColumns(jinmaiOnly);
    }

    @Override
    protected void loadData() {
        // The header views are looked up here because rootView exists by this point and
        // updateColumns needs them on the first onSuccess.
        countView = (TextView) rootView.findViewById(R.id.lhb_list_meun_num);
        firstRadio = (MyRadioButton) rootView.findViewById(radioIds[0]);
        secondRadio = (MyRadioButton) rootView.findViewById(radioIds[1]);
        selectedIndex = -1;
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
        return getResources().getStringArray(R.array.index_lhb_stock);
    }

    @Override
    public String getExtraParams() {
        return "GetStockList";
    }

    @Override
    public String getUrl() {
        // Returns toString() rather than the class name that the other tabs return.
        return toString();
    }
}

/*
 * Lists sales departments for one board tab, sorting them by count or by buy amount, parsing the
 * response's list array and opening a web detail screen for the tapped row. List loading, the tab
 * radios and selectedIndex come from ChildLHBFragment.
 */
package com.ft.lhb.app.main.lhb;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ft.lhb.BR;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.DataBindAdapter;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.main.lhb.child.ChildLHBFragment;
import com.ft.lhb.app.main.lhb.dao.SaleDetail;
import com.ft.lhb.app.web.SalesDetailsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LHBSaleFragment extends ChildLHBFragment<SaleDetail> {
    /**
     * A result of -1 puts the first row ahead, so counts 7 and 2 give -1 and the 7 leads. An index
     * other than 0 or 1 compares as equal, and an exception returns 1.
     */
    @Override
    protected int compareItems(SaleDetail data1, SaleDetail data2) {
        float num1 = 0;
        float num2 = 0;
        try
        {
            // Sorts descending. Column 0 is the numeric count; column 1 parses the buy text, a
            // missing or non-numeric one counting as the lowest.
            switch (selectedIndex)
            {
                case 0:
                    num1 = data1.getNum();
                    num2 = data2.getNum();

                    break;
                case 1:
                    num1 =sortValue(data1.getBuy());
                    num2 = sortValue(data2.getBuy()) ;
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
    public List<SaleDetail> parseList(JSONObject obj) {
        return JSON.parseArray(obj.getString("list"), SaleDetail.class);
    }

    @Override
    protected void openDetail(SaleDetail sale, int pos) {
        String url = "";
        JsJump jump = new JsJump();
        jump.setParams("营业部详情");
        // The name is URL-encoded as UTF-8 so that spaces and non-ASCII text stay valid in the
        // query; the ID is inserted as it is. UTF-8 is always supported, but if encoding did fail
        // the method would return without opening anything.
        try {
            url = String.format("https://page.stockboard.example/w10/web/DepkDetails.html?DID=%1$s&Name=%2$s", sale.getID(),
                    URLEncoder.encode(sale.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        jump.setAction(url);
        // The jump object carries the title and the URL to SalesDetailsActivity under the extra
        // key jump.
        Intent intent = new Intent(activity, SalesDetailsActivity.class);
        intent.putExtra("jump",jump);
        activity.startActivity(intent);
    }


    @Override
    protected int getChildLayoutId() {
        return R.layout.item_lhb_sale_meun;
    }

    @Override
    protected DataBindAdapter.DataBindSimpleAdapter<SaleDetail> createAdapter() {
        return new DataBindAdapter.DataBindSimpleAdapter<>(new ArrayList<SaleDetail>(), R.layout.databind_lhb_fragment_sale, BR.saleDetail);
    }

    @Override
    protected String[] getTabTitles() {
       return getResources().getStringArray(R.array.index_lhb_sale);
    }

    @Override
    public String getExtraParams() {
        return "GetBusinessList";
    }

    @Override
    public String getUrl() {
        return getClass().getName();
    }


}

/*
 * Sets up the shared stock search screen for holder lookups. Hot stocks are fetched with
 * user-specific request parameters, and no click report is sent. Picking a stock opens a web page
 * for that stock in a second-level screen.
 */
package com.ft.lhb.app.search;

import android.content.Intent;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.search.base.BaseSearchStockActivity;
import com.ft.lhb.app.web.TwoLevelActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

/**
 * Description:一点仓位搜索
 */
public class HolderSearchActivity extends BaseSearchStockActivity {

    @Override
    protected Map<String, String> buildHotParams() {
        return ParamsHelper.getInstance().createUserParams("YiDianCangWei", "SearchTop");
    }

    @Override
    protected Map<String, String> buildClickParams(String keyword) {
        return null;
    }

    @Override
    protected void onStockSelected(Stock stock){
        Intent intent = new Intent();
        JsJump jsJump = new JsJump();
        jsJump.setParams(stock.getName());
        jsJump.setAction("https://page.app.example/w10/web/ShChange.html?IsS=1&SID=" + stock.getId());
        intent.putExtra("jump", jsJump);
        intent.setClass(HolderSearchActivity.this, TwoLevelActivity.class);
        // Request code 112 is the code the base class checks in onActivityResult to refresh the
        // history rows when this page returns.
        startActivityForResult(intent,112);
    }

    @Override
    protected String getSearchTitle(){
        return ResouceUtils.getStringById(R.string.search_holder);
    }
}

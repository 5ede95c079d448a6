/*
 * Sets up the shared stock search screen as a picker. Hot stocks come from the "JGTracking"
 * request. Selecting a stock hands it back to the caller as the "stock" extra with RESULT_OK and
 * closes this screen.
 */
package com.ft.lhb.app.search;

import android.app.Activity;
import android.content.Intent;

import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.search.base.BaseSearchStockActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.utils.ResouceUtils;

import java.util.Map;

public class TrackSearchActivity extends BaseSearchStockActivity{

    @Override
    protected Map<String, String> buildHotParams() {
        return ParamsHelper.getInstance().createParams("JGTracking", "SearchTop");
    }

    @Override
    protected Map<String, String> buildClickParams(String keyword) {
        return null;
    }

    @Override
    protected void onStockSelected(Stock stock) {
        Intent intent = new Intent();
        intent.putExtra("stock", stock);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSearchTitle() {
        return ResouceUtils.getStringById(R.string.stock_track);
    }
}

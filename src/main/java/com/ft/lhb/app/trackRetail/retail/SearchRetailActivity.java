/*
 * Search screen for retail names, built on SearchCommonActivity. Request parameters come from
 * buildSearchParams, and each server row's Name becomes one DefaultBean word. Picking a row sends
 * that bean back with RESULT_OK and closes the screen; TrackRetailFragment receives it under
 * request code 113.
 */
package com.ft.lhb.app.trackRetail.retail;

import android.content.Intent;

import com.ft.lhb.R;
import com.ft.lhb.app.search.base.DefaultBean;
import com.ft.lhb.app.search.base.SearchCommonActivity;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.utils.ResouceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRetailActivity extends SearchCommonActivity {

    @Override
    protected List<DefaultBean> parseBeans(JSONObject value) {
        try {
            // A missing "List" array or "Name" field throws a JSONException. Because this override
            // cannot declare it, sneakyThrow passes it on unchecked.
            JSONArray array = value.getJSONArray("List");
            List<DefaultBean> beans = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                DefaultBean bean = new DefaultBean();
                bean.word = obj.getString("Name");
                beans.add(bean);
            }
            return beans;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected Map<String, String> buildSearchParams(String keyword) {
        Map<String, String> params = ParamsHelper.getInstance()
                .createParams("JGTracking", "SearchNs");
        params.put("KeyWord", keyword);
        // index is the number of rows already held in results, so it grows as results build up.
        // For example, it is 0 on the first call and 20 after one full batch, while st stays fixed
        // at 20.
        params.put("index", String.valueOf(results.size()));
        params.put("st", String.valueOf(20));
        return params;
    }

    @Override
    protected void onItemSelected(DefaultBean obj) {
        returnBean(obj);
    }

    /**
     * The extra key "bean" must match the key that TrackRetailFragment.onActivityResult reads with
     * getParcelableExtra.
     */
    protected void returnBean(DefaultBean bean) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSearchTitle() {
        return "牛散搜索";
    }

    @Override
    protected void initViews() {
        searchEdit.setHint(ResouceUtils.getStringById(R.string.retail_input_hint));
        hotTip.setText(ResouceUtils.getStringById(R.string.retail_today_hot));
        noneText.setText(ResouceUtils.getStringById(R.string.retail_no));
        historyTip.setText(ResouceUtils.getStringById(R.string.retail_search_hostory));
        noHotText.setText(ResouceUtils.getStringById(R.string.retail_no_msg));
    }

    @Override
    protected Map<String, String> buildHotParams() {
        // Only builds and returns the parameters for the JGTracking/HotSearch request; no listener
        // is attached here.
        return ParamsHelper.getInstance().createParams("JGTracking", "HotSearch");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast never fails and the
        // original throwable escapes unchanged. The declared RuntimeException return only lets
        // callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}

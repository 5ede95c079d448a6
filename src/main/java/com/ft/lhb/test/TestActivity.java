/*
 * Test screen that hosts a SearchView and supplies its data: a hot list from the server, stock
 * search through StockHelper, and a fixed history entry. SearchView calls into the anonymous
 * implementation, and each result goes back through the DataCallBack it passed in, either
 * onSuccess with a list or onEmpty.
 */
package com.ft.lhb.test;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.stock.StockHelper;
import com.ft.lhb.app.search.view.SearchBean;
import com.ft.lhb.app.search.view.SearchView;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends PageActivity {

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        searchView = new SearchView(this, null, new SearchView.GetDataAndListStatusChanged() {

            @Override
            public void loadHot(final SearchView.DataCallBack callback) {
                // The first call per activity instance reports empty without a request; every
                // later call fetches today's top list.
                if (!loaded) {
                    loaded = true;
                    callback.onEmpty();
                    return;
                }
                HttpUtils.getInstance().postToServer(null, HttpMap.getTodayTopList(null),
                        new CallBack() {
                            @Override
                            protected void showError(Context context, int errorCode,
                                    String error, boolean showNotice) {
                                callback.onEmpty();
                            }

                            @Override
                            public void onSuccess(JSONObject json) throws JSONException {
                                // A missing "List" array or a bad item throws JSONException out of
                                // onSuccess, and callback is then never called from here.
                                JSONArray arr = json.getJSONArray("List");
                                List<SearchBean> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    SearchBean bean = new SearchBean(6);
                                    JSONObject item = arr.getJSONObject(i);
                                    bean.setId(JSONUtils.getString(item, "StockID"));
                                    bean.setName(JSONUtils.getString(item, "Name"));
                                    // An item with no name takes one from the local stock table by
                                    // its StockID; if that lookup also fails the item is dropped,
                                    // so the list can be shorter than the array.
                                    if (bean.getName() == null || bean.getName().equals("")) {
                                        Stock stock = StockHelper.getInstance().findStock(bean.getId());
                                        if (stock == null) {
                                            continue;
                                        }
                                        bean.setName(stock.getName());
                                    }
                                    list.add(bean);
                                }
                                // Called once, after the loop, with every kept item.
                                callback.onSuccess(list);
                            }
                        });
            }

            @Override
            public void search(String key, final SearchView.DataCallBack callback) {
                // The Handler is created on the UI thread inside onCreate, so results are handled
                // there, with msg.obj holding the matched stocks.
                StockHelper.getInstance().searchStocks(key, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        @SuppressWarnings("unchecked") List<Stock> stocks = (List<Stock>) msg.obj;
                        List<SearchBean> beans = new ArrayList<>(stocks.size());
                        // No matches still call onSuccess, with an empty list, not onEmpty.
                        if (stocks.size() == 0) {
                            callback.onSuccess(beans);
                            return;
                        }
                        for (Stock stock : stocks) {
                            // Search results also carry the short name, which hot-list items never
                            // set.
                            SearchBean bean = new SearchBean(4);
                            bean.setName(stock.getName());
                            bean.setId(stock.getId());
                            bean.setShortName(stock.getSName());
                            beans.add(bean);
                        }
                        callback.onSuccess(beans);
                    }
                });
            }

            @Override
            public List<SearchBean> getHistory() {
                // Always one fixed entry; nothing is read from storage.
                List<SearchBean> list = new ArrayList<>();
                SearchBean bean = new SearchBean(6);
                bean.setName("上证指数");
                bean.setId("0000001");
                list.add(bean);
                return list;
            }

            @Override
            public void onItemSelected(SearchBean bean) {

            }
        });

        searchView.init();
    }
    /**
     * Per-instance flag read by loadHot; it starts false, so a recreated activity skips the first
     * request again.
     */
    boolean loaded = false;
}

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
                                JSONArray arr = json.getJSONArray("List");
                                List<SearchBean> list = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    SearchBean b = new SearchBean(6);
                                    JSONObject j = arr.getJSONObject(i);
                                    b.setId(JSONUtils.getString(j, "StockID"));
                                    b.setName(JSONUtils.getString(j, "Name"));
                                    if (b.getName() == null || b.getName().equals("")) {
                                        Stock stock = StockHelper.getInstance().findStock(b.getId());
                                        if (stock == null) {
                                            continue;
                                        }
                                        b.setName(stock.getName());
                                    }
                                    list.add(b);
                                }
                                callback.onSuccess(list);
                            }
                        });
            }

            @Override
            public void search(String key, final SearchView.DataCallBack callback) {
                StockHelper.getInstance().searchStocks(key, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        @SuppressWarnings("unchecked") List<Stock> l = (List<Stock>) msg.obj;
                        List<SearchBean> beans = new ArrayList<>(l.size());
                        if (l.size() == 0) {
                            callback.onSuccess(beans);
                            return;
                        }
                        for (Stock stock : l) {
                            SearchBean b = new SearchBean(4);
                            b.setName(stock.getName());
                            b.setId(stock.getId());
                            b.setShortName(stock.getSName());
                            beans.add(b);
                        }
                        callback.onSuccess(beans);
                    }
                });
            }

            @Override
            public List<SearchBean> getHistory() {
                List<SearchBean> list = new ArrayList<>();
                SearchBean b = new SearchBean(6);
                b.setName("上证指数");
                b.setId("0000001");
                list.add(b);
                return list;
            }

            @Override
            public void onItemSelected(SearchBean bean) {

            }
        });

        searchView.init();
    }
    boolean loaded = false;
}

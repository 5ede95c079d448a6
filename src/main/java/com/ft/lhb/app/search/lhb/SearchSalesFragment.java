/*
 * Searches entries by keyword and shows three lists: server results for the typed text, a hot list
 * from getTodayTopList, and a history of up to five picked entries. loadData binds the listeners,
 * loads the hot list and schedules the keyboard. Each text change sends a page 0 search, and
 * onLoadMore fetches page 1 to append. Picking an entry reports the click, opens a detail screen
 * and, for search and history picks, moves the entry to the front of the history. The history is
 * saved as JSON in ACache under a per-user key and restored in bindListeners.
 */
package com.ft.lhb.app.search.lhb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.search.common.SearchFragment;
import com.ft.lhb.app.search.dao.HotAdapter;
import com.ft.lhb.app.search.dao.SalesAdapter;
import com.ft.lhb.app.web.SalesDetailsActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.ResouceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业部Fragment
 */

public class SearchSalesFragment extends SearchFragment {
    //历史记录
    private final String    historyKey    = "SalesFragment_hostory_";
    /**
     * Replaced by a new list on every page 0 reply and appended to on page 1. Rows show only after
     * page 0 builds an adapter around it.
     */
    private List < Stock >  searchResults = new ArrayList<>();     //搜索结果列表
    private List < Stock >  hotStocks     = new ArrayList<>();//热点列表
    /**
     * Newest first, at most five. It becomes a new object when loaded from cache or trimmed, which
     * is why addHistory hands the adapter the current reference.
     */
    private List < Stock >  historyStocks = new ArrayList<>(); //历史搜索列表
    private SalesAdapter    salesAdapter;
    private HotAdapter      hotAdapter;
    private HotAdapter      historyAdapter;
    /**
     * Holds the current search text. It is set only from non-empty input in onTextChanged.
     */
    private String keyword;

    /**
     * Reads the ID and Name strings of each element into a new Stock. A missing key throws
     * JSONException out to the caller, and an empty array yields an empty list.
     */
    private List < Stock > parseStocks(JSONArray list) throws JSONException {
        List < Stock > stocks = new ArrayList<Stock>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            Stock stock = new Stock();
            stock.setId(object.getString("ID"));
            stock.setName(object.getString("Name"));
            stocks.add(stock);
        }
        return stocks;
    }

    /**
     * The offset is the number of results already held, so page 1 after 20 results asks from 20;
     * page only picks the handler branch. A reply for a keyword the user has since changed is
     * dropped.
     */
    private void loadSearchPage(final int page) {
        // Captured at request time so the callback can compare it with keyword once the reply
        // arrives.
        final String asked = keyword;
        HttpUtils.getInstance()
                .postToServer(
                        getActivity(),
                        HttpMap.searchNameList(
                                keyword,
                                String.valueOf(searchResults.size())
                        ),
                        new CallBack() {
                            @Override protected void showError(Context mContext, int code, String msg, boolean showMsg) {
                                showContent();
                                // The loading state is cleared, and the error message is shown
                                // even when showMsg came in false.
                                super.showError(mContext, code, msg, true);
                            }

                          @Override  public void onSuccess(JSONObject obj) throws JSONException {
                            if (!asked.equals(keyword))
                                return;
                            showContent();
                            handleSearchResult(page, obj);
                        }
                        });
    }

    /**
     * Page 0 replaces the result set and page 1 appends to it. Any other value changes nothing.
     */
    private void handleSearchResult(int page, JSONObject obj) throws JSONException {
        List < Stock > results;
        switch (page) {
            case 0:
                JSONArray list = obj.getJSONArray("list");
                searchResults = parseStocks(list);
                // With no matches, the current adapter's list is already empty by now, so
                // notifying it removes the old rows from view.
                if (searchResults.size() == 0) {
                    noUserText.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.GONE);
                    if (salesAdapter != null) {
                        salesAdapter.notifyDataSetChanged();
                    }
                } else {
                    noUserText.setVisibility(View.GONE);
                    // A fresh adapter is needed because searchResults is now a different object
                    // from the one the old adapter holds.
                    salesAdapter = new SalesAdapter(getActivity(), searchResults);
                    searchList.setAdapter(salesAdapter);
                    salesAdapter.notifyDataSetChanged();
                    // A full reply of 20 is taken as a sign that another page may exist. For
                    // example, 20 results show the load more row and 13 hide it.
                    if (searchResults.size() >= 20) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                // This branch relies on salesAdapter having been built by a non-empty page 0
                // around this same list, so addAll shows up after notify.
                if (noUserText.getVisibility() != View.GONE) {
                    noUserText.setVisibility(View.GONE);
                }
                results = parseStocks(obj.getJSONArray("list"));
                searchResults.addAll(results);
                salesAdapter.notifyDataSetChanged();
                // Example: with 20 held and 7 returned, 27 rows show and load more is hidden
                // because 7 is under 20.
                if (results.size() < 20) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds the detail page address from the entry's id and its UTF-8 URL-encoded name. It starts
     * SalesDetailsActivity through the host activity with request code 112, the code
     * onActivityResult checks.
     */
    private void openDetails(Stock stock) {
        Intent intent = new Intent();
        JsJump jump = new JsJump();
        jump.setParams("营业部详情");
        try {
            jump.setAction(
                    String.format(
                            "https://pages.example/w10/web/DepkDetails.html?DID=%1$s&Name=%2$s",
                            stock.getId(),
                            URLEncoder.encode(stock.getName(), "UTF-8")
                    )
            );
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the action stays unset and the detail screen is still started.
            e.printStackTrace();
        }
        intent.putExtra("jump", jump);
        intent.setClass(getActivity(), SalesDetailsActivity.class);
        activity.startActivityForResult(intent, 112);
    }

    /**
     * Moves a picked entry to the front of the history, matched by id, and keeps at most five.
     * Example: [A,B,C,D,E] plus C gives [C,A,B,D,E]; [A,B,C,D,E] plus a new F gives [F,A,B,C,D]
     * once trimmed.
     */
    private void addHistory(Stock stock) {
        for (int i = 0; i < historyStocks.size(); i++) {
            if (stock.getId()
                    .equals(historyStocks.get(i)
                            .getId())) {
                historyStocks.remove(i);
                // Only the first match is removed, and stopping right after the remove avoids
                // reading shifted indexes.
                break;
            }
        }
        historyStocks.add(0, stock);
        if (historyStocks.size() > 5) {
            // subList gives a view of the first five items, so historyStocks refers to a different
            // object after this.
            historyStocks = historyStocks.subList(0, 5);

        }
        // With no saved history, the first pick creates the adapter, its click listener and the
        // visible section. Later picks only pass the current list reference.
        if (this.historyAdapter == null) {
            historyLayout.setVisibility(View.VISIBLE);
            historyAdapter = new HotAdapter(activity, historyStocks, 1);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    Stock stock = (Stock)historyList.getAdapter()
                            .getItem(position);
                    reportClick(stock.getId());
                    openDetails(stock);
                    addHistory(stock);
                }
            });
        } else {
            // Nothing is notified here. Both callers also open the detail screen, and
            // onActivityResult redraws the rows when it returns.
            historyAdapter.stocks = historyStocks;
        }
        //保存到本地缓存
        Gson gson = new Gson();
        String cache = gson.toJson(this.historyStocks);
        // The key includes the user id, so each user keeps a separate history.
        ACache.get(activity)
                .put(historyKey + MyApplication.getInstance()
                        .getUserInfo()
                        .getUserId(), cache);
    }

    /**
     * Sends the picked id through searchQuery with no callback, so nothing here reacts to the
     * reply.
     */
    private void reportClick(String id) {
        RequestFactory.request(
                HttpMap.searchQuery(id, "1"), null);
    }

    private void bindListeners() {
        // Hot list picks are reported and opened but not added to history.
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                Stock stock = (Stock)hotList.getAdapter()
                        .getItem(position);
                reportClick(stock.getId());
                openDetails(stock);
            }
        });

        // Search picks are recorded in history before the detail screen starts.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                Stock stock = (Stock)searchList.getAdapter()
                        .getItem(position);
                reportClick(stock.getId());
                addHistory(stock);
                openDetails(stock);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Load more stays hidden on every edit until the new page 0 reply decides whether
                // to show it.
                loadMoreLayout.setVisibility(View.GONE);
                // Each change starts a new page 0 search; replies to older text are dropped when
                // they arrive.
                if (!TextUtils.isEmpty(s)) {
                    searchLayout.setVisibility(View.VISIBLE);
                    hotLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    showLoading();
                    keyword = s.toString();
                    searchResults.clear();
                    loadSearchPage(0);
                    setDeleteVisible(true);
                } else {
                    setDeleteVisible(false);
                    searchResults.clear();
                    if (salesAdapter != null) {
                        salesAdapter.notifyDataSetChanged();
                    }
                    searchLayout.setVisibility(View.GONE);
                    showIdleLayouts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Restores the history that addHistory saved for the current user. Null means nothing was
        // saved under this key.
        String history = ACache.get(activity)
                .getAsString(historyKey + MyApplication.getInstance()
                        .getUserInfo()
                        .getUserId());
        if (history == null) {//没有历史
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            // The TypeToken supplies the generic List<Stock> type that Gson needs to build Stock
            // elements.
            historyStocks = gson.fromJson(
                    history, new TypeToken < List < Stock >> () {}.getType()
            );
            historyAdapter = new HotAdapter(activity, historyStocks, 1);
            historyList.setAdapter(historyAdapter);
            // Same handling as the listener set in addHistory: report the click, open details,
            // then move the entry to the front.
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                    Stock stock = (Stock)historyList.getAdapter()
                            .getItem(position);
                    reportClick(stock.getId());
                    openDetails(stock);
                    addHistory(stock);
                }
            });
        }

    }

    @Override
    protected void loadData() {
        // An empty adapter is created first so salesAdapter is non-null before any search reply
        // arrives.
        salesAdapter = new SalesAdapter(activity, new ArrayList < Stock >());
        this.bindListeners();
        this.onRetryHot();
        // The keyboard is requested 1.5 seconds later. The task is kept in pendingTask.
        pendingTask = new Runnable() {
            @Override public void run() {
                InputMethodManager inputMethodManager
                        = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }
        };
        searchEdit.postDelayed(pendingTask, 1500L);
    }

    /**
     * Loading more is always page 1, and successive loads differ only by the offset taken from the
     * result count.
     */
    @Override
    protected void onLoadMore() {
        this.loadSearchPage(1);
    }

    /**
     * Loads the hot list. This reply's array key is List, while the search reply uses list.
     */
    @Override
    protected void onRetryHot() {
        HttpUtils.getInstance()
                .postToServer(getActivity(), HttpMap.getTodayTopList("1"), new CallBack() {
                    @Override protected void showError(Context mContext, int code, String msg, boolean showMsg) {
                        // A hot list that loaded earlier is kept on failure. The failure text
                        // replaces the list only when it is empty.
                        if (hotStocks.size() == 0) {
                            hotList.setVisibility(View.GONE);
                            noHotText.setVisibility(View.VISIBLE);
                            noHotText.setText(ResouceUtils.getStringById(R.string.sales_get_hot_fail));
                        }
                        super.showError(mContext, code, msg, showMsg);
                    }

                    @Override public void onSuccess(JSONObject obj) throws JSONException {
                        JSONArray jsonArray = obj.getJSONArray("List");
                        // Cleared before parsing so a retry replaces the entries instead of
                        // duplicating them.
                        hotStocks.clear();
                        JSONObject js;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Stock stock = new Stock();
                            js = jsonArray.getJSONObject(i);
                            stock.setId(js.getString("ID"));
                            stock.setName(js.getString("Name"));
                            hotStocks.add(stock);
                        }
                        if (hotStocks.size() == 0) {
                            noHotText.setVisibility(View.VISIBLE);
                            hotList.setVisibility(View.GONE);
							noHotText.setText(
									ResouceUtils.getStringById(R.string.sales_no_msg)
							);
                        } else {
                            hotList.setVisibility(View.VISIBLE);
                            noHotText.setVisibility(View.GONE);
                            // Mode 1 hides the id column in hot rows.
                            hotAdapter = new HotAdapter(getActivity(), hotStocks, 1);
                            hotList.setAdapter(hotAdapter);
                            hotAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Returns true whenever the input view exists, whether or not a keyboard was showing.
     * SearchActivity uses the result in its back key check.
     */
    @Override
    public boolean hideKeyboard() {
        boolean result = false;
        if (searchEdit != null) {
            InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // 112 is the code openDetails uses. Notifying here shows the history changes addHistory
        // made when the entry was picked, and any exception is ignored.
        if (requestCode == 112 && this.historyAdapter != null) {
            try {
                this.historyAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                // 忽略
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the base view setup so the shared views already exist, and gives each of them
        // the sales-specific text.
        super.onViewCreated(view, savedInstanceState);
        this.searchEdit.setHint(ResouceUtils.getStringById(R.string.sales_input_hint));
        this.hotTipText.setText(ResouceUtils.getStringById(R.string.sales_today_hot));
        this.noUserText.setText(ResouceUtils.getStringById(R.string.sales_no));
        this.historyTipText.setText(ResouceUtils.getStringById(R.string.sales_search_hostory));
        this.noHotText.setText(ResouceUtils.getStringById(R.string.sales_no_msg));
    }
}

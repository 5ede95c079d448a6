/*
 * Drives a search screen on top of BaseSearchActivity: each non-empty edit of the search field
 * sends a tagged page-0 search, the load-more control asks for page 1, and an empty field cancels
 * the tagged requests and returns to the hot list. Subclasses supply the request parameters and
 * the JSON parsing, and the same parseBeans turns both search and hot responses into beans. Search
 * history is read from ACache under historyKey, parsed with Gson and matched by word. The result,
 * hot and history lists and the views come from the base class and are replaced or refilled here
 * inside network callbacks.
 */
package com.ft.lhb.app.search.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ft.lhb.R;
import com.ft.lhb.app.trackRetail.stock.SimpleAdapter;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.ResouceUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class SearchCommonActivity extends BaseSearchActivity<DefaultBean> {

    /**
     * One tag shared by every search request so a single cancelRequest drops all of them; hot
     * requests go through postToServer without this tag.
     */
    private static final String requestTag = SearchCommonActivity.class.getName();
    /**
     * Text of the latest non-empty edit; page-1 requests reuse it so load-more continues the same
     * query.
     */
    private String keyword;
    private InputMethodManager inputMethodManager;

    /**
     * Tagged with requestTag so clearing the input or destroying the activity can cancel an
     * in-flight search.
     */
    private void requestSearch(final int page) {
        HttpUtils.getInstance().postToServerWithTag(this,buildSearchParams(keyword),new CallBack() {
            @Override
            protected void showError(Context context, int errorcode, String msg, boolean isServer) {
                hideLoading();
                // The isServer argument is replaced with true, so every failure of a search is
                // reported as a server error whatever the callback received.
                super.showError(context, errorcode, msg, true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                hideLoading();
                // Only the latest keyword's search is applied: each edit cancels the ones before.
                applyResult(page, data);
            }
        }, requestTag, false);
    }

    // page 0 replaces the results, page 1 appends the next page
    private void applyResult(int page, JSONObject data) {
        switch (page) {
            case 0:
                results.clear();
                // The cleared list is then replaced by the parsed one, so a new adapter is built
                // around the new list object.
                results = parseBeans(data);
                if (results.size() != 0) {
                    noneText.setVisibility(View.GONE);
                    searchAdapter = new DefalutSearchAdapter(this, results);
                    searchListView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                    // A full page suggests more data: 20 or more results show load-more, while 19
                    // hide it.
                    if (results.size() >= 20) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                } else {
                    noneText.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.GONE);
                    // The adapter may not exist yet if no earlier search returned results; when it
                    // does, notifying it redraws after the list was cleared.
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                List<DefaultBean> moreItems = parseBeans(data);
                // Page 1 appends to the same list the current adapter holds, so notifying is
                // enough; searchAdapter must already exist from a page-0 result.
                results.addAll(moreItems);
                searchAdapter.notifyDataSetChanged();
                // A short page, for example 12 items, means the end was reached and load-more is
                // hidden; a page of 20 leaves it visible.
                if (moreItems.size() < 20) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan returning the first history entry with an equal word, or null; it calls equals
     * on each stored word, and loadDefault only adds entries whose word is non-null.
     */
    protected DefaultBean findMatchingBean(DefaultBean simpleBean) {
        for (DefaultBean b : history) {
            if (b.word.equals(simpleBean.word)) {
                return b;
            }
        }
        return null;
    }

    @Override
    protected SimpleAdapter createAdapter(List items) {
        return new DefaultHotAdapter(this, items);
    }

    protected abstract List<DefaultBean> parseBeans(JSONObject data);

    protected abstract Map<String, String> buildSearchParams(String keyword);

    @Override
    protected void initData() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        super.initData();
        // Subclass views are set up after the base initData and before the text watcher is
        // attached.
        initViews();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Load-more is hidden on every change; it comes back only when a page-0 result has
                // 20 or more items.
                loadMoreLayout.setVisibility(View.GONE);
                // Every non-empty edit cancels the searches in flight, clears results and starts a
                // new page-0 search for the whole text.
                if (!TextUtils.isEmpty(charSequence)) {
                    HttpUtils.getInstance().cancelRequest(requestTag);
                    showLoading();
                    showSearchResults();
                    keyword = charSequence.toString();
                    results.clear();
                    requestSearch(0);
                    setDeleteVisible(true);
                } else {
                    // Clearing the text cancels pending searches so a late response cannot refill
                    // results over the hot layout.
                    HttpUtils.getInstance().cancelRequest(requestTag);
                    hideLoading();
                    setDeleteVisible(false);
                    showHotLayout();
                    scrollToTop();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected DefaultBean findExisting(DefaultBean object) {
        return findMatchingBean(object);
    }

    protected abstract void initViews();

    @Override
    protected void loadDefault() {
        // A missing cache entry hides the history heading; otherwise the stored entries are
        // appended to the existing history list.
        String historyStr = ACache.get(this).getAsString(historyKey);
        if (historyStr == null) {
            historyTip.setVisibility(View.GONE);
        } else {
            // When the base class has no history list yet, nothing is loaded and the heading keeps
            // its current visibility.
            if (history == null) {
                return;
            }
            TypeToken<List<DefaultBean>> typeToken = new TypeToken<List<DefaultBean>>() {
            };
            List<DefaultBean> historyList = gson.fromJson(historyStr, typeToken.getType());
            if (historyList != null) {
                for (DefaultBean bean : historyList) {
                    // Null entries and entries without a word are dropped, which keeps
                    // findMatchingBean from calling equals on null.
                    if (bean != null && bean.word != null) {
                        history.add(bean);
                    }
                }
                historyTip.setVisibility(View.VISIBLE);
                historyAdapter = createAdapter(history);
                historyListView.setAdapter(historyAdapter);
            }
        }
    }

    @Override
    protected boolean closeKeyboard() {
        if (searchEdit != null && !isFinishing()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        // Returns false in every case, including when the keyboard was hidden.
        return false;
    }

    @Override
    protected void showKeyboard() {
        if (!isFinishing()) {
            // SHOW_FORCED asks the input method to open even if the field did not request it
            // through user interaction.
            inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels in-flight searches before teardown so their callbacks no longer reach this
        // activity's views.
        HttpUtils.getInstance().cancelRequest(requestTag);
        super.onDestroy();
    }

    protected abstract Map<String, String> buildHotParams();

    @Override
    protected void loadHot() {
        HttpUtils.getInstance().postToServer(this, buildHotParams(), new CallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                items.clear();
                // items is replaced by a new list on each success, so a fresh adapter is built for
                // it.
                items = parseBeans(data);
                if (items.size() == 0) {
                    noHotText.setVisibility(View.VISIBLE);
                    hotListView.setVisibility(View.GONE);
                    noHotText.setText("暂无热搜");
                } else {
                    hotListView.setVisibility(View.VISIBLE);
                    noHotText.setVisibility(View.GONE);
                    hotAdapter = createAdapter(items);
                    hotListView.setAdapter(hotAdapter);
                    hotAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void showError(Context context, int errorcode, String msg, boolean isServer) {
                // The failure text is shown only when no hot items are present, so a list loaded
                // earlier stays on screen after a failed refresh.
                if (items.size() == 0) {
                    hotListView.setVisibility(View.GONE);
                    noHotText.setVisibility(View.VISIBLE);
                    noHotText.setText(ResouceUtils.getStringById(R.string.sales_get_hot_fail));
                }
                super.showError(context, errorcode, msg, isServer);
            }
        });
    }

    @Override
    protected void loadMore() {
        // Page 1 always appends, and the request reuses the stored keyword.
        requestSearch(1);
    }
}

/*
 * Stock search screen that uses an in-app keyboard instead of the system one. Input from that
 * keyboard, or from edits, runs a 150 ms debounce through handler message 1. Message 1 passes the
 * current text to StockHelper, and message 2 carries a stock list into the results list. When the
 * query is empty, the hot list (fetched with subclass parameters) and the recent history (read
 * from ACache per user id) are shown instead. An item click goes to the subclass through
 * onStockSelected, may send a click report, and then updates the five-entry history for search and
 * history clicks. Subclasses supply request parameters, the title and the selection behaviour.
 */
package com.ft.lhb.app.search.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.stock.StockHelper;
import com.ft.lhb.app.search.dao.HotAdapter;
import com.ft.lhb.app.search.dao.SearchAdapter;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.network.callback.ListCallBack;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.KeyBroadView;
import com.ft.lhb.view.ScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 搜素的基类。包括基本的显示、自定义键盘
 */
public abstract class BaseSearchStockActivity extends PageActivity implements View.OnClickListener, View
        .OnTouchListener, KeyBroadView.onCustomKeyListener {

    //Adapter
    private SearchAdapter searchAdapter;
    /**
     * Stays null until stored history is loaded or the first search result is clicked;
     * showIdleLayouts and the click listener check for that.
     */
    private HotAdapter historyAdapter;
    /**
     * Replaced with a new adapter on every successful hot load.
     */
    protected HotAdapter hotAdapter;

    protected LinearLayout hotLayout;
    protected ScrollListView searchListView;
    protected TextView noneText;
    protected ScrollListView hotListView;
    protected ScrollListView historyListView;
    protected LinearLayout searchLayout;
    protected LinearLayout historyLayout;
    protected EditText searchEdit;
    protected TextView noHotText;
    protected TextView historyTip;

    private ImageView deleteButton;
    private ScrollView scrollView;
    private KeyBroadView keyboardView;
    //历史记录存储key
    private final String historyKey = getClass().getSimpleName() + "_history_";
    //当前搜索结果
    private List<Stock> searchResults = new ArrayList<>();
    //历史记录Bean
    private List<Stock> history = new ArrayList<>();
    //用于保存需要展示的Bean集合
    protected List<Stock> hotStocks = new ArrayList<>();

    /**
     * Serializes history into the JSON string saved in ACache.
     */
    private Gson gson = new Gson();

    /**
     * 处理子类自定义参数
     * @return HotMap
     */
    protected abstract Map<String, String> buildHotParams();

    /**
     * Called with the clicked stock's id. Null means no report; a non-null map is sent as a
     * request with no callback.
     */
    protected abstract Map<String, String> buildClickParams(String stockId);

    /**
     * 点击条目回调
     * @param stock
     * 需要子类实现
     */
    protected abstract void onStockSelected(Stock stock);

    /**
     * 接收从自定义键盘传过来的字母
     */
    @Override
    public void onKeyInput(String text) {
        // Rebuilds the text as prefix + inserted text + suffix around the cursor. For example,
        // "60|1" with "0" inserted becomes "6001", and the cursor then goes to the end (4) rather
        // than just after the insert. setText also fires the text watcher, which schedules a
        // search.
        Editable editable = searchEdit.getText();
        int curIndex = searchEdit.getSelectionStart();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(editable.subSequence(0, curIndex));
        builder.append(text);
        builder.append(editable.subSequence(curIndex, editable.length()));
        searchEdit.setText(builder);
        try {
            // If setting the cursor throws, the exception is printed and the inserted text stays.
            searchEdit.setSelection(builder.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题
     */
    protected abstract String getSearchTitle();

    /**
     * 处理搜索handler
     */
    private Handler handler = new Handler() {

        // Message 1 is the debounced search, and message 2 delivers its result. The handler itself
        // is passed to StockHelper as the channel for the reply.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The text is read when the delayed message fires, not when it was queued, so only
                // the latest input is searched.
                case 1:
                    //开始搜索
                    StockHelper.getInstance().searchStocks(searchEdit.getText().toString(), handler);
                    break;

                case 2:
                    // The obj is cast unchecked to a stock list.
                    showResults((List<Stock>) msg.obj);
                    break;
            }
        }
    };

    /**
     * 展示搜索结果
     * @param datas
     */
    private void showResults(List<Stock> datas) {
        // The adapter wraps this same list, so results are replaced in place. When datas is null,
        // the list is only cleared, and the no-result text and adapter are left as they were.
        searchResults.clear();
        if (datas != null) {
            // An empty result still notifies the adapter so old rows disappear, then shows the
            // no-result text.
            if (datas.size() == 0) {
                searchResults.clear();
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                noneText.setVisibility(View.VISIBLE);
            } else {
                noneText.setVisibility(View.GONE);
                searchResults.addAll(datas);
                // The first non-empty result creates the adapter around searchResults. Later
                // results scroll the list back to the first row and refresh it.
                if (searchAdapter == null) {
                    searchAdapter = new SearchAdapter(BaseSearchStockActivity.this, searchResults);
                    searchListView.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchListView.smoothScrollToPosition(0);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setDeleteVisible(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void reportClick(String stockId) {
        // buildClickParams runs twice, once to test for null and once to build the request, so an
        // override should return equivalent maps both times.
        if (buildClickParams(stockId) != null) {
            RequestFactory.request(buildClickParams(stockId), null);
        }
    }

    private void bindListeners() {
        // Touching anywhere in the scroll area closes the custom keyboard through onTouch.
        scrollView.setOnTouchListener(this);//点击关闭自定义键盘

        noHotText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Type 0 marks search results and type 1 hot stocks; the history list gets type 2 when its
        // adapter is created.
        searchListView.setOnItemClickListener(new clickListener(0));
        hotListView.setOnItemClickListener(new clickListener(1));
        //自定义键盘监听
        keyboardView.setOnCustomKeyListener(this);
        // Touching the edit box brings up the custom keyboard. Returning false lets the edit box
        // still handle the touch, for example to place the cursor.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                keyboardView.show();
                return false;
            }
        });
        //文字变动监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text switches to the results view and restarts the debounce. For
                // example, typing "6", "0", "0" 50 ms apart removes each pending message, so only
                // one search runs, for "600", 150 ms after the last key.
                if (!TextUtils.isEmpty(s)) {
                    searchLayout.setVisibility(View.VISIBLE);
                    hotLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 150);
                    setDeleteVisible(true);
                } else {
                    // Empty text hides the delete button, clears and redraws the results, brings
                    // back the hot and history sections, and scrolls to the top.
                    setDeleteVisible(false);
                    searchLayout.setVisibility(View.GONE);
                    searchResults.clear();
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                    showIdleLayouts();
                    scrollToTop();
                }
            }
        });
    }

    /**
     * findView
     */
    private void findViews() {
        searchEdit = (EditText) findView(R.id.activity_search_edit);
        deleteButton = (ImageView) findView(R.id.activity_search_edit_del);
        scrollView = (ScrollView) findView(R.id.activity_search_scrollview);
        searchLayout = (LinearLayout) findView(R.id.activity_search_layout);
        noneText = (TextView) findView(R.id.activity_search_none);
        searchListView = (ScrollListView) findView(R.id.activity_search_listView);
        historyLayout = (LinearLayout) findView(R.id.activity_search_history_layout);
        historyTip = (TextView) findView(R.id.activity_search_history_tip);
        historyListView = (ScrollListView) findView(R.id.activity_search_history_listView);
        hotLayout = (LinearLayout) findView(R.id.activity_search_hot_layout);
        noHotText = (TextView) findView(R.id.activity_search_no_hot);
        hotListView = (ScrollListView) findView(R.id.activity_search_hot_listView);
        // The keyboard is constructed in code rather than looked up in the layout.
        keyboardView = new KeyBroadView(this);
    }

    /**
     * 加载推荐使用 getClass().getName()
     */
    private void loadHot() {
        // The request is tagged with the concrete class name; its parameters come from the
        // subclass.
        RequestFactory.requestWithTag(buildHotParams(), getClass().getName(), new ListCallBack<Stock>() {

            @Override
            public void onFailure(int code, String msg) {
                // A failure changes the view only when no hot stocks have loaded yet, so an
                // earlier list stays on screen if a later retry fails.
                if (hotStocks.size() == 0) {
                    hotListView.setVisibility(View.GONE);
                    noHotText.setVisibility(View.VISIBLE);
                    noHotText.setText(ResouceUtils.getStringById(R.string.stock_get_hot_fail));
                }
            }

            @Override
            public void onSuccess(List<Stock> response) {
                // The response list becomes hotStocks directly. An empty list shows the no-data
                // text; otherwise a new adapter is built around the list.
                hotStocks = response;
                if (hotStocks.size() == 0) {
                    noHotText.setVisibility(View.VISIBLE);
                    hotListView.setVisibility(View.GONE);
                    noHotText.setText(ResouceUtils.getStringById(R.string.stock_no_msg));
                } else {
                    hotListView.setVisibility(View.VISIBLE);
                    noHotText.setVisibility(View.GONE);
                    hotAdapter = new HotAdapter(BaseSearchStockActivity.this, hotStocks, 0);
                    hotListView.setAdapter(hotAdapter);
                }
            }
        });
    }

    /**
     * 初始化页面显示样式
     */
    protected void initSearch() {
        // Sets up the hint and title, suppresses the system keyboard, schedules the custom one,
        // starts the hot load, and restores history.
        searchEdit.setHint(ResouceUtils.getStringById(R.string.stock_input_hint));
        setTitleText(getSearchTitle());
        //这里反射是为了不让键盘弹出（软键盘）
        try {
            // EditText.setShowSoftInputOnFocus(false) is called by reflection so focusing the box
            // does not open the system keyboard. Any failure is printed and setup continues.
            Method setSoftInputShownOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(searchEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Focus is taken at once, but the custom keyboard only appears 1500 ms later.
        searchEdit.requestFocus();
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 1500);
        loadHot();
        //加载历史记录
        String historyStr = ACache.get(this).getAsString(historyKey + MyApplication.getInstance().getUserInfo()
                .getUserId());
        // History is keyed by the class simple name plus the current user id, so users and
        // subclasses each get their own list. With no stored entry, the section is hidden.
        if (historyStr == null) {
            historyLayout.setVisibility(View.GONE);
        } else {
            // The stored JSON is parsed back into stocks. Null entries and entries missing an id
            // or name are skipped, and a null parse leaves the section untouched.
            List<Stock> storedHistory = new Gson().fromJson(historyStr, new TypeToken<List<Stock>>(){}.getType());
            if (storedHistory != null) {
                for (Stock stock : storedHistory) {
                    if (stock != null) {
                        if (stock.getId() != null && stock.getName() != null) {
                            history.add(stock);
                        }
                    }
                }
                historyLayout.setVisibility(View.VISIBLE);
                // The adapter wraps the history list itself, and clicks on it are handled as type
                // 2.
                historyAdapter = new HotAdapter(this, history, 0);
                historyListView.setAdapter(historyAdapter);
                historyListView.setOnItemClickListener(new clickListener(2));
            }
        }
    }

    /**
     * Only ever shows sections, never hides them. Each section needs both its adapter and at least
     * one entry.
     */
    protected void showIdleLayouts() {
        if (hotListView != null && hotAdapter != null) {
            if (hotStocks.size() != 0) {
                hotLayout.setVisibility(View.VISIBLE);
            }
        }
        if (historyListView != null && historyAdapter != null) {
            if (history.size() != 0) {
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭键盘
     */
    protected boolean closeKeyboard() {
        // Returns true only when a visible keyboard was just hidden; onKeyDown relies on this to
        // decide whether back is handled.
        if ((keyboardView != null) && (keyboardView.isShowing())) {
            keyboardView.hide();
            return true;
        }
        return false;
    }

    protected void showKeyboard() {
        if (keyboardView != null) {
            keyboardView.show();
        }
    }

    protected void scrollToTop() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    /**
     * Deletes the character before the cursor. For example, "600|1" becomes "601", and nothing
     * happens when the cursor is at 0. The edit also fires the text watcher. On already empty
     * text, the key returns to the hot/history view at the top.
     */
    @Override
    public void onDeleteKey() {
        if (!TextUtils.isEmpty(searchEdit.getText())) {
            int curIndex = searchEdit.getSelectionStart();
            if (curIndex > 0) {
                searchEdit.getText().delete(curIndex - 1, curIndex);
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            showIdleLayouts();
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        }
    }

    /**
     * 延迟搜索
     */
    @Override
    public void onDeleteRepeat() {
        // Same 150 ms debounce as the text watcher; empty text schedules nothing.
        if (!TextUtils.isEmpty(searchEdit.getText())) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 150);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 112 is the request code subclasses use when opening a stock page. On return, the history
        // rows are redrawn, and any exception from the refresh is ignored.
        if (requestCode == 112) {
            if (historyAdapter != null) {
                try {
                    historyAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The no-hot text acts as a retry: it shows a loading message and fetches again.
            case R.id.activity_search_no_hot:
                noHotText.setText(ResouceUtils.getStringById(R.string.loading_get));
                loadHot();
                break;
            case R.id.activity_search_edit_del:
                // Clearing the text also triggers the watcher's empty branch, which does similar
                // hiding and restoring.
                searchEdit.setText("");
                deleteButton.setVisibility(View.GONE);
                showIdleLayouts();
                scrollToTop();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom keyboard layout is always used. findViews must run first, because binding and
        // initSearch both use the view fields.
        setContentView(R.layout.activity_base_search_custom_keybroad);
        findViews();
        bindListeners();
        initSearch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a custom keyboard was hidden, super.onKeyDown is skipped, so the default back
        // handling is not reached from this call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //关闭自定义键盘
            if (closeKeyboard()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        searchEdit.removeCallbacks(null);
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so scrolling continues after the keyboard
        // closes.
        closeKeyboard();
        return false;
    }

    //defined point click
    private class clickListener implements android.widget.AdapterView
            .OnItemClickListener {
        /**
         * Fixed per list: 0 for search results, 1 for hot stocks, 2 for history entries.
         */
        int type;

        /**
         * @param type 0:searh 1:热门 2:历史
         */
        public clickListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // onStockSelected runs first. Even if it calls finish, as a picker does, the report
            // and history steps below still run in the same call.
            Stock stock = (Stock) parent.getAdapter().getItem(position);
            onStockSelected(stock);
            reportClick(stock.getId());
            switch (type) {
                case 0:
                    // A clicked search result is put at the front, replacing an entry of the same
                    // stock, and history is then cut to the five most recent entries.
                    for (int i = history.size() - 1; i >= 0; i--)
                        if (stock.getId().equals(history.get(i).getId()))
                            history.remove(i);
                    history.add(0, stock);
                    if (history.size() > 5) {
                        //此处要注意，subList非拷贝
                        history = history.subList(0, 5);
                    }
                    if (historyAdapter == null) {
                        historyLayout.setVisibility(View.VISIBLE);
                        historyAdapter = new HotAdapter(BaseSearchStockActivity.this, history, 0);
                        historyListView.setAdapter(historyAdapter);
                        historyListView.setOnItemClickListener(new clickListener(2));
                    } else {
                        // The adapter is handed the current list, because subList may have
                        // replaced the history object.
                        historyAdapter.stocks = history;
                    }
                    // The whole history is saved under the per-user key after every search click.
                    ACache.get(BaseSearchStockActivity.this).put(historyKey + MyApplication
                            .getInstance().getUserInfo().getUserId(), gson.toJson(history));
                    break;
                case 2:
                    // A clicked history entry is moved to the front and saved; hot clicks (type 1)
                    // leave history unchanged.
                    history.remove(stock);
                    history.add(0, stock);
                    ACache.get(BaseSearchStockActivity.this).put(historyKey + MyApplication
                            .getInstance().getUserInfo().getUserId(), gson.toJson(history));
                    break;
            }
        }
    }
}

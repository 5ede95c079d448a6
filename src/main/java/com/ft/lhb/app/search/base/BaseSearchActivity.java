/*
 * Generic search screen over items of type T, with three stacked sections: hot items, recent
 * history and live results. Subclasses supply the adapters, the loading of hot, history and
 * default data, the equality lookup, and the keyboard handling. A list click goes through
 * ItemClickListener to handleItemClick. For non-hot clicks, that method moves the item to the front
 * of a five-entry history, saves the history as JSON in ACache under historyKey, and then hands
 * the item to onItemSelected. Touches on the scroll view or lists close the keyboard, and the back
 * key closes an open custom keyboard before anything else.
 */
package com.ft.lhb.app.search.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.trackRetail.stock.SimpleAdapter;
import com.ft.lhb.network.cache.ACache;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.ScrollListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 搜索
 * 泛型T---被搜索的item类型
 */
public abstract class BaseSearchActivity<T> extends PageActivity implements View.OnClickListener, View
        .OnTouchListener {
    // 热门搜索Adapter
    protected SimpleAdapter<T> hotAdapter;
    // 搜索Adapter
    protected SimpleAdapter<T> searchAdapter;
    // 历史记录Adapter
    protected SimpleAdapter<T> historyAdapter;

    protected LinearLayout hotLayout;
    protected ScrollListView searchListView;
    protected TextView noneText;
    protected TextView noHotText;
    protected ScrollListView hotListView;
    protected ScrollListView historyListView;
    private ProgressBar progressBar;
    protected LinearLayout searchLayout;
    protected LinearLayout historyLayout;

    private ImageView searchIcon;
    protected EditText searchEdit;
    protected TextView hotTip;
    protected TextView historyTip;
    protected LinearLayout loadMoreLayout;
    private ImageView deleteButton;
    private ScrollView scrollView;
    //历史记录存储key
    protected String historyKey = getClass().getName() + "_history";
    //当前搜索结果
    protected List<T> results = new ArrayList<>();
    //历史记录Bean
    protected List<T> history = new ArrayList<>();
    //用于保存需要展示的Bean集合
    protected List<T> items = new ArrayList<>();

    /**
     * Turns the history list into the JSON string written to ACache each time history changes.
     */
    protected Gson gson = new Gson();

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout. All
     * view fields are assigned before bindListeners and initData run, so subclass load methods can
     * use them.
     */
    private void initViews() {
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
        loadMoreLayout = (LinearLayout) this.findViewById(R.id.activity_search_loadmore_layout);
        hotTip = (TextView) this.findViewById(R.id.activity_search_hot_tip);
        progressBar = (ProgressBar) this.findViewById(R.id.activity_search_edit_bar);
        searchIcon = (ImageView) this.findViewById(R.id.activity_search_edit_view);
        TextView title = (TextView) this.findViewById(R.id.activity_title);
        // The title comes from the subclass through getSearchTitle, so a subclass must be able to
        // answer it this early, during onCreate.
        title.setText(getSearchTitle());
        bindListeners();
        initData();
    }

    private void bindListeners() {
        noHotText.setOnClickListener(this);
        loadMoreLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Hot clicks are flagged true so they skip the history update; clicks on search results
        // and on history entries are both recorded.
        searchListView.setOnItemClickListener(new ItemClickListener(false));
        hotListView.setOnItemClickListener(new ItemClickListener(true));
        historyListView.setOnItemClickListener(new ItemClickListener(false));

        // One listener, this activity, handles touches on the scroll area and all three lists; its
        // onTouch closes the keyboard.
        scrollView.setOnTouchListener(this);
        searchListView.setOnTouchListener(this);
        hotListView.setOnTouchListener(this);
        historyListView.setOnTouchListener(this);
    }

    /**
     * 创建Adapter
     * @param results
     */
    protected abstract SimpleAdapter<T> createAdapter(List<T> results);

    /**
     * 初始化数据
     */
    protected void initData() {
        // All three are subclass methods, called once in this order when the views are
        // ready.
        loadHot();
        showKeyboard();
        loadDefault();
    }

    /**
     * 条目点击后回调
     * @param t
     */
    protected abstract void onItemSelected(T t);

    /**
     * 条目点击事件
     * @param t
     * @param isHot
     */
    protected void handleItemClick(T t, boolean isHot) {
        // Only non-hot clicks change history; hot items are passed to onItemSelected without being
        // recorded.
        if (!isHot) {
            // The subclass decides what counts as the same item. If the clicked item is already
            // third in history, that entry is removed, so it moves to the front instead of
            // appearing twice.
            T exist = findExisting(t);
            if (exist != null) {
                //已存在则移除原item
                history.remove(exist);
            }
            history.add(0, t);
            // Keeps the five most recent items. A sixth distinct pick makes six entries, and the
            // oldest is cut off.
            if (history.size() > 5) {
                //此处要注意，subList非拷贝
                history = history.subList(0, 5);
            }
            // The first recorded item creates the adapter and shows the section. Later clicks give
            // the adapter the current list reference, because subList may have replaced the
            // history object.
            if (historyAdapter == null) {
                historyAdapter = createAdapter(this.history);
                historyListView.setAdapter(historyAdapter);
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                historyAdapter.items = history;
            }
            // The whole list is rewritten on every change. historyKey uses the concrete class
            // name, so each subclass keeps its own history.
            ACache.get(BaseSearchActivity.this).put(historyKey, gson.toJson(history));
        }
        // Runs for every click, hot or not, after any history update has finished.
        onItemSelected(t);
    }

    /**
     * 参数主要用来标识item
     * @param t
     */
    protected abstract T findExisting(T t);

    protected void setDeleteVisible(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void goBack() {
        // The keyboard is closed first so it does not stay up while the page goes away.
        closeKeyboard();
        super.goBack();
    }

    /**
     * 显示加载图标
     */
    protected void showLoading() {
        searchIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载图标
     */
    protected void hideLoading() {
        searchIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 显示结果
     */
    protected void showSearchResults() {
        searchLayout.setVisibility(View.VISIBLE);
        hotLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * 显示推荐/热门结果
     */
    protected void showHotLayout() {
        searchLayout.setVisibility(View.GONE);
        hotLayout.setVisibility(View.VISIBLE);
        // History reappears only when it has entries; with an empty history its visibility is left
        // unchanged.
        if (history.size() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The scroll is posted so it runs after the pending layout pass. By then the visibility
     * changes made just before are reflected in the content height.
     */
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
     * 加载生命周期内默认的数据
     */
    protected abstract void loadDefault();

    /**
     * @return 是否使用自定义键盘
     */
    protected boolean usesCustomKeyboard() {
        // Read in onCreate to choose the layout, so an override must return a fixed answer that
        // does not depend on views or later state.
        return false;
    }

    /**
     *  关闭键盘, 每个键盘试下不一样
     */
    protected abstract boolean closeKeyboard();

    /**
     * 显示键盘
     */
    protected abstract void showKeyboard();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 112 identifies a screen started from a selection. On return, the history rows are
        // redrawn, and any exception from the refresh is ignored.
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
        // The no-hot text works as a retry button that shows a loading message and reloads. The
        // delete button empties the query and returns to the hot/history view at the top. The
        // load-more row defers to the subclass.
        switch (v.getId()) {
            case R.id.activity_search_no_hot:
                noHotText.setText(ResouceUtils.getStringById(R.string.loading_get));
                loadHot();
                break;
            case R.id.activity_search_edit_del:
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                showHotLayout();
                deleteButton.setVisibility(View.GONE);
                scrollToTop();
                break;
            case R.id.activity_search_loadmore_layout:
                loadMore();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be chosen before initViews, because the view ids are looked up inside
        // whichever layout is set here.
        if (usesCustomKeyboard()) {
            setContentView(R.layout.activity_base_search_custom_keybroad);
        } else {
            setContentView(R.layout.activity_base_search);
        }
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When closeKeyboard reports that it hid a custom keyboard, super.onKeyDown is skipped, so
        // the default back handling is not reached from this call.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //关闭自定义键盘
            if (closeKeyboard()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closeKeyboard();
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still happen
        // after the keyboard closes.
        return false;
    }

    /**
     * 加载热门
     */
    protected abstract void loadHot();

    /**
     * 加载更多
     */
    protected abstract void loadMore();

    protected abstract String getSearchTitle();

    /**
     * Each list gets its own instance, and the isHot flag fixed at construction decides whether
     * clicks from that list are recorded in history.
     */
    private class ItemClickListener implements android.widget.AdapterView
            .OnItemClickListener {
        private boolean isHot;

        /**
         * 构造函数
         * @param isHot 是否为热门adapter
         */
        ItemClickListener(boolean isHot) {
            this.isHot = isHot;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The item comes from whatever adapter the list holds at click time. The unchecked
                // cast or a bad position throws inside the try, so a failed click is only printed.
                T t = (T) parent.getAdapter().getItem(position);
                handleItemClick(t, isHot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

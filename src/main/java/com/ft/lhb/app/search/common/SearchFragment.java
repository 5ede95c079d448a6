/*
 * Base fragment for a search page inside a view pager: it inflates the search layout, keeps its
 * views for subclasses, and routes taps on the no-hot text, the load-more row and the delete icon
 * to hooks that subclasses fill in. Touching the scroll area hides the keyboard, and hiding the
 * page also hides it and removes any pending task from the search field. Loading is shown by
 * swapping the search icon for a progress bar and back.
 */
package com.ft.lhb.app.search.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.ViewPagerChildFragment;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.ScrollListView;

public abstract class SearchFragment extends ViewPagerChildFragment implements View.OnClickListener {

    protected LinearLayout historyLayout;
    protected LinearLayout loadMoreLayout;
    protected  LinearLayout hotLayout;
    protected LinearLayout searchLayout;

    protected EditText searchEdit;
    protected ImageView searchIcon;
    protected ProgressBar progressBar;
    protected TextView noUserText;
    protected TextView noHotText;
    private ScrollView scrollView;
    private ImageView del;

    protected ScrollListView searchList;
    protected ScrollListView hotList;
    protected ScrollListView historyList;

    protected TextView historyTipText;
    protected TextView hotTipText;
    /**
     * Subclasses set this; reportHide removes it from searchEdit's queue so it does not run after
     * the page is hidden.
     */
    protected Runnable pendingTask;

    /**
     * Needs onCreateView to have looked up every view first, since each of these views is
     * dereferenced here.
     */
    private void bindListeners() {
        noHotText.setOnClickListener(this);
        loadMoreLayout.setOnClickListener(this);
        del.setOnClickListener(this);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                // Returning false leaves the touch unconsumed so the scroll view still scrolls.
                return false;
            }
        });
    }

    protected void setDeleteVisible(boolean b) {
        if (b) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }
    }

    @Override
    protected void reportHide() {
        super.reportHide();
        hideKeyboard();
        // Skipped when no task was set or the search field has not been looked up yet.
        if(pendingTask!=null&&searchEdit!=null){
            searchEdit.removeCallbacks(pendingTask);
        }
    }

    /**
     * Empty by default; called after the field is cleared and before the idle sections are shown
     * again.
     */
    protected void onSearchReset() {}

    protected void onLoadMore() {
    }

    protected void showIdleLayouts() {
        // Each section reappears only when its list has an adapter with at least one row; empty
        // sections keep their current visibility.
        if (hotList != null && hotList.getAdapter() != null && hotList.getAdapter().getCount() != 0) {
            hotLayout.setVisibility(View.VISIBLE);
        }
        if (historyList != null && historyList.getAdapter() != null && historyList.getAdapter().getCount() != 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        // Focus returns to the field so a new query can be typed right after clearing.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.findFocus();
    }

    protected void showLoading() {
        searchIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        searchIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    protected abstract void onRetryHot();

    public abstract boolean hideKeyboard();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_search_no_hot:
                // The text switches to a loading message before the retry so the tap shows a
                // response while onRetryHot works.
                noHotText.setText(ResouceUtils.getStringById(R.string.loading_get));
                onRetryHot();
                break;
            case R.id.item_search_loadmore_layout:
                onLoadMore();
                break;
            case R.id.item_search_edit_del:
                // Setting empty text fires any text watcher on the field before onSearchReset
                // runs.
                searchEdit.setText("");
                onSearchReset();
                showIdleLayouts();
                del.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container but not attached to it, since the fragment manager
        // attaches the returned view itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_view, container, false);
        noHotText = (TextView) view.findViewById(R.id.item_search_no_hot);
        searchEdit = (EditText) view.findViewById(R.id.item_search_edit);
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.item_search_loadmore_layout);
        historyTipText = (TextView) view.findViewById(R.id.item_search_hostroy_tip);
        noUserText = (TextView) view.findViewById(R.id.item_search_no_user);
        hotTipText = (TextView) view.findViewById(R.id.item_search_hot_tip);
        searchList = (ScrollListView) view.findViewById(R.id.item_search_sreach_list);
        hotList = (ScrollListView) view.findViewById(R.id.item_search_hot);
        searchLayout = (LinearLayout) view.findViewById(R.id.item_search_layout);
        hotLayout = (LinearLayout) view.findViewById(R.id.item_search_hot_layout);
        del = (ImageView) view.findViewById(R.id.item_search_edit_del);
        historyLayout = (LinearLayout) view.findViewById(R.id.item_search_hostroy_layout);
        historyList = (ScrollListView) view.findViewById(R.id.item_search_hostroy);
        scrollView = (ScrollView) view.findViewById(R.id.search_scrollview);
        searchIcon = (ImageView) view.findViewById(R.id.item_search_edit_view);
        progressBar = (ProgressBar) view.findViewById(R.id.item_search_edit_bar);
        // Listeners are bound only after every lookup, because bindListeners uses noHotText,
        // loadMoreLayout, del and scrollView.
        bindListeners();
        return view;
    }
}

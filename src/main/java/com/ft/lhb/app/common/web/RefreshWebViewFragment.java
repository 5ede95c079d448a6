/*
 * Wraps the web layout of WebViewFragment in a pull-to-refresh layout, with an optional header
 * view above it. A pull-down is allowed only while the web view is idle, scrolled to its top and
 * refreshing is enabled. Starting a pull calls a JavaScript function in the page instead of
 * reloading it. Nothing here closes the refresh header after onRefreshBegin; only
 * setRefreshing(false) does.
 */
package com.ft.lhb.app.common.web;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ft.lhb.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RefreshWebViewFragment extends WebViewFragment {
    /**
     * Read on every pull check, so a change made through setRefreshEnabled applies to the next
     * pull.
     */
    private boolean refreshEnable = true;
    protected PtrClassicFrameLayout refreshLayout;

    /**
     * Does nothing until createContentView has assigned refreshLayout.
     */
    public void setRefreshing(boolean refresh) {
        if (refreshLayout != null) {
            // true shows the refresh header (the page is loading), false closes it.
            if (refresh) refreshLayout.autoRefresh(true); else refreshLayout.refreshComplete();
        }
    }

    public void setRefreshEnabled(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_refreshlayout, null);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.root_refresh_layout);
        FrameLayout refreshFrame = (FrameLayout) view.findViewById(R.id.root_refresf_frame);
        // Moves the web layout's root view into the refresh frame, so the pull gesture wraps the
        // web page.
        refreshFrame.addView(webViewLayout.getRootView());
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (webViewLayout != null && webViewLayout.getWebView() != null) {
                    webViewLayout.getWebView().callJsFunction("updataIndex('down')");
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // All four conditions must hold; checkContentCanBePulledDown on the web view
                // refuses the pull unless the page is scrolled to its top.
                return webViewLayout != null && webViewLayout.isIdle()
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, webViewLayout.getWebView(), header) && refreshEnable;
            }
        });
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.webbackgroup));
        View header = createHeaderView();
        View root = refreshLayout;
        // With a header, the returned root is a vertical LinearLayout with the header at index 0
        // above the refresh layout; otherwise the refresh layout itself is returned.
        if (header != null) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(header, 0);
            linearLayout.addView(refreshLayout);
            // Whichever view is returned is made clickable, so it consumes the taps that reach it.
            linearLayout.setClickable(true);
            root = linearLayout;
        } else {
            refreshLayout.setClickable(true);
        }
        return root;
    }

    public void autoRefresh() {
        // The isRefreshing check keeps a second call from restarting a refresh that is already
        // running.
        if (refreshLayout != null && !refreshLayout.isRefreshing())
            refreshLayout.autoRefresh(true);
    }

    /**
     * Subclasses override this to add a header; null means none.
     */
    protected View createHeaderView() {
        return null;
    }

}

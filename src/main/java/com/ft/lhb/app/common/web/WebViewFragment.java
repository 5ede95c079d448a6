/*
 * Shows a web layout inside a PageFragment. The layout is created in onCreate, and its root view,
 * or a wrapper that a subclass returns from createContentView, becomes the fragment's view. It is
 * resumed, paused and destroyed as the fragment is shown, hidden and destroyed.
 */
package com.ft.lhb.app.common.web;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ft.lhb.app.common.base.PageFragment;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.view.webview.WebViewLayout;

public class WebViewFragment extends PageFragment {
    protected WebViewLayout webViewLayout;

    @Override
    public void onShow() {
        super.onShow();
        if (webViewLayout != null) {
            webViewLayout.onResume();
        }
    }

    @Override
    protected void onDataRefresh(boolean isLoggedIn) {
        // Reloads whether or not the user is logged in; isLoggedIn is not used.
        reloadWebView();
    }

    @Override
    public void onHide() {
        super.onHide();
        if (webViewLayout != null) {
            webViewLayout.onPause();
        }
    }

    @Override
    public String getPageName() {
        String ret = getClass().getName();
        if (webViewLayout != null) {
            // Once the layout exists, the name comes from its loaded URL through
            // CalculateUtils.getHtmlName.
            ret = CalculateUtils.getHtmlName(webViewLayout.getUrl());
        }
        return ret;
    }

    /**
     * Subclasses override this to wrap the web view; it runs from onCreateView, after onCreate has
     * created webViewLayout.
     */
    protected View createContentView() {
        return webViewLayout.getRootView();
    }

    public void reloadWebView() {
        if (webViewLayout != null && webViewLayout.getWebView() != null) {
            webViewLayout.getWebView().reload();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the layout exists before onCreateView builds the view around it.
        webViewLayout = new WebViewLayout(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createContentView();
    }

    @Override
    public void onDestroy() {
        if (webViewLayout != null) {
            webViewLayout.destroy();
        }
        super.onDestroy();
    }
}

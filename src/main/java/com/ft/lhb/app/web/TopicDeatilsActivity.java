/*
 * Makes back step through the web view's history first, and only then fall back to the base back
 * handling.
 */
package com.ft.lhb.app.web;

import android.view.KeyEvent;

import com.ft.lhb.app.common.web.WebViewActivity;

public class TopicDeatilsActivity extends WebViewActivity {

    @Override
    protected void goBack() {
        if ((webViewLayout != null && webViewLayout.getWebView() != null)
                && webViewLayout.getWebView().canGoBack()) {
            webViewLayout.getWebView().goBack();
        } else {
            super.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                // Returning true marks the back key as handled here.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

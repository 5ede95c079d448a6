/*
 * Shows a pushed web page with an optional share button. After the base setup, the button is
 * hidden when there is no jump data or when the page is an intePacking.html page. Otherwise,
 * clicking it shares the page under the web view's current title. A new intent delivered to the
 * running activity re-runs the same setup.
 */
package com.ft.lhb.app.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import com.ft.lhb.R;
import com.ft.lhb.app.common.web.WebViewActivity;
import com.ft.lhb.share.ShareDownDialog;
import com.ft.lhb.share.SharePaltfromImpl;
import com.ft.lhb.share.ShareParams;
import com.ft.lhb.view.webview.SystemWebView;

public class PushWebActivity extends WebViewActivity {

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initJumpData() {
        super.initJumpData();
        // The null check comes first so getAction() is never called on a missing jump.
        if (jsJump == null
                || jsJump.getAction().contains("intePacking.html")) {
            webViewImage.setVisibility(View.GONE);
        } else {
            webViewImage.setImageResource(R.mipmap.icon_share_while);
            webViewImage.setVisibility(View.VISIBLE);
            webViewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemWebView webView = webViewLayout.getWebView();

                    // Nothing is shared while the web view is hidden or has no title yet.
                    if (webView != null && webView.getVisibility() == View.VISIBLE) {
                        String title = webView.getTitle();

                        if (title != null) {
                            ShareParams shareParams = new ShareParams();
                            shareParams.setImageUrl("http://res.media.example/adv/ArticleLogo/1465364292_146.jpg");
                            shareParams.setShareType(5);
                            // The shared link is the jump action rather than the web view's
                            // current address, so in-page navigation does not change it.
                            shareParams.setUrl(jsJump.getAction());
                            shareParams.setTitle(title);
                            new ShareDownDialog(PushWebActivity.this, new ShareDownDialog.Callback() {
                                @Override
                                public void onParamsReady(ShareParams shareParams) {
                                    new SharePaltfromImpl(PushWebActivity.this, shareParams);
                                }
                            }).show(shareParams);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initJumpData rebuilds the button state and its listener on each delivery.
        if (intent != null) {
            initJumpData();
        }
    }
}

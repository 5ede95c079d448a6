/*
 * Shows a web layout in an activity and loads the page named by a JsJump passed in the "jump"
 * intent extra. onCreate builds the layout and loads the page before the base class onCreate runs.
 * The web layout follows the activity's pause, resume and destroy, and subclasses can change the
 * layout id and the view that is inserted.
 */
package com.ft.lhb.app.common.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.view.webview.WebViewLayout;

public class WebViewActivity extends PageActivity {

    protected JsJump jsJump;

    @Override
    public String getClassName() {
        // With a jump present, the name comes from its action URL through
        // CalculateUtils.getHtmlName instead of the class name.
        String ret = getClass().getName();
        if (jsJump != null) {
            ret = CalculateUtils.getHtmlName(jsJump.getAction());
        }
        return ret;
    }

    @Override
    protected void onRefreshRequested(boolean isLoggedIn) {
        // Reloads only for a logged-in user; otherwise the page stays as it is.
        if (webViewLayout != null && webViewLayout.getWebView() != null && isLoggedIn) {
            webViewLayout.getWebView().reload();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    protected WebViewLayout webViewLayout;

    protected ImageView webViewImage;

    @SuppressLint("SimpleDateFormat")
    protected void initJumpData() {
        jsJump = (JsJump) getIntent().getSerializableExtra("jump");
        if (jsJump != null && jsJump.getAction() != null) {
            // When params is not empty, it becomes the title text.
            if (!TextUtils.isEmpty(jsJump.getParams())) {
                setTitleText(jsJump.getParams());
            }
            webViewLayout.loadUrl(jsJump.getAction());
        } else {
            // Without a jump or its action there is nothing to load, so the activity closes.
            finish();
        }
    }

    /**
     * Hook for subclasses that wrap the web layout's root view; whatever it returns is inserted at
     * index 1 of the root LinearLayout.
     */
    protected View getWebLayoutView() {
        return webViewLayout.getRootView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        webViewImage = (ImageView) findViewById(R.id.activity_webview_img);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.activity_webview_root);
        // The web layout must exist before getWebLayoutView and initJumpData use it, and both run
        // before super.onCreate.
        webViewLayout = new WebViewLayout(this);
        rootLayout.addView(getWebLayoutView(), 1);
        initJumpData();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (null != webViewLayout) {
            webViewLayout.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != webViewLayout) {
            webViewLayout.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (null != webViewLayout) {
            webViewLayout.onResume();
        }
        super.onResume();
    }

}

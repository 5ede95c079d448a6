package com.ft.lhb.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ft.lhb.app.common.JSInteractive;

/**
 * H5专用WebView: setup() 打开页面所需的设置并把 JSInteractive 以 {@link #JS_INTERFACE_NAME}
 * 加入页面 (页面调用 window.JSInteractive.xxx(...))；callJsFunction() 在页面中执行脚本。
 */
public class SystemWebView extends WebView {

    /** The name the pages call the bridge by. */
    public static final String JS_INTERFACE_NAME = "JSInteractive";

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setup(Activity activity, WebViewLayout webViewLayout) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addJavascriptInterface(new JSInteractive(activity, webViewLayout), JS_INTERFACE_NAME);
    }

    /**
     * Runs a script (e.g. "backKeyClick()") in the page. Returns false when it can't be run:
     * JavaScript is off, as it is while the view is being destroyed.
     */
    @SuppressLint("NewApi")
    public boolean callJsFunction(String js) {
        if (!getSettings().getJavaScriptEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
        return true;
    }
}

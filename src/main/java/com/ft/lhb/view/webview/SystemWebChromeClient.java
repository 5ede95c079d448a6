/*
 * Shows a page's JavaScript alert() and confirm() as native dialogs on the given activity and
 * writes the page's console output to the log. Both dialog callbacks share showJsDialog, which
 * settles the pending JsResult from the dialog's buttons. The view is used only to tag each log
 * line with its current URL.
 */
package com.ft.lhb.view.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ft.lhb.utils.LogUtils;

/**
 * 页面的 alert()/confirm() 用原生对话框显示，控制台输出写入日志。
 */
public class SystemWebChromeClient extends WebChromeClient {
    private Activity activity;
    private SystemWebView webView;

    public SystemWebChromeClient(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        return showJsDialog(message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return showJsDialog(message, result, true);
    }

    private boolean showJsDialog(String message, final JsResult result, boolean withCancel) {
        // A finishing or missing activity cannot host a dialog, so returning false leaves the
        // dialog to the WebView's default handling.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        if (withCancel) {
            // Only confirm() gets a second button; cancel() makes the page's confirm() return
            // false.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        }
        builder.show();
        // True tells the WebView this client shows the dialog and will answer the JsResult itself.
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtils.log("SystemWebChromeClient", (webView == null ? "" : webView.getUrl()) + " "
                + consoleMessage.lineNumber() + ": " + consoleMessage.message());
        // Returning true marks the message as handled, so the WebView does not report it again.
        return true;
    }
}

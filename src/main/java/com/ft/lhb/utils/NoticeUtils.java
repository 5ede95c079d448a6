/*
 * Shows short messages through one shared Toast bound to the application instance. The context
 * parameters of showRequestError and showMessage are ignored.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.widget.Toast;

import com.ft.lhb.MyApplication;

public class NoticeUtils {
    /**
     * Reused across calls, so a new message replaces the text of the current toast instead of
     * queuing another one.
     */
    private static Toast toast;

    public static void showRequestError(Context context) {
        showText("请求服务器失败");
    }

    @Deprecated
    public static void showMessage(Context context, String msg) {
        showText(msg);
    }

    public static void showToast(Context context, String msg, int duration) {
        // Null context or message is ignored, and any exception from the toast is printed and
        // swallowed.
        if (context == null || msg == null) {
            return;
        }
        try {
            if (toast == null) {
                toast = Toast.makeText(context, msg, duration);
            } else {
                toast.setText(msg);
                toast.setDuration(duration);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showText(String msg) {
        // Uses the application instance as context, so the single toast is never tied to an
        // Activity.
        showToast(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
    }
}

/*
 * Each logging method ends in one of four android.util.Log calls (d, i, w, e), and each call is
 * guarded by the shared enabled flag. Apart from isDebug, the other methods are aliases that
 * supply the default tag LHB or pass a tag through.
 */
package com.ft.lhb.utils;

import android.util.Log;

/**
 * 日志输出: prints only while enabled (debug builds); release builds stay quiet.
 */
public class LogUtils {

    private static final String TAG = "LHB";
    /**
     * Public and mutable: whatever sets it at run time switches all logging at once. It starts
     * false.
     */
    public static boolean enabled = false;

    public static boolean isDebug() {
        return enabled;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void printTagged(String tag, String msg) {
        d(tag, msg);
    }
}

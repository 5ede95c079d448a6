/*
 * Reports a caught exception: it logs its toString under the tag and hands the tag plus the full
 * stack trace to AndroidCrash.writeLog. A null exception is ignored.
 */
package com.ft.lhb.utils;

import com.ft.lhb.often.crash.AndroidCrash;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 上报已捕获的异常：以tag加堆栈写入崩溃日志，由AndroidCrash的reporter上传
 */
public class UpLoadCarsh {

    public static void reportCrash(Exception e, String tag) {
        if (e == null)
            return;
        // The stack trace is printed into a string buffer so it can go into the log entry as text.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        LogUtils.e(tag, e.toString());
        AndroidCrash.getInstance().writeLog(tag + "\n" + sw.toString());
    }
}

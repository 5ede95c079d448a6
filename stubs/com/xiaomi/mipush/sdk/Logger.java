// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.Logger (the SDK can't be had): the
// app's logger gets the stand-in's log lines.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String msg) {
        if (logger != null)
            logger.log(msg);
    }
}

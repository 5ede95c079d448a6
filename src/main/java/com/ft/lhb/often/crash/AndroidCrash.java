/*
 * Installs itself as the process-wide uncaught-exception handler and turns each crash into a log
 * file, which writeLog passes to the reporter. Call setReporter before init. init sets logDir, and
 * without it writeLog returns null. init also hands earlier .log files to the reporter, but only
 * if one is already set.
 */
package com.ft.lhb.often.crash;

import android.content.Context;

import com.ft.lhb.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃捕获：把未捕获的异常和writeLog的内容写成日志文件(files/crash/*.log)，
 * 交给CrashListanerImpl上传；init时上传上次留下的日志
 */
public class AndroidCrash implements Thread.UncaughtExceptionHandler {

    private static AndroidCrash instance;
    private CrashListanerImpl reporter;
    private File logDir;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized AndroidCrash getInstance() {
        if (instance == null)
            instance = new AndroidCrash();
        return instance;
    }

    public AndroidCrash setReporter(CrashListanerImpl reporter) {
        this.reporter = reporter;
        return this;
    }

    public void init(Context context) {
        logDir = new File(context.getFilesDir(), "crash");
        // The earlier default handler is kept so that a crash can still reach it when no reporter
        // is set.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // 上传上次未能上传的日志
        File[] files = logDir.listFiles();
        if (files != null && reporter != null) {
            for (File file : files) {
                // Every .log file left in the directory except allLog.log is handed over again;
                // nothing is deleted here.
                if (file.getName().endsWith(".log") && !file.getName().equals("allLog.log"))
                    reporter.handleLog(file);
            }
        }
    }

    /**
     * 写一条日志到新的日志文件并交给reporter
     *
     * @return 日志文件，写入失败时为null
     */
    public File writeLog(String text) {
        if (logDir == null)
            return null;
        if (!logDir.exists() && !logDir.mkdirs())
            return null;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // A millisecond timestamp plus nanoTime modulo 1000 keeps two logs written in the same
        // millisecond from sharing a name.
        File logFile = new File(logDir, "crash_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile);
            writer.write(time + "\n" + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        if (reporter != null)
            reporter.handleLog(logFile);
        return logFile;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.e("AndroidCrash", "uncaught exception in " + thread.getName());
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        writeLog("Thread: " + thread.getName() + "\n" + sw.toString());
        if (reporter != null) {
            // writeLog has already passed the file to handleLog. Only one of these branches runs:
            // with a reporter set, the earlier default handler is not called for this crash.
            reporter.report(thread, throwable);
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}

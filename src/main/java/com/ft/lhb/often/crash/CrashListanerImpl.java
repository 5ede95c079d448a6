package com.ft.lhb.often.crash;

import java.io.File;

/**
 * 崩溃日志的处理者：AndroidCrash把写好的日志文件交给handleLog，
 * 未捕获的异常写入日志后再交给report
 */
public abstract class CrashListanerImpl {

    /**
     * 处理(上传)一个日志文件
     *
     * @param logFile 日志文件
     */
    protected abstract void handleLog(File logFile);

    /**
     * 未捕获异常写入日志之后调用
     */
    public void report(Thread thread, Throwable throwable) {
    }
}

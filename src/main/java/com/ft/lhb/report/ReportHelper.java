/*
 * Keeps one start time per page name. startPage stamps it; endPage removes it and returns the
 * elapsed milliseconds, e.g. a start at 1000 and an end at 4500 gives 3500. The page methods are
 * synchronized on the singleton; reportUserLogin is separate and posts one login record.
 */
package com.ft.lhb.report;

import android.content.Context;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.Urls;
import com.ft.lhb.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：startPage记录页面开始显示的时间，endPage计算停留时长；
 * reportUserLogin向统计服务器报告用户登录(启动)
 */
public class ReportHelper {

    private static final String TAG = "ReportHelper";
    private static ReportHelper instance;
    /**
     * 页面名 -> 开始显示的时间
     */
    private final Map<String, Long> pageTimes = new HashMap<>();

    public static synchronized ReportHelper getInstance() {
        if (instance == null)
            instance = new ReportHelper();
        return instance;
    }

    public synchronized void startPage(Context context, String name) {
        // Calling startPage again for a name before endPage overwrites the earlier start.
        pageTimes.put(name, System.currentTimeMillis());
    }

    /**
     * @return 页面停留的毫秒数，没有对应的startPage时为-1
     */
    public synchronized long endPage(Context context, String name) {
        // Because the entry is removed, a second endPage for the same name returns -1.
        Long start = pageTimes.remove(name);
        if (start == null)
            return -1;
        long duration = System.currentTimeMillis() - start;
        LogUtils.debug(TAG, "page " + name + " shown " + duration + "ms");
        return duration;
    }

    public synchronized void clearPageTimes() {
        pageTimes.clear();
    }

    /**
     * 报告用户登录：DataStatistics/UserLogin
     */
    public void reportUserLogin() {
        Map<String, String> params = ParamsHelper.getInstance().createUserParams("DataStatistics", "UserLogin");
        params.put("PhoneOS", "0");
        params.put("Version", Config.versionName);
        // PhoneOS is sent as "0" and CurTime as epoch milliseconds.
        params.put("CurTime", String.valueOf(System.currentTimeMillis()));
        HttpUtils.getInstance().postUrl(MyApplication.getInstance(), Urls.logUrl, params, null, false);
    }
}

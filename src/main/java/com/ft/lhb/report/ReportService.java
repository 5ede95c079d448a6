/*
 * Bound service that checks unread counts once each time it is created, and again whenever a bound
 * caller calls checkUnreadNews through the binder. Nothing happens unless the application reports
 * a logged-in user. The counts in the reply are saved first and then broadcast locally, so a
 * receiver that reads the info preferences sees the new values.
 */
package com.ft.lhb.report;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 数据上传服务(由主页绑定)：创建时为已登录用户查询未读消息数，
 * 保存到info并发送本地广播com.ft.lhb.index.unread.news(unread_sys, unread_user)，
 * 以及订阅变化数com.ft.lhb.index.subnews(num)
 */
public class ReportService extends Service {

    private final ReportBinder binder = new ReportBinder();

    public class ReportBinder extends Binder {
        public ReportService getService() {
            return ReportService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkUnreadNews();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 查询未读消息数
     */
    public void checkUnreadNews() {
        if (MyApplication.getInstance() == null || !MyApplication.getInstance().isLoggedIn())
            return;
        HttpUtils.getInstance().postToServer(this, HttpMap.getUnreadNum(), new CallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // A count missing from the reply is taken as 0.
                int sys = json.optInt("SysNum", 0);
                int user = json.optInt("UserNum", 0);
                PreferencesUtils.putInt("info", MyApplication.getInstance(), "system_unread_num", sys);
                PreferencesUtils.putInt("info", MyApplication.getInstance(), "user_unread_num", user);
                Intent intent = new Intent("com.ft.lhb.index.unread.news");
                intent.putExtra("unread_sys", sys);
                intent.putExtra("unread_user", user);
                // The callback uses the application instance, not this service, for both the
                // preferences and the broadcasts.
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                // SubNum is not saved; it only goes out in this second broadcast.
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(
                        new Intent("com.ft.lhb.index.subnews").putExtra("num", json.optInt("SubNum", 0)));
            }
        });
    }
}

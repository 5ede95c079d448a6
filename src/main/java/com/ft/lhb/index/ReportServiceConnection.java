/*
 * Connection object the home screen passes to bindService for ReportService; on connection the
 * binder is cast to ReportService.ReportBinder.
 */
package com.ft.lhb.index;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ft.lhb.report.ReportService;
import com.ft.lhb.utils.PackageUtils;

/**
 * 主页与数据上传服务的连接，断开时(应用仍在运行)重新绑定
 */
final class ReportServiceConnection implements ServiceConnection {

    private final IndexActivity activity;

    ReportServiceConnection(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ((ReportService.ReportBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Rebinds with this same connection and buildReportIntent only while PackageUtils reports
        // the app running; BIND_AUTO_CREATE creates the service again if it is gone.
        if (PackageUtils.isPackageRunning(activity)) {
            activity.bindService(activity.buildReportIntent(), this, Context.BIND_AUTO_CREATE);
        }
    }
}

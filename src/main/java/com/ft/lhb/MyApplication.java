/*
 * Keeps process-wide state: the one instance returned by getInstance, a lazily loaded user entity,
 * the home web view, a sale-sub entity, a foreground flag and shared bitmaps. onCreate fills the
 * instance and sets up the user refresh, crash reporter, push and image loader. It does this only
 * in a process whose name lacks "pushservice", so getInstance stays null in that process. Login
 * state comes from getUserID, which reads through getUserInfo and so may trigger the database load.
 * Memory callbacks either pause the stored web view or, on low memory in the background, finish
 * all activities and kill the process.
 */
package com.ft.lhb;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Process;
import android.webkit.WebSettings;

import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.common.entity.SaleSubEntriy;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.often.crash.AndroidCrash;
import com.ft.lhb.often.crash.http.CrashHttpReporter;
import com.ft.lhb.push.MyPushManager;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.view.webview.SystemWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class MyApplication extends Application {

    public static Bitmap userBitmap;
    public static Bitmap croppedBitmap;
    /**
     * Null until onCreate runs in a process whose name lacks pushservice, and set at most once.
     */
    private static MyApplication instance; //自身实例
    private UserEntriy user; //用户信息实体类
    private SystemWebView webView; //首页WebView(用来释放内存)
    private SaleSubEntriy saleSub = null;
    private boolean foreground; //app是否在前台运行

    public static MyApplication getInstance() {
        return instance;
    }

    //崩溃时打印异常并结束进程
    private void initCrashHandler() {
        // Installed only outside debug mode; the stack trace is printed and the process killed, so
        // the app does not keep running after an uncaught throwable reaches the reporter.
        CrashHttpReporter reporter = new CrashHttpReporter() {
            @Override
            public void report(Thread thread, Throwable throwable) {
                throwable.printStackTrace();
                Process.killProcess(Process.myPid());
            }
        };
        AndroidCrash.getInstance().
                setReporter(reporter).
                init(this);
    }


    public void setSaleSub(SaleSubEntriy saleSub) {
        this.saleSub = saleSub;
    }

    /**
     * 设置用户信息到缓存
     */
    public void setUser(UserEntriy user) {
        this.user = user;
    }

    public void setWebView(SystemWebView webView) {
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setForeground(boolean isForeground) {
        this.foreground = isForeground;
    }


    public SystemWebView getWebView() {
        return webView;
    }

    public SaleSubEntriy getSaleSub() {
        return this.saleSub;
    }

    /**
     * 获取用户信息
     */
    public synchronized UserEntriy getUserInfo() {
        // Loaded from DBHelper on the first call, and synchronized so concurrent first calls load
        // once; after logout the user is an empty entity rather than null, so no reload happens.
        if (user == null) {
            user = DBHelper.resetAndLoad(this);
        }
        return user;
    }

    /**
     * 获取用户ID
     *
     * @return "0"为未登录状态
     */
    public String getUserID() {
        return getUserInfo().getUserId();
    }

    /**
     * 获取用户Token
     */
    public String getToken() {
        return getUserInfo().getToken();
    }

    /**
     * 注销用户，清理缓存
     */
    public void logout() {
        DBHelper.getInstance(this).deleteUser();
        PreferencesUtils.remove("info", getInstance(), "system_unread_num");
        PreferencesUtils.remove("info", getInstance(), "user_unread_num");
        user = new UserEntriy();
        userBitmap = null;//清理头像缓存
    }

    /**
     * 是否登录
     */
    public boolean isLoggedIn() {
        return !getUserID().equals("0");
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!PackageUtils.getProcessName(this).contains("pushservice")) {
            if (instance == null) {
                instance = this;
                DBHelper.getInstance(this).refreshUser();
                if (!LogUtils.isDebug()) {
                    //是否debug模式
                    initCrashHandler();//异常捕获
                    L.writeLogs(false);//关闭图片输出log
                }
                //推送初始化
                MyPushManager.getInstance().initPush(getApplicationContext());
                ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
                ImageLoader.getInstance().init(config);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //内存不够时调用
        if (PackageUtils.isAppForeground(this)) {
            System.gc();
        } else {
            LogUtils.e("MyApplication", "app not in foreground and memory is low ,close app");
            IndexManager.getInstance().finishAll();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // Only UI_HIDDEN is handled: JavaScript on the stored web view is turned off, its
            // timers are paused and foreground is cleared; other levels do nothing here.
            case TRIM_MEMORY_UI_HIDDEN:
                //不再前台运行时释放JS资源
                if (webView != null) {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(false);
                    webView.pauseTimers();
                }
                foreground = false;
                break;
        }
    }
}

/*
 * When run, starts the stored intent from the stored activity and then finishes that activity; it
 * does nothing if the activity is already finishing, so a late run cannot reopen the next page.
 */
package com.ft.lhb.app;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动页延时跳转：打开下一个页面并关闭启动页
 */
public class SplashJump implements Runnable {

    private final Activity activity;
    private final Intent intent;

    public SplashJump(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        activity.startActivity(intent);
        activity.finish();
    }
}

/*
 * shouldFetch reads PowerManager and NetWorkUtil through the application context, and returns true
 * only when the screen is on and a network is connected.
 */
package com.ft.lhb.often;

import android.content.Context;
import android.os.PowerManager;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.NetWorkUtil;

/**
 * 旧版通知轮询：15点到19点之外，只在亮屏且有网络时取通知
 */
public class DeviceCheck {

    public static boolean shouldFetch() {
        Context context = MyApplication.getInstance();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn() && NetWorkUtil.isNetworkConnected(context);
    }
}

/*
 * Reports the active network's type, or -1 when there is no manager, no active network, or the
 * network is not connected.
 */
package com.ft.lhb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkUtil {

    /**
     * @return ConnectivityManager.TYPE_* of the active network, -1 when there is none
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkConnected(Context context) {
        // Compared with -1, not 0, because TYPE_MOBILE is 0.
        return getNetworkType(context) != -1;
    }
}

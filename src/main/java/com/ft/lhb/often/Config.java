/*
 * Holds device and app values that are read once, in a static initializer that runs when Config is
 * first used: screen size, app version name, device id, SDK level and the channel from the
 * manifest meta-data. MyApplication.getInstance must already return the application by then.
 */
package com.ft.lhb.often;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.ft.lhb.MyApplication;
import com.ft.lhb.utils.PackageUtils;

@SuppressWarnings("SpellCheckingInspection")
public class Config {

    public static int screenWidth;
    public static int screenHeight;

    public static final String versionName;
    public static final String deviceId;
    public static final int sdkVersion;
    public static final String channel;

    static {
        MyApplication myApplication = MyApplication.getInstance();
        // Stays an empty string if the package info lookup fails.
        String mVersionName = "";
        try {
            mVersionName = myApplication.getPackageManager()
                    .getPackageInfo(myApplication.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Configuration cf = myApplication.getResources().getConfiguration();
        int ori = cf.orientation;
        // In landscape the pixel sizes are swapped so that width and height are stored as in
        // portrait. For example, a 1920x1080 landscape display gives screenWidth 1080 and
        // screenHeight 1920.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = myApplication.getResources().getDisplayMetrics().heightPixels;
            screenHeight = myApplication.getResources().getDisplayMetrics().widthPixels;
        } else {
            screenWidth = myApplication.getResources().getDisplayMetrics().widthPixels;
            screenHeight = myApplication.getResources().getDisplayMetrics().heightPixels;
        }

        versionName = mVersionName;
        deviceId = PackageUtils.getDeviceUuid(myApplication);
        sdkVersion = Build.VERSION.SDK_INT;
        channel = PackageUtils.getMetaData(MyApplication.getInstance(), "BaiduMobAd_CHANNEL");
    }
}

package com.ft.lhb.push.xiaomi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MIUtil {

    /**
     * Registers with MiPush only from the main process so other app processes do not register a
     * second time.
     */
    public static void registerIfMainProcess(Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    public static void disableComponent(Context context, Class<?> clazz) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, clazz);
        // DONT_KILL_APP keeps the running process alive.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        // Registration is attempted first, so pause and resume act on a registered client when
        // running in the main process.
        registerIfMainProcess(context);
        if (enabled) {
            MiPushClient.resumePush(context, null);
        } else {
            MiPushClient.pausePush(context, null);
        }
    }

    /**
     * 判断是否运行在主进程
     */
    public static boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which would throw in the loop below.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is the one whose name equals the package name. For example,
            // "com.ft.lhb" matches, but "com.ft.lhb:pushservice" does not.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}

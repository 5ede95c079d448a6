/*
 * Stateless helpers that ask the platform services, package manager, settings and resources for
 * process, package, device and screen facts. Only getDeviceUuid keeps state, in the device
 * preferences file.
 */
package com.ft.lhb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

/**
 * 应用、进程与设备信息工具
 */
public class PackageUtils {

    /**
     * 当前进程名，找不到时返回包名
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches this process's pid. If the list includes it, a secondary process such as
                // :pushservice returns its own full name.
                if (info.pid == pid && info.processName != null) {
                    return info.processName;
                }
            }
        }
        // Returned when the manager or the process list is missing, or when the list holds no
        // match.
        return context.getPackageName();
    }

    /**
     * 设备唯一标识：由ANDROID_ID生成，取不到时随机生成；保存在device中
     */
    public static synchronized String getDeviceUuid(Context context) {
        // The id is made once and cached under device_uuid. synchronized keeps two threads in this
        // process from making and saving different ids.
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("device_uuid", null);
        if (uuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 0) {
                // A name-based (MD5, version 3) UUID of ANDROID_ID, so the same ANDROID_ID gives
                // the same id even after the cache is cleared. The random fallback is lost when
                // the cache is cleared.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                uuid = UUID.randomUUID().toString();
            }
            // apply writes in the background, and the value is returned at once.
            sp.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * 读取application中的meta-data，没有时返回空串
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Non-string values come back as text, e.g. an integer 5 gives "5". Any exception,
                // such as a missing package, gives an empty string.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 设备信息(JSON)
     */
    public static String getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("Brand", Build.BRAND);
            object.put("Model", Build.MODEL);
            object.put("Device", Build.DEVICE);
            object.put("Manufacturer", Build.MANUFACTURER);
            object.put("Product", Build.PRODUCT);
            object.put("Release", Build.VERSION.RELEASE);
            // SDK is stored as a number and the rest as strings; on a JSONException the keys
            // already put are kept.
            object.put("SDK", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 应用进程是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly as the package counts, so processes such as
                // :pushservice are ignored. Importance must be FOREGROUND, so a merely visible
                // process does not count.
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 应用是否有正在运行的页面(任务栈)
     */
    public static boolean isPackageRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and matches the package of each task's base activity.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定的Activity是否在栈顶
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read. className must be the fully qualified name, as
        // getClassName returns it.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return className.equals(tasks.get(0).topActivity.getClassName());
        }
        return false;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidthDp(Context context) {
        // Pixels divided by density, truncated: 1080 px at density 3.0 gives 360 dp, and 1079 px
        // at 2.75 gives 392.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightDp(Context context) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().density);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view supplies the window token; with a null view nothing happens.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        // Alias of hideKeyboard.
        hideKeyboard(context, view);
    }
}

/*
 * Schedules a repeating wake-up alarm that starts the given service every interval, the first one
 * after a full interval. For example, 300 fires at 300000 ms and every 300000 ms after that.
 */
package com.ft.lhb.push.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时重启服务（服务被杀后由闹钟拉起）
 */
public class AlarmHelper {

    public static void schedule(Context context, Class<? extends Service> service, int seconds) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // For the same service class, request code 0 gives an equal PendingIntent, so a later call
        // replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
                seconds * 1000L, operation);
    }
}

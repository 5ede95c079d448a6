/*
 * Delivers a parsed push message either as an in-app broadcast or as a system notification.
 * showNotification first calls sendBroadcast. That sends a "PushReciver" broadcast only when the
 * app is in the foreground, the type is not 20 or 21, and the splash screen is not the top
 * activity. Otherwise it builds a notification with a custom layout. A click on it fires a
 * broadcast whose action depends on MyPushManager's push type. Sound and vibration come from the
 * current user's settings through NotifyUtils. The singleton keeps the last intent, pending
 * intent, notification and the cached NotificationManager in fields that every call reuses.
 */
package com.ft.lhb.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.PackageUtils;

import java.text.SimpleDateFormat;

/**
 * 作用：消息推送通知类
 */
public class MyPushNotify {

    private static MyPushNotify instance;

    private MyPushNotify() {
    }

    public static MyPushNotify getInstance() {
        if (instance == null)
            instance = new MyPushNotify();
        return instance;
    }

    /**
     * 应用在前台时发送广播，否则
     * 直接通知user一个通知
     *
     * @return 是否已发送广播
     */
    public static boolean sendBroadcast(PushInfo info, Context context) {
        boolean sendSuccess = false;
        // All three conditions must hold. Types 20 and 21 always go to a notification, even while
        // the app is open.
        if (PackageUtils.isAppForeground(context) && info.getType() != 20 && info.getType() != 21
                && !PackageUtils.isTopActivity(context, SplashActivity.class.getName())) {
            Intent intent = new Intent("com.ft.lhb.push.PushReciver");
            intent.setPackage(context.getPackageName());
            intent.putExtra("push", info);
            context.sendBroadcast(intent);
            sendSuccess = true;
        }
        return sendSuccess;
    }

    /**
     * 作用:为通知生成一个intent
     *
     * @return 通知点击时发送的广播
     */
    private PendingIntent createContentIntent(PushInfo info, Context context) {
        if (MyPushManager.getInstance().getPushType() == 1)
            intent = new Intent("com.ft.lhb.push.PushProcssReciver");
        else
            intent = new Intent("com.ft.lhb.push.PushReciver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("push", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from uptimeMillis, so each notification gets its own
        // PendingIntent and its own PushInfo extra, instead of matching and reusing an earlier one
        // that has the same request code.
        pendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(), intent, 0);
        return pendingIntent;
    }

    private NotificationManager notificationManager;
    private Notification notification;
    private Intent intent;
    private PendingIntent pendingIntent;

    /**
     * 发送通知
     *
     * @param pushInfo 推送信息
     */
    @SuppressLint({"SimpleDateFormat", "InlinedApi"})
    public void showNotification(PushInfo pushInfo, Context context) {
        if (sendBroadcast(pushInfo, context))//已通过广播处理，不再显示通知
            return;
        RemoteViews mNotificationView = new RemoteViews(context.getPackageName(), R.layout.item_notify_remoteview);
        mNotificationView.setImageViewResource(R.id.notify_img, R.mipmap.ic_launcher);//设置图片
        // The title must be non-null here. Only the text before the first comma is shown, so "A,B"
        // shows "A". The ticker below uses the same rule.
        mNotificationView.setTextViewText(R.id.notify_title, pushInfo.getTitle().split(",")[0]);//设置标题
        mNotificationView.setTextViewText(R.id.notify_content, pushInfo.getDescription());//设置内容
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        mNotificationView.setTextViewText(R.id.notify_time, DateUtils.formatNow(sdf));//时间
        // 使用v4包下的NotificationCompat.Builder来构建Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContent(mNotificationView)
                .setWhen(System.currentTimeMillis())
                .setTicker(pushInfo.getTitle().split(",")[0])
                .setContentIntent(createContentIntent(pushInfo, context))
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(false)
                .setCustomContentView(mNotificationView)
                .setSmallIcon(R.mipmap.ic_launcher);

        notification = notificationBuilder.build();
        // Lights are always on. The user flag is then ORed in: 1 adds DEFAULT_SOUND, 2 adds
        // DEFAULT_VIBRATE, and -1 sets every bit, like DEFAULT_ALL. A result of -10 leaves lights
        // only.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        int defaults = NotifyUtils.getDefaultsFlag(MyApplication.getInstance().getUserInfo());
        if (defaults != -10) {//-10表示静音
            notification.defaults |= defaults;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后让通知将消失
        if (notificationManager == null)
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id also comes from uptimeMillis, so a new notification does not replace an earlier
        // one unless both are posted in the same millisecond.
        notificationManager.notify((int) SystemClock.uptimeMillis(),
                notification);
    }


}

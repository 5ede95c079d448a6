// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient (the SDK can't be had):
// only the members the app calls. registerPush gives this device its regId (kept in the
// "mipush_standin" preferences) and hands the result to the app's PushMessageReceiver
// (onReceiveRegisterResult, onCommandResult) by the broadcast the SDK uses; notificationArrived and
// notificationClicked hand in a notification message the way MiPush's server and the notification
// bar would (for tests and testers).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String EXTRA_MESSAGE = "mipush.message";

    /** MiPush runs on MIUI's own push service, so only on Xiaomi phones. */
    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void registerPush(Context context, String appID, String appToken) {
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("regId", regId).commit();
        }
        Logger.log("register " + appID + " -> " + regId);
        send(context, ACTION_RECEIVE_MESSAGE, new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS, regId));
    }

    /** null until registered */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).commit();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).commit();
    }

    /** The sound/vibrate/lights defaults of notifications MIUI shows itself (kept only). */
    public static void setLocalNotificationType(Context context, int notifyType) {
        prefs(context).edit().putInt("notifyType", notifyType).commit();
    }

    /** A notification message reached this device (not delivered while paused). */
    public static void notificationArrived(Context context, MiPushMessage message) {
        if (!prefs(context).getBoolean("paused", false))
            send(context, ACTION_MESSAGE_ARRIVED, message);
    }

    /** The user tapped a notification message. */
    public static void notificationClicked(Context context, MiPushMessage message) {
        message.setNotified(true);
        send(context, ACTION_RECEIVE_MESSAGE, message);
    }

    private static void send(Context context, String action, java.io.Serializable message) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }
}

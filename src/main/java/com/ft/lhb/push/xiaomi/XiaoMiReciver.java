package com.ft.lhb.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.push.MyPushNotify;
import com.ft.lhb.push.NotifyUtils;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.UpLoadCarsh;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Map;

/**
 * 小米推送
 */
public class XiaoMiReciver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiReciver";

    /**
     * 解析推送内容
     */
    private PushInfo getPushFromMsg(MiPushMessage message, Context context) {
        // Returns null if parsing fails. The failure is reported, and callers then pass that null
        // on to the notifier or the intent.
        PushInfo pushInfo = null;
        try {
            pushInfo = NotifyUtils.parsePushInfo(message.getContent());
            // Description and title from the MiPush message replace whatever the parsed content
            // carried.
            pushInfo.setDescription(message.getDescription());
            pushInfo.setTitle(message.getTitle());
        } catch (Exception e) {
            UpLoadCarsh.reportCrash(e, TAG);
            pushInfo = null;
        }
        return pushInfo;
    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        /**
         * 注册小米推送
         */
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() != ErrorCode.SUCCESS) {
                LogUtils.warn(TAG, "小米推送注册失败");
            }
        }

    }

    /**
     * 接收的服务器发来的通知栏消息（用户点击通知栏时不触发此接口）
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // 当接受到某个通知栏消息时进行回调。
        // 将消息显示的通知栏中
        LogUtils.info(TAG, "通知消息-->" + message.toString());
        Map<String, String> extra = message.getExtra();
        // Messages without both "mrt" and "mat" extras are dropped without showing a notification.
        if (extra == null || extra.isEmpty() || !extra.containsKey("mrt") || !extra.containsKey("mat"))
            return;
        MyPushNotify.getInstance().showNotification(getPushFromMsg(message, context), context);
    }

    /**
     * 用来接受推送消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.info(TAG, "通知栏点击--> " + message.toString());
        // 当用户点击某个通知栏消息时进行回调。
        // 统一处理,启动主界面
        Intent intent = new Intent("com.ft.lhb.push.PushReciver");
        // Explicit package restricts the broadcast to this app's PushReciver. The "push" extra may
        // be null if parsing failed.
        intent.setPackage(context.getPackageName());
        intent.putExtra("push", getPushFromMsg(message, context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * 用来接受（透传）消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.info(TAG, "透传--> " + message.toString());
    }

    /**
     * 用来接收客户端使用 MiPushClient 提供的命令发送方法后的返回结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        // On success the regId is stored under the shared "push_id" key and registered with the
        // server using channel code "2"; Getui uses "3".
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                Log.d(TAG, "小米注册id-->" + MiPushClient.getRegId(MyApplication.getInstance()));
                // 保存 push id
                PreferencesUtils.putString("device", context, "push_id", MiPushClient.getRegId(MyApplication.getInstance()));
                // 注册push id 到服务器
                HttpUtils.getInstance().postToServer(context,
                        HttpMap.registerDeviceToken(Config.versionName,
                                MiPushClient.getRegId(MyApplication.getInstance()), "2"), null);
            }
        }
    }
}

/*
 * Starts exactly one push channel for the device and returns the client ID of that channel.
 * initPush uses the MiPush client when shouldUseMIUIPush allows it and sets pushType to 1.
 * Otherwise it starts the igexin PushManager with its service classes and sets pushType to 2. In
 * each branch it disables the service component of the SDK that is not used. getClientId and
 * MyPushNotify read pushType, so they depend on initPush having run first; before that, pushType
 * is 1.
 */
package com.ft.lhb.push;

import android.content.Context;
import android.util.Log;

import com.ft.lhb.push.getui.GIntentService;
import com.ft.lhb.push.getui.GPushService;
import com.ft.lhb.push.xiaomi.MIUtil;
import com.ft.lhb.utils.LogUtils;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

/**
 * 作用：消息推送调用入口
 */
public class MyPushManager {

    private static MyPushManager instance;

    /**
     * Creates the shared instance on first call; this is not synchronized.
     */
    public static MyPushManager getInstance() {
        if (instance == null)
            instance = new MyPushManager();
        return instance;
    }

    /**
     * 启动推送
     */
    public void initPush(Context context) {
        //初始化push推送服务
        if (MiPushClient.shouldUseMIUIPush(context)) {
            pushType = 1;
            LogUtils.log("开启小米推送");
            MIUtil.setPushEnabled(context, true);
            // On MIUI, the push service of the other SDK is the component disabled here, and in the
            // else branch the Xiaomi service is.
            MIUtil.disableComponent(context, PushService.class);
            // Sends the MiPush SDK's own log lines to Logcat under the tag "xiaomi-->".
            Logger.setLogger(context, new LoggerInterface() {
                @Override
                public void log(String s) {
                    Log.d("xiaomi-->", s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    Log.d("xiaomi-->", s, throwable);
                }
            });
        } else {
            pushType = 2;
            MIUtil.disableComponent(context, XMPushService.class);
            LogUtils.log("GetuiSdk", "开启个推推送");
            //个推SDK: 初始化个推配置
            PushManager.getInstance().initialize(context.getApplicationContext(), GPushService.class);
            //个推SDK: 注册个推消息接受的Service
            PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GIntentService.class);
        }
    }


    /**
     * 消息推送类型 1：小米推送
     * 消息推送类型 2：个推推送
     */
    private int pushType = 1;

    /**
     * 获取消息推送类型
     *
     * @return 推送类型
     */
    int getPushType() {
        // Package-private; MyPushNotify calls it to choose which broadcast action a notification
        // click sends.
        return pushType;
    }

    /**
     * 根据不同推送类型获取不同的ClientId
     *
     * @param context 上下文
     * @return 不同的ClientId
     */
    public String getClientId(Context context) {
        // Any value other than 1 is treated as the igexin channel.
        if (pushType == 1)
            return MiPushClient.getRegId(context);
        else
            return PushManager.getInstance().getClientid(context);
    }

}

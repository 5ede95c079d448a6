package com.ft.lhb.push.getui;

import android.content.Context;

import com.ft.lhb.MyApplication;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.push.MyPushNotify;
import com.ft.lhb.push.NotifyUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Getui callback service: stores the client id, registers it with the server and turns payloads
 * into notifications.
 */
public class GIntentService extends GTIntentService{

	
	@Override
	public void onReceiveClientId(Context context, String clientId) {
		// The client id is saved under "push_id" in the "device" preferences, which the Xiaomi
		// receiver also writes, so whichever channel registers last wins.
		LogUtils.d("GetuiSdk", "cid-->"+clientId);
		//保存 push id
		PreferencesUtils.putString("device", context,"push_id", clientId);
		//注册push id 到服务器
		HttpUtils.getInstance().postToServer(context, 
				HttpMap.registerDeviceToken(Config.versionName, 
						clientId, 
						"3"), null);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage message) {
		LogUtils.info("GetuiSdk", "onReceiveCommandResult -> " + message);
		
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		
		// A null payload is ignored without logging.
		byte[] payload = msg.getPayload();
		if (payload != null) {
			String data = new String(payload);
			LogUtils.info("GetuiSdk", "receiver payload = " + data);
			// 获取当前登录的用户信息
			UserEntriy user = MyApplication.getInstance().getUserInfo();
			// Notifications are shown only when a user is logged in and their enabled flag is the
			// string "1". A parse or display failure is caught so the service callback never
			// throws.
			if (user != null && user.getNoRemind() != null
					&& user.getNoRemind().equals("1")) {
				try {
					MyPushNotify.getInstance().showNotification(
							NotifyUtils.parsePushInfo(data), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		
		LogUtils.info("GetuiSdk", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		
		LogUtils.info("GetuiSdk", "onReceiveServicePid -> " + pid);
	}

}

package com.ft.lhb.push.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 消息透传
 */
@Deprecated
public class GetuiReciver extends BroadcastReceiver {
	/**
	 * Kept only to log old-style pass-through data; nothing is displayed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getExtras() can return null, which would throw here before the switch.
		switch (bundle.getInt("action")) {

		// 个推推送方式
		case 10001:
			try {
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				// A missing "payload" makes new String throw, which the catch below swallows.
				String data = new String(payload);
				Log.e("GetuiSdk", "个推旧推送方式接到推送:" + data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}
}

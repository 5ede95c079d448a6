/*
 * Starts its TimerThread once, when the service is created, and offers no binding. intervalSeconds
 * holds the 60-second gap between verification codes.
 */
package com.ft.lhb.login.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SendSMSTimeService extends Service {

	/**
	 * 验证码发送间隔时间
	 */
	int intervalSeconds = 60;

	private Thread timerThread = new TimerThread(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		if (!timerThread.isAlive()) {
			timerThread.start();
		}

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		Log.d("SendSMSTimeService", "onDestroy");

		super.onDestroy();
	}

}

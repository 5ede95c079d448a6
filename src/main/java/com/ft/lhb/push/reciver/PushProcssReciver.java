package com.ft.lhb.push.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.PackageUtils;

/**
 * Routes a tapped push either to the running app's PushReciver or, if the process is not running,
 * restarts the app through SplashActivity.
 */
public class PushProcssReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 判断 防止程序被杀死 恢复程序
		if (PackageUtils.isPackageRunning(context)) {
			Intent intentPush = new Intent("com.ft.lhb.push.PushReciver");
			// Setting the package keeps the broadcast inside this app.
			intentPush.setPackage(context.getPackageName());
			PushInfo push = intent.getParcelableExtra("push");
			Bundle bundle = new Bundle();
			bundle.putParcelable("push", push);
			intentPush.putExtras(bundle);
			context.sendBroadcast(intentPush);
		} else {
			// Reuses the incoming intent, so its "push" extra reaches SplashActivity.
			// FLAG_ACTIVITY_NEW_TASK is required when starting from a receiver context.
			intent.setClass(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}

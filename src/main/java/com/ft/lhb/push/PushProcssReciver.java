package com.ft.lhb.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.index.IndexActivity;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.app.SplashActivity;

/**
 * Routes a tapped push: a running app gets it as a broadcast, otherwise the app is opened on the
 * push intent.
 */
public class PushProcssReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (PackageUtils.isPackageRunning(context)) {
			Intent pushReciver = new Intent("com.ft.lhb.push.PushReciver");
			pushReciver.setPackage(context.getPackageName());
			PushInfo message = intent.getParcelableExtra("push");
			Bundle bd = new Bundle();
			bd.putParcelable("push", message);
			pushReciver.putExtras(bd);
			context.sendBroadcast(pushReciver);
		} else {

			// If the index screen is still in the task it opens directly; otherwise the splash
			// screen starts first and forwards the push. A receiver's context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (PackageUtils.isTopActivity(context, IndexActivity.class.getName())) {
				intent.setClass(context, IndexActivity.class);
				context.startActivity(intent);
			} else {
				intent.setClass(context, SplashActivity.class);
				context.startActivity(intent);
			}
		}

	}

}

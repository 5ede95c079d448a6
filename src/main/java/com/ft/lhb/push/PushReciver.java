/*
 * Routes a push intent. If an activity is tracked and the user is logged in, the intent goes to
 * the live IndexActivity when that screen is on top. Otherwise the tracked activities are finished
 * and IndexActivity starts fresh. With no tracked activity or no login, the push goes through
 * SplashActivity.
 */
package com.ft.lhb.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.index.IndexActivity;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.MyApplication;
import com.ft.lhb.app.SplashActivity;

public class PushReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver's context starts activities only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = IndexManager.getInstance().getTopActivity();
		if (activity != null && MyApplication.getInstance().isLoggedIn()) {

			Activity indexActivity = IndexManager
					.getInstance().getActivity(IndexActivity.class.getSimpleName());
			
			boolean running = PackageUtils.isTopActivity(activity, IndexActivity.class.getName());
			
			// Both checks are needed: the system must report the index screen on top, and the
			// registry must hold an IndexActivity under its simple name.
			if (running && indexActivity instanceof IndexActivity) {
				((IndexActivity) indexActivity).handlePushIntent(intent);
			} else {
				// Clearing every tracked activity first makes the new index screen open on an
				// empty stack.
				IndexManager.getInstance().finishAll();
				intent.setClass(context, IndexActivity.class);
				context.startActivity(intent);
			}

		} else {
			intent.setClass(context, SplashActivity.class);
			context.startActivity(intent);
		}

	}

}

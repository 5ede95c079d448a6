package com.ft.lhb.push.reciver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.MainActivity;
import com.ft.lhb.app.SplashActivity;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.app.message.dialog.PushScoreDialog;
import com.ft.lhb.app.message.dialog.PushScoreReceiveDialog;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.PreferencesUtils;

/**
 * Handles a push inside the running app: brings the task forward, updates unread counters, then
 * shows a dialog or opens MainActivity depending on the type.
 */
public class PushReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Activity activity = IndexManager.getInstance().getTopActivity();
			if (activity != null) {
				// 接收到消息
				PushInfo info = intent.getParcelableExtra("push");
				if (info != null) {
					ActivityManager am = (ActivityManager) activity
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.moveTaskToFront(activity.getTaskId(),
							ActivityManager.MOVE_TASK_WITH_HOME);

					int type = info.getType();
					switch (type) {
					// 推股池 - 刷新榜单数据
					case 20:
						Intent data = new Intent("com.ft.lhb.lhb.stock.updata");
						LocalBroadcastManager.getInstance(activity)
								.sendBroadcast(data);
						break;
						// 系统消息
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						// 系统消息
						int systemUnreadNum = PreferencesUtils.getInt("info", MyApplication.getInstance(),
								"system_unread_num", 0);
						systemUnreadNum = systemUnreadNum + 1;
						PreferencesUtils.putInt("info", MyApplication.getInstance(),
								"system_unread_num", systemUnreadNum);
						break;
					case 26:
					case 27: // 用户消息
					case 30:
					case 31:
						int userUnreadNum = PreferencesUtils.getInt("info", MyApplication.getInstance(),
								"user_unread_num", 0);
						userUnreadNum = userUnreadNum + 1;
						PreferencesUtils.putInt("info", MyApplication.getInstance(),
								"user_unread_num", userUnreadNum);
						break;
					default:
						break;

					}

					// These types show the generic push dialog after 120 ms, and only if a top
					// activity still exists at that moment.
					if (type == 22 || type == 23 || type == 24 || type == 25
							|| type == 27 || type == 28 || type == 29 || type == 32) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// 显示通知
								if (IndexManager.getInstance().getTopActivity() != null)
									DialogHelper.getInstance().showPushDialog(activity,
											info);
							}
						}, 120);

					} else if (type == 26) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new PushScoreReceiveDialog(activity)
										.showPushInfo(info);
							}
						}, 120);
					} else if (type == 30 || type == 31) {
						// Unlike types 26 to 29, the score dialog for 30 and 31 is shown
						// immediately, without the delay.
						new PushScoreDialog(activity).showPushInfo(info);
					} else {
						// 调整首页
						if (MyApplication.getInstance().getUserInfo() != null) {
							// Other types open MainActivity only when a user is logged in;
							// otherwise nothing is shown.
							intent.setClass(context, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}
			} else {
				intent.setClass(context, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure above falls back to launching SplashActivity; a failure of that fallback
			// is ignored.
			try{
			intent.setClass(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			}catch(Exception e1){
				
			}
		}
	}
}

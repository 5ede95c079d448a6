/*
 * Runs start-up tasks chosen by the intent action, one intent at a time on the IntentService
 * worker thread. The initdata action reloads the saved user from the database, reports the login
 * and device details, and syncs the user's data with the server for a logged-in user. It then sets
 * the MIUI push notification style. The nouser action only checks for a stock data update.
 */
package com.ft.lhb.often;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.common.stock.StockHelper;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.push.NotifyUtils;
import com.ft.lhb.report.ReportHelper;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PackageUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreService extends IntentService {

	public CoreService() {
		super("CoreService");
	}

	/**
	 * Runs on the worker thread, so the database read inside resetAndLoad blocks only this thread.
	 */
	private void initUserData() {
		ReportHelper.getInstance().reportUserLogin();
		if (MyApplication.getInstance() != null)
			MyApplication.getInstance().setUser(DBHelper.resetAndLoad(this));
		UserEntriy userEntriy = MyApplication.getInstance().getUserInfo();
		reportDeviceInfo(userEntriy);
		// A user id of "0" skips the sync; getUserId returning null would throw here.
		if (userEntriy != null && !MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
			// Asks for user actions newer than the maxId stored in the info preferences, or 0 if
			// none is stored. The reply updates the saved user info.
			Map<String, String> map = HttpMap.userAction(3, null, PreferencesUtils.getValue("info",this,"maxId",0));
			HttpUtils.getInstance().postToServer(getApplication(), map, new CallBack() {

				@Override
				protected void showError(Context context, int type, String errorInfo, boolean isShowError) {
				}

				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					LoginDao.updateUserInfo(CoreService.this, response);
				}
			});
		}

		if (MiPushClient.shouldUseMIUIPush(this)) {
			try {
				int flag = NotifyUtils.getDefaultsFlag(MyApplication.getInstance().getUserInfo());
				// A flag of -10 means lights only; any other flag is combined with DEFAULT_LIGHTS.
				if (flag != -10) {
					MiPushClient.setLocalNotificationType(this, flag | Notification.DEFAULT_LIGHTS);
				} else { // 仅使用灯光提示
					MiPushClient.setLocalNotificationType(this, Notification.DEFAULT_LIGHTS);
				}
			} catch (Exception e) {
				LogUtils.info("CoreService", "设置小米推送通知方式失败");
				e.printStackTrace();
			}
		}
	}

	private void reportDeviceInfo(UserEntriy user) {
		// Sends the device id and the Build fields to the log URL, with the SDK level sent as a
		// decimal string.
		Map<String, String> ctrl = ParamsHelper.getInstance().createUserParams("DataStatistics", "CalDeviceInfo");

		ctrl.put("DeviceID", PackageUtils.getDeviceUuid(this));
		ctrl.put("Brand", android.os.Build.BRAND);
		ctrl.put("Device", android.os.Build.DEVICE);
		ctrl.put("Display", android.os.Build.DISPLAY);
		ctrl.put("Fingerprint", android.os.Build.FINGERPRINT);
		ctrl.put("Manufacturer", android.os.Build.MANUFACTURER);
		ctrl.put("Product", android.os.Build.PRODUCT);
		ctrl.put("SDK", Build.VERSION.SDK_INT + "");

		HttpUtils.getInstance().postUrl(this, Urls.logUrl, ctrl, null, false);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			LogUtils.info("CoreService", "onHandleIntent Action: " + action);
			// Any other action is ignored.
			if (action.equals("com.ft.lhb.splash.initdata")) {
				initUserData();
			} else if (action.equals("com.ft.lhb.splash.init.nouser.date")) {
				StockHelper.getInstance().checkUpdate();
			}
		}
	}

}

/*
 * Polls the server for notices on behalf of one push account. onCreate calls startPolling before
 * onStartCommand, which then sets pushAccount from the "entriy" extra or from the database.
 * fetchNotices posts only when the account has a user id and notices enabled, and when either
 * AppUtil.isInTimeRange(15, 19) or DeviceCheck.shouldFetch() holds. handleResponse rebuilds the
 * messages list and signals the handler with message 0.
 */
package com.ft.lhb.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ft.lhb.utils.AppUtil;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.DeviceCheck;
import com.ft.lhb.push.alarm.AlarmHelper;
import com.ft.lhb.push.dao.PushInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {

	PushAccount pushAccount;
	DBHelper dbHelper;
	List<PushInfo> messages;

	@SuppressLint("HandlerLeak")
	Handler handler = new MessageHandler(this);

	private Runnable pollTask = new PollRunnable(this);

	/**
	 * Requires pushAccount to be non-null; onDestroy clears it only after the poll task can no
	 * longer run.
	 */
	final void fetchNotices() {
		System.gc();
		if (pushAccount.getUserId() != null && pushAccount.isNoticeEnabled()) {
			boolean fetchData = AppUtil.isInTimeRange(15, 19) || DeviceCheck.shouldFetch();
			if (fetchData) {
				HttpUtils.getInstance().postToServer(this, buildParams(), new NoticeCallback(this));
			}
		}
	}

	private Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", "UserNews");
		params.put("a", "NoticeBar");
		params.put("UserID", pushAccount.getUserId());
		params.put("Token", pushAccount.getToken());
		return params;
	}

	private void resetMessages() {
		if (messages != null) {
			messages = null;
		}

		messages = new ArrayList<PushInfo>();
	}

	public void startPolling() {
		dbHelper = new DBHelper(this);
		
		// Besides the AlarmHelper schedule, the first poll runs 60000 ms after creation.
		AlarmHelper.schedule(this, PushService.class, 60);

		handler.postDelayed(pollTask, 60000);
	}

	public void handleResponse(JSONObject resJson) {

		try {
			int errcode = resJson.getInt("errcode");
			// A nonzero errcode leaves the previous list in place and sends no message.
			if (errcode == 0) {
				JSONArray array = resJson.getJSONArray("list");
				int toCount = array.length();
				// The list is replaced only once the "list" array parses. A JSONException inside
				// the loop leaves a partial list and skips the handler message.
				resetMessages();

				for (int index = 0; index < toCount; index++) {

					JSONObject itemJson = array.getJSONObject(index);
					PushInfo message = new PushInfo();

					message.setType(itemJson.getInt("Type"));
					message.setDescription(itemJson.getString("Content"));
					message.setTitle(itemJson.getString("Title"));
					messages.add(message);
				}

				handler.sendEmptyMessage(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		startPolling();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		pushAccount = null;
		
		handler.removeCallbacks(pollTask);
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			// A null intent, as on a restart, keeps whatever account is already held.
			pushAccount = (PushAccount) intent.getSerializableExtra("entriy");
		}

		// No account passed in: restore it from the database and ask to be restarted
		if (pushAccount == null) {

			if (dbHelper == null) {
				dbHelper = new DBHelper(this);
			}

			pushAccount = dbHelper.getPushAccount();
			flags = START_STICKY;
		}

		return super.onStartCommand(intent, flags, startId);
	}
}

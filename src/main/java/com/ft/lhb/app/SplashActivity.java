/*
 * Shows the splash image, picks the next screen and launches it after a delay. onCreate sends
 * users whose stored id is "0" to account login, and everyone else to the main screen, carrying
 * along any "push" extra. It then posts a signed login-statistics request and starts two
 * CoreService actions. Finally it hands the intent to SplashJump, which runs 1500 ms later.
 */
package com.ft.lhb.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.login.AccountLoginActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.CoreService;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {

	private ImageView splashView;
	
	/**
	 * Signs the request as the MD5 of these values in this fixed key order plus a constant suffix,
	 * so the map's own iteration order plays no part. A missing key appends the text null.
	 */
	private String signParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		sb.append(params.get("UserID"));
		sb.append(params.get("DeviceID"));
		sb.append(params.get("RegTime"));
		sb.append(params.get("Name"));
		sb.append(params.get("PhoneOS"));
		sb.append(params.get("Version"));
		sb.append(params.get("CurTime"));
		sb.append(params.get("ChannelID"));
		sb.append("YOUR_SIGN_SALT");
		
		return CalculateUtils.md5(sb.toString());
	}
	
	private void uploadStatistics(){
		Map<String, String> params = new HashMap<String, String>();
		UserEntriy userAccount = MyApplication.getInstance().getUserInfo();
		params.put("c", "DataStatistics");
		// With no account, every field falls back to "0". With an account but a null field, UserID
		// still becomes "0" while RegTime and Name become empty.
		String userId = (userAccount == null) ? "0" : userAccount.getUserId();
		params.put("a", "UserLogin");
		params.put("UserID", userId == null ? "0" : userId);
		params.put("DeviceID", PackageUtils.getDeviceUuid(this));
		String regTime = (userAccount == null) ? "0" : userAccount.getRegTime();
		params.put("RegTime", regTime == null ? "" :regTime);
		String name = (userAccount == null) ? "0" : userAccount.getName();
		params.put("Name", name == null ? "" :name);
		params.put("PhoneOS", "1");
		params.put("CurTime", String.valueOf(System.currentTimeMillis()));
		params.put("ChannelID", "9");
		params.put("Version", Config.versionName);
		// Signed last so that every other entry is already in the map; keys added after this line
		// would not be covered.
		params.put("ClientSign", signParams(params));
		
		HttpUtils.getInstance().postToServer(this, params, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		splashView = (ImageView) findViewById(R.id.splash);
		splashView.setImageResource(R.drawable.splash);
		
		Intent intent = new Intent();
		
		if (MyApplication.getInstance().getUserInfo().getUserId().equals("0")) {
			// 第一次是空就先登录
			// Nothing lies under it: back or a login opens MainActivity.
			LoginDao.loginFlowPending = false;
			intent.setClass(this, AccountLoginActivity.class);
			
		} else {
			// A push that launched the splash is copied into the outgoing intent under the same
			// "push" key.
			PushInfo pushMessage = (PushInfo)getIntent().getParcelableExtra("push");
			if (pushMessage != null) {
				Bundle bd = new Bundle();
				bd.putParcelable("push", pushMessage);
				intent.putExtras(bd);
			}
			// 第二次就跳到首页
			intent.setClass(this, MainActivity.class);
		}
		
		// These start at once and run alongside the 1500 ms wait, not after it.
		uploadStatistics();
		// 启动数据同步：用户数据与股票库
		startService(new Intent(this, CoreService.class).setAction("com.ft.lhb.splash.initdata"));
		startService(new Intent(this, CoreService.class).setAction("com.ft.lhb.splash.init.nouser.date"));

		// 启动定时
		new Handler().postDelayed(new SplashJump(this, intent), 1500);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches Activity's default handling, so it does not close the splash before
		// the jump.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

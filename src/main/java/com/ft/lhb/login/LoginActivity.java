/*
 * Offers four sign-in choices: WeChat, Weibo and QQ all go through one LoginBusiness, while the
 * phone option opens the account login screen. onCreate must run initViews before any click or
 * activity result arrives, because both use thirdPartyLogin, which is created there.
 */
package com.ft.lhb.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.login.dao.LoginBusiness;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

	LoginBusiness thirdPartyLogin;

	private void initViews() {
		findViewById(R.id.login_weixina).setOnClickListener(this);
		findViewById(R.id.login_weibo).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_phone).setOnClickListener(this);
		((TextView)findViewById(R.id.login_title)).setText(ResouceUtils.getStringById(R.string.register_login));
		
		thirdPartyLogin = new LoginBusiness(this);
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_weixina:
			thirdPartyLogin.loginWechat();
			break;
		case R.id.login_qq:
			thirdPartyLogin.loginQQ();
			break;
		case R.id.login_weibo:
			thirdPartyLogin.loginWeibo();
			break;
		case R.id.login_phone:
			// This screen is not finished, so it stays underneath the account login screen.
			Intent intent = new Intent();
			intent.setClass(this, AccountLoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Registered under its class name so IndexManager can find and close this screen later; a
		// second instance uses the same key.
		IndexManager.getInstance().putActivity(getClass().getName(), this);
		initViews();
	}
}

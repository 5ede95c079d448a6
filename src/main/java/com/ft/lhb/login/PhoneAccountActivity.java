/*
 * First step of phone registration. next() trims the typed number and checks it with
 * isPhoneNumber, and only then asks the server to send an SMS code. That request is signed with an
 * MD5 of the device ID, the number and a fixed suffix. On success PhoneGetVerifyActivity is
 * started with the number in the "phone" extra. The same screen hands QQ, Weibo and WeChat logins
 * to a LoginBusiness created in onCreate, which also receives every activity result, and it links
 * back to the account login page.
 */
package com.ft.lhb.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ft.lhb.R;
import com.ft.lhb.app.common.IndexManager;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.login.dao.LoginBusiness;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**请求短信验证码*/
public class PhoneAccountActivity extends LoginBaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_account);

		loginBusiness = new LoginBusiness(PhoneAccountActivity.this);
		phoneText = (EditText) findViewById(R.id.accountlogin_phone_text);
		
		findViewById(R.id.accountlogin_hadnumber).setOnClickListener(this);
		setTitleText(ResouceUtils.getStringById(R.string.register));
	}

	/**
	 * 判断是否是手机号码
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}
		// Accepts exactly 11 digits: 1, then 3 to 9, then 9 digits, e.g. "13812345678" and
		// "19912345678" match and "12812345678" does not.
		Pattern p = Pattern
				.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(phoneNumber);
		if (m.matches())
			return true;
		else {
			return false;
		}
	}

	/**
	 * 填写手机号
	 */
	private EditText phoneText;
	private LoginBusiness loginBusiness;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountlogin_hadnumber:
			// If an AccountLoginActivity is still alive in IndexManager, finishing this page
			// returns to it instead of stacking a second copy.
			Activity loginActivity = IndexManager.getInstance().getActivity(
					AccountLoginActivity.class.getName());
			if (null != loginActivity && !loginActivity.isFinishing()) {
				finish();
			} else {
				Intent intent = getSafeIntent();
				intent.setClass(PhoneAccountActivity.this, AccountLoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**请求验证码*/
	private void checkPhone(final String phone) {
		HttpUtils.getInstance().postToServerWithDialog(PhoneAccountActivity.this,
				HttpMap.sendVerify(phone, buildSignature(phone)), new CallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						Intent intent = getSafeIntent();
						// PhoneGetVerifyActivity reads this "phone" extra to show the number and
						// to resend or check the code.
						intent.putExtra("phone", phone);
						intent.setClass(PhoneAccountActivity.this,
								PhoneGetVerifyActivity.class);
						startActivity(intent);
					}
				}, true);
	}
	
	private String buildSignature(String phoneNumber) {
		// PhoneGetVerifyActivity builds the same digest for its resend request, so the two must
		// stay in step.
		return CalculateUtils.md5(Config.deviceId + phoneNumber + "SIGNATURE_SALT");
	}

	/**
	 * 点击进入
	 */
	public void next(View v) {
		// Trimming lets " 13812345678 " pass the 11-digit check; anything that fails shows the
		// shuru_isphone message and sends nothing.
		String phone = phoneText.getText().toString().trim();
		if (isPhoneNumber(phone)) {
			checkPhone(phone);
		} else {
			NoticeUtils.showMessage(PhoneAccountActivity.this, getResources()
					.getString(R.string.shuru_isphone));
		}
	}

	/**
	 * QQ登陆
	 */
	public void qqlogin(View v) {
		loginBusiness.loginQQ();
	}

	/**
	 * 微博登陆
	 */
	public void weibologin(View v) {
		loginBusiness.loginWeibo();
	}

	/**
	 * 微信登陆
	 */
	public void weixinlogin(View v) {
		loginBusiness.loginWechat();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to loginBusiness, which onCreate creates before any login can
		// start.
		loginBusiness.onActivityResult(requestCode, resultCode, data);
	}
}

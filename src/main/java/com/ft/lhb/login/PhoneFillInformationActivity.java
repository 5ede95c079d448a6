/*
 * Last registration step. It takes the phone number and SMS code passed in as the "phone" and
 * "veritfy" extras, and next() checks the nickname and the two password fields. These are posted
 * with the push client ID as a register request. While the request runs the next button is
 * unclickable, and either reply makes it clickable again. A successful reply is saved through
 * LoginDao.saveLoginResult and logged as a "register" statistics event.
 */
package com.ft.lhb.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ft.lhb.R;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.push.MyPushManager;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;

import org.json.JSONObject;

public class PhoneFillInformationActivity extends LoginBaseActivity {

	/** 手机号 */
	private String phone;
	/** 昵称 */
	private EditText nicknameText;
	/** 密码 */
	private EditText passwordText, repasswordText;
	/** 验证码 */
	private String verifyCode;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_fillinformation);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// The key is spelled "veritfy" and must match the extra PhoneGetVerifyActivity puts.
		verifyCode = intent.getStringExtra("veritfy");
		TextView phoneText = (TextView) findViewById(R.id.phone_fillinformation_phone);
		phoneText.setText(phone);
		nicknameText = (EditText) findViewById(R.id.fillinformation_nickname);
		passwordText = (EditText) findViewById(R.id.fillinformation_pwd);
		repasswordText = (EditText) findViewById(R.id.fillinformation_repwd);
		nextButton = (Button) findViewById(R.id.fillinformation_next);
		((TextView) findViewById(R.id.activity_title)).setText("完善个人信息");
	}

	/**
	 * 完善资料
	 */
	private void submitRegister(final String nickname, String password) {
		// Blocks a second tap from sending a duplicate register request while the first is
		// pending.
		nextButton.setClickable(false);
		String clientId = MyPushManager.getInstance().getClientId(this);
		HttpUtils.getInstance().postToServer(
				this,
				HttpMap.register(phone, nickname, verifyCode, password,clientId),
				new CallBack() {

					@Override
					protected void showError(Context context, int code,
							String message, boolean showFailDialog) {
						nextButton.setClickable(true);
						NoticeUtils.showText(message==null?"":message);
					}

					@Override
					public void onSuccess(JSONObject json) {
						nextButton.setClickable(true);
						PackageUtils.hideKeyboard(PhoneFillInformationActivity.this, repasswordText);
						// 注册成功
						NoticeUtils.showMessage(PhoneFillInformationActivity.this,
								getResources().getString(R.string.register_success));
						LoginDao.saveLoginResult(PhoneFillInformationActivity.this, json);
						//统计:手机号
						StatService.onEvent(PhoneFillInformationActivity.this, "register", "手机:" + phone);
					}
				});
	}
	/**
	 * 点击进入
	 */
	public void next(View view) {
		// Checks run in order: nickname, then password length, then the match. The first failure
		// shows its message and nothing is sent.
		String nickname = nicknameText.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			NoticeUtils.showMessage(PhoneFillInformationActivity.this, getResources()
					.getString(R.string.nickname_null));
		} else {
			String password = passwordText.getText().toString().trim();
			// A password must be longer than 5 characters after trimming: "123456" passes, while
			// "12345" shows pwd_lenght.
			if (password.length() > 5) {
				String repassword = repasswordText.getText().toString().trim();
				if (password.equals(repassword)) {
					submitRegister(nickname, password);
				} else {
					// Only the repeat field is cleared on a mismatch, so the user retypes just
					// that one.
					repasswordText.setText("");
					NoticeUtils.showMessage(PhoneFillInformationActivity.this,
							getResources().getString(R.string.pwd_nochongfu));
				}
			} else {
				NoticeUtils.showMessage(PhoneFillInformationActivity.this, getResources()
						.getString(R.string.pwd_lenght));
			}
		}

	}
}

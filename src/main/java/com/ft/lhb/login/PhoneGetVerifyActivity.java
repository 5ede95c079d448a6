/*
 * Second registration step. The user types the SMS code sent to the "phone" extra, and next() asks
 * the server to check it. Both the check and a resend go through sendRequest, tagged 6 and 5, and
 * the tag picks what happens on success. A passed check opens PhoneFillInformationActivity with
 * the phone and code, and a resend restarts the SMSTimer countdown. The timer starts in onCreate
 * with the resend button disabled and is cancelled in onDestroy.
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

import com.ft.lhb.R;
import com.ft.lhb.login.dao.LoginBaseActivity;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;

import java.util.Map;

import org.json.JSONObject;

/**输入验证码*/
public class PhoneGetVerifyActivity extends LoginBaseActivity {

	/**验证码*/
	private EditText verifyText;
	private String phone;
	/** 重新发送验证码 */
	private Button resendButton;
	/** 启动本页面的Intent */
	private Intent intent;
	private String verifyCode;
	private SMSTimer smsTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_getverifty);
		verifyText = (EditText) findViewById(R.id.phone_getveritfy_text);
		((TextView) findViewById(R.id.activity_title)).setText("第二步");
		intent = getIntent();
		phone = intent.getStringExtra("phone");
		TextView phoneText = (TextView) findViewById(R.id.phone_getveritfy_phone);
		phoneText.setText(phone);
		resendButton = (Button) findViewById(R.id.phone_getveritfy_resend);
		// Starts disabled; SMSTimer enables it only when its countdown reaches zero.
		resendButton.setEnabled(false);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 5: 重新发送短信
				sendRequest(HttpMap.sendVerify(phone, buildSignature()), 5);
				// The button is disabled right away. After a successful response it is enabled again
				// when the restarted countdown ends; after a failed one, at once.
				resendButton.setEnabled(false);
			}
		});
		smsTimer = new SMSTimer(resendButton);
		// Shows the full count (180 by default) on the button before the first tick a second
		// later.
		smsTimer.setResendState(false);
		smsTimer.start();
	}
	
	@Override
	protected void onDestroy() {
		// Removes pending ticks so the timer does not update the button after the page is gone.
		smsTimer.cancel();
		super.onDestroy();
	}
	
	private String buildSignature() {
		return CalculateUtils.md5(Config.deviceId + phone + "SIGNATURE_SALT");
	}


	private void sendRequest(Map<String, String> requestData, final int requestType) {
		HttpUtils.getInstance().postToServerWithDialog(PhoneGetVerifyActivity.this, requestData, new CallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						switch (requestType) {
						case 6:// 验证码校验通过
							// verifyCode holds the text read by the latest next() call. It goes
							// out under the "veritfy" key that PhoneFillInformationActivity reads.
							if (!TextUtils.isEmpty(verifyCode)) {
								Intent intent = getSafeIntent();
								intent.putExtra("phone", phone);
								intent.putExtra("veritfy", verifyCode);
								intent.setClass(PhoneGetVerifyActivity.this,
										PhoneFillInformationActivity.class);
								startActivity(intent);
							}
							break;
						case 5:// 重新发送短信
							// start() only restarts when the timer is not running. That holds
							// here, because the resend button can be tapped only once the
							// countdown has ended.
							smsTimer.start();
							NoticeUtils.showMessage(PhoneGetVerifyActivity.this,
									getResources().getString(R.string.send_success));
							break;
						}
					}

					@Override
					protected void showError(Context context, int errCode, String errmsg, boolean dialog) {
						// A failed resend enables the button again, so another code can be asked for.
						if (requestType == 5)
							resendButton.setEnabled(true);
						super.showError(context, errCode, errmsg, dialog);
					}
				}, true);
	}

	/**
	 * 校验输入的验证码
	 */
	public void next(View v) {
		// Not trimmed, so a code typed with spaces is sent as typed.
		verifyCode = verifyText.getText().toString();
		if (!TextUtils.isEmpty(verifyCode)) {
			sendRequest(
					HttpMap.judgeVerify(phone, verifyCode),
					6);
		} else {
			NoticeUtils.showMessage(PhoneGetVerifyActivity.this, getResources()
					.getString(R.string.verityf_isnull));
		}
	}

}

/*
 * Both buttons share onClick, which checks the phone field before it looks at which button was
 * pressed. A successful bind goes through LoginDao for the in-memory user and through DBHelper for
 * the stored row, in that order. Only then does the result get set and the screen close.
 */
package com.ft.lhb.app.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.login.PhoneAccountActivity;
import com.ft.lhb.login.SMSTimer;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.ResouceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机：发送验证码，填写验证码和登录密码后绑定；成功后更新用户信息并返回RESULT_OK
 */
public class BindPhoneActivity extends PageActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyEdit;
    private EditText pwdEdit;
    /**
     * Countdown built on the get-code button in onCreate; it is started only after the server
     * accepts a code request.
     */
    private SMSTimer smsTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setTitleText(ResouceUtils.getStringById(R.string.bind_phone));
        phoneEdit = (EditText) findViewById(R.id.bind_phone_text);
        verifyEdit = (EditText) findViewById(R.id.bind_phone_verify);
        pwdEdit = (EditText) findViewById(R.id.bind_phone_pwd);
        Button getVerifyButton = (Button) findViewById(R.id.bind_phone_getverify);
        getVerifyButton.setOnClickListener(this);
        findViewById(R.id.bind_phone_ok).setOnClickListener(this);
        smsTimer = new SMSTimer(getVerifyButton);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the countdown does not outlive the screen it drives.
        smsTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneEdit.getText().toString().trim();
        // This check runs for both buttons, so OK also needs a well-formed number. An empty field
        // gets the enter-number message; any other rejected input gets the invalid-number one.
        if (!PhoneAccountActivity.isPhoneNumber(phone)) {
            NoticeUtils.showMessage(this, getResources().getString(phone.isEmpty() ? R.string.shuru_phone : R.string.shuru_isphone));
            return;
        }
        switch (v.getId()) {
            case R.id.bind_phone_getverify:
                HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.sendBindingPhoneVerify(phone), new CallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A failed request never reaches here, so the countdown is not started for
                        // it.
                        smsTimer.start();
                        NoticeUtils.showMessage(BindPhoneActivity.this, getResources().getString(R.string.send_success));
                    }
                }, true);
                break;
            case R.id.bind_phone_ok:
                String verify = verifyEdit.getText().toString().trim();
                // The password is not trimmed, unlike the code: spaces count toward its length and
                // are sent as typed.
                String pwd = pwdEdit.getText().toString();
                if (verify.isEmpty()) {
                    NoticeUtils.showMessage(this, getResources().getString(R.string.verityf_isnull));
                } else if (pwd.length() < 6) {
                    NoticeUtils.showMessage(this, getResources().getString(R.string.pwd_lenght));
                } else {
                    bindPhone(phone, verify, pwd);
                }
                break;
        }
    }

    private void bindPhone(final String phone, String verify, String pwd) {
        HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.bindPhone(phone, verify, pwd), new CallBack() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException {
                // BindingPhone等字段由LoginDao更新，手机号存于avatar(数据库phone列)
                LoginDao.updateUserInfo(BindPhoneActivity.this, json).setPhone(phone);
                // Writes the bound number to the stored user row as well, so the table matches the
                // in-memory user.
                DBHelper.getInstance(BindPhoneActivity.this).updateUserField("phone", phone);
                NoticeUtils.showMessage(BindPhoneActivity.this, getResources().getString(R.string.bind_phone_success));
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }, true);
    }
}
